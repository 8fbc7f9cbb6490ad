/*
 * A mutable pair of pixel coordinates; `set` copies another point's x and y into this one.
 */
package geo;

/**
 * A point on the screen in pixels.
 */
public class ScreenPointF {

    public float x;
    public float y;

    public ScreenPointF() {
    }

    public void set(ScreenPointF p) {
        x = p.x;
        y = p.y;
    }
}
