package res;

import com.miberen.mapapp.R;

/**
 * Ids of the app's strings.
 */
public final class StringRes {

	public static final int text = R.string.text;
	public static final int gpxCreator = R.string.gpxCreator;

	private StringRes() {
	}
}
