package res;

import com.miberen.mapapp.R;

/**
 * Strings of the start screens, read from R.
 */
public abstract class StringRes {
    /** Negative button of the start dialogs. */
    public static int l = R.string.continue_text;
    /** Error title. */
    public static int x = R.string.error_title;
}
