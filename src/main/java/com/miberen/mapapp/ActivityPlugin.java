/*
 * Contract for a component that has a title and receives activity results, with callbacks that
 * report failure or completion.
 */
package com.miberen.mapapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ActivityPlugin {

	interface Callbacks {

		void onFail(Context ctx, String msg);

		void onFinished(String tag);
	}

	String getTitle();

	void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
