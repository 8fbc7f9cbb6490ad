/*
 * A plain mutable pair of doubles that starts at 0,0 and is filled in by its users.
 */
package geo;

/**
 * A point of two doubles, such as projected metres.
 */
public class PointD {

    public double x;
    public double y;

    public PointD() {
    }
}
