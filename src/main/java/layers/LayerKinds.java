/*
 * Holds the int kinds an overlay item can have; standard, 0, is the only one.
 */
package layers;

/**
 * Kinds of the overlay items of a layer ({@link overlay.OverlayItem}).
 */
public final class LayerKinds {
    public static final int standard = 0;

    private LayerKinds() {
    }
}
