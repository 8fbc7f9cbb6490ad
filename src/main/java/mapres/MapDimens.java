/*
 * Exposes the goto_size dimension resource id from R as a static field.
 */
package mapres;

/**
 * Dimensions of the map's markers, read from R.
 */
public abstract class MapDimens {
    public static int goto_size = com.miberen.mapapp.R.dimen.goto_size;
}
