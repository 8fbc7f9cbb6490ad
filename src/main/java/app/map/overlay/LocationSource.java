/*
 * Base class of map overlays: holds a z-index and a visibility flag and gives empty defaults for
 * drawing, icons, state saving and release. The MapView form of draw forwards to the
 * LayerSelection form, so a subclass overrides whichever of the two it needs; overriding neither
 * draws nothing. Enabled is the same flag as visible, and draw order the same value as the
 * z-index.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;

import com.miberen.mapapp.LayerSelection;
import com.miberen.mapapp.MapView;

/**
 * The base of the overlays a {@link MapView} draws: those on the map are drawn over its tiles, on
 * its turned canvas, those on the view on top of it; each group in the order of its levels and
 * z-index. Hidden overlays are not drawn.
 */
public abstract class LocationSource {

    /**
     * Where the overlay is drawn.
     */
    public enum DrawTarget { MAP, VIEW }

    /**
     * Defaults to 0, so overlays never given a z-index share one level.
     */
    private int zIndex;

    private boolean visible = true;

    public int getZIndex() {
        return zIndex;
    }

    /**
     * Higher values are drawn later, on top.
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setDrawOrder(int order) {
        setZIndex(order);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * An enabled overlay is the one shown.
     */
    public boolean isEnabled() {
        return isVisible();
    }

    public void setEnabled(boolean enabled) {
        setVisible(enabled);
    }

    public String getName(Context ctx) {
        // The default name is the runtime class's simple name, so each subclass gets its own.
        return getClass().getSimpleName();
    }

    /**
     * The overlay's own label, or null for the one its kind has.
     */
    public String getLabel(Context ctx) {
        return null;
    }

    /**
     * Draws the overlay; the matrix turns view pixels into the canvas's (the inverse of the map's
     * rotation). Overlays that need only the map's {@link LayerSelection} side override the other
     * form.
     */
    public void draw(Canvas c, MapView mapView, DrawTarget drawTarget, Matrix matrix) {
        // The cast only picks the other overload; the same MapView object is passed on.
        draw(c, (LayerSelection) mapView, drawTarget, matrix);
    }

    public void draw(Canvas c, LayerSelection mapView, DrawTarget drawTarget, Matrix matrix) {
    }

    /**
     * Draws the overlay's icon (for lists) filling the canvas.
     */
    public void drawIcon(Canvas c) {
    }

    public void saveState(Bundle outState, String key) {
    }

    public void restoreState(Context ctx, Bundle savedState, String key) {
    }

    /**
     * Frees what the overlay holds once it has left the map.
     */
    public void release() {
    }
}
