package res;

import com.miberen.mapapp.R;

/**
 * Styles, read from R.
 */
public abstract class StyleRes {
    /** The cache-root dialog. */
    public static int cacheRootDialog = R.style.CacheRootDialog;
}
