/*
 * Copies string ids from R into static fields, among them the app name, the GPX creator text, a
 * block-size hint, a system-time text and the text for when some checks failed.
 */
package res;

import com.miberen.mapapp.R;

/**
 * Ids of the app's strings.
 */
public abstract class StringRes {

	public static int text = R.string.text;
	public static int gpxCreator = R.string.gpxCreator;
	/** Negative button of the start dialogs. */
	public static int continueText = R.string.continue_text;
	/** Error title. */
	public static int errorTitle = R.string.error_title;

	public static int app_name = R.string.app_name;
	public static int some_checks_failed = R.string.some_checks_failed;
	public static int block_size_hint = R.string.block_size_hint;
	public static int atloweb_connection = R.string.atloweb_connection;
	public static int system_time = R.string.system_time;
}
