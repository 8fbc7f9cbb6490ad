package res;

import com.miberen.mapapp.R;

/**
 * Ids of the app's strings.
 */
public final class StringRes {

	public static final int text = R.string.text;
	public static final int gpxCreator = R.string.gpxCreator;
	/** Negative button of the start dialogs. */
	public static final int l = R.string.continue_text;
	/** Error title. */
	public static final int x = R.string.error_title;

	private StringRes() {
	}
}
