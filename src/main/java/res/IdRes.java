/*
 * Copies view ids from the app's R class into public static fields when the class is initialised,
 * and other code reads them from here. They cover a consent screen with a personalised-ads switch,
 * status and label texts, a flipper and a switcher, and a layer-details form with path, name, zoom
 * range, browse and test controls.
 */
package res;

import com.miberen.mapapp.R;

/**
 * View ids, read from R.
 */
public abstract class IdRes {
    public static int tv_consent_info = R.id.tv_consent_info;
    public static int tv_consent_details = R.id.tv_consent_details;
    public static int tv_status = R.id.tv_status;
    public static int switch_personalized_ads = R.id.switch_personalized_ads;
    public static int root = R.id.root;
    public static int view_flipper = R.id.view_flipper;
    public static int empty = R.id.empty;
    public static int tv_label = R.id.tv_label;
    public static int tv_took = R.id.tv_took;
    public static int viewswitcher = R.id.viewswitcher;
    public static int view_icon = R.id.view_icon;
    public static int etPath = R.id.etPath;
    public static int etName = R.id.etName;
    public static int etMinZoom = R.id.etMinZoom;
    public static int etMaxZoom = R.id.etMaxZoom;
    public static int btBrowse = R.id.btBrowse;
    public static int btTest = R.id.btTest;
    public static int mapViewRoot = R.id.mapViewRoot;
    public static int mapPreview = R.id.mapPreview;
    public static int layer_details_root = R.id.layer_details_root;
}
