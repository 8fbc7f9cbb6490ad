package com.miberen.mapapp;

public abstract class BoundsProvider {
    /**
     * In each box the first argument exceeds the third, and the second exceeds the fourth.
     */
    private static final Geo.BoundingBox alaskaBox = new Geo.BoundingBox(71.4124714021d, -129.6505356241d, 51.2793272835d, -179.9139712858d);
    private static final Geo.BoundingBox canadaBox = new Geo.BoundingBox(84.0d, -51.4935646675d, 40.6131453068d, -142.3447311348d);
    private static final Geo.BoundingBox contiguousUsBox = new Geo.BoundingBox(49.4415386572585d, -66.9313564714061d, 24.4967330491471d, -124.819044908348d);
    private static final Geo.BoundingBox northAmericaBox = new Geo.BoundingBox(70.0d, -68.0d, 53.0d, -128.0d);

    /**
     * Each getter returns the one shared instance held here. Nothing in this class copies it.
     */
    public static final Geo.BoundingBox getAlaska() {
        return alaskaBox;
    }

    public static final Geo.BoundingBox getCanada() {
        return canadaBox;
    }

    public static final Geo.BoundingBox getNorthAmerica() {
        return northAmericaBox;
    }

    public static final Geo.BoundingBox getContiguousUs() {
        return contiguousUsBox;
    }
}
