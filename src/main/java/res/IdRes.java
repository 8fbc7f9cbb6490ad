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
}
