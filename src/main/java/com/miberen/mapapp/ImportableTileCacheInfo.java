/*
 * Extends FeatureModule with abstract hooks for a tile cache's display name, for importing from a
 * URI under a request code, and for exporting to a URI. The constructor passes priority and
 * version bounds through unchanged.
 */
package com.miberen.mapapp;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public abstract class ImportableTileCacheInfo extends FeatureModule {
    public abstract String getDisplayName(Context context);

    public abstract void importFile(FragmentActivity activity, int requestCode, Uri uri);

    public abstract void exportFile(FragmentActivity activity, Uri uri);

    protected ImportableTileCacheInfo(int priority, int minVersionCode, int maxVersionCode) {
        super(priority, minVersionCode, maxVersionCode);
    }
}
