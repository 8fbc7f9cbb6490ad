/*
 * A holder that cannot be instantiated and only groups the overlay change listener interface.
 */
package geo;

/**
 * Types about the overlays a map shows.
 */
public final class Overlays {

    private Overlays() {
    }

    /**
     * Told of changes to a host's overlays (OverlayHost.setListener); no caller names a member.
     */
    public interface OverlayChangeListener {
    }
}
