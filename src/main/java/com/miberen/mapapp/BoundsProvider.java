/*
 * Supplies four fixed geo.BoundingBox values through static getters; each box is built once when
 * the class is initialized, and the getter hands the same instance to every caller without copying
 * it.
 */
package com.miberen.mapapp;

public abstract class BoundsProvider {
    /**
     * In every box below, the first argument is larger than the third and the second is larger
     * than the fourth.
     */
    private static final geo.BoundingBox alaskaBox = new geo.BoundingBox(71.4124714021d, -129.6505356241d, 51.2793272835d, -179.9139712858d);
    private static final geo.BoundingBox canadaBox = new geo.BoundingBox(84.0d, -51.4935646675d, 40.6131453068d, -142.3447311348d);
    private static final geo.BoundingBox contiguousUsBox = new geo.BoundingBox(49.4415386572585d, -66.9313564714061d, 24.4967330491471d, -124.819044908348d);
    private static final geo.BoundingBox northAmericaBox = new geo.BoundingBox(70.0d, -68.0d, 53.0d, -128.0d);

    public static final geo.BoundingBox getAlaska() {
        return alaskaBox;
    }

    public static final geo.BoundingBox getCanada() {
        return canadaBox;
    }

    public static final geo.BoundingBox getNorthAmerica() {
        return northAmericaBox;
    }

    public static final geo.BoundingBox getContiguousUs() {
        return contiguousUsBox;
    }
}
