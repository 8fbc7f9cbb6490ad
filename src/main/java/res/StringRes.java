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

	public static final int app_name = R.string.app_name;
	public static final int some_checks_failed = R.string.some_checks_failed;
	public static final int block_size_hint = R.string.block_size_hint;
	public static final int atloweb_connection = R.string.atloweb_connection;
	public static final int system_time = R.string.system_time;
}
