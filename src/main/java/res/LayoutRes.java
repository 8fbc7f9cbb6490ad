/*
 * Exposes the layout id of the layer-details management activity as a static field.
 */
package res;

import com.miberen.mapapp.R;

/**
 * Layout ids, read from R.
 */
public abstract class LayoutRes {
    public static int activityManageLayerDetails = R.layout.activity_manage_layer_details;
}
