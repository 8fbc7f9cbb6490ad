/*
 * Static copies of layout and animation resource ids, taken from R when the class first loads; the
 * fields are not final, so they can be reassigned.
 */
package com.miberen.mapapp;

/**
 * Layout ids, read from R.
 */
public abstract class ResourceIdsPrimary {
    public static int dlg_track_stats = R.layout.dlg_track_stats;
    public static int ITEM_FORM = R.layout.item_form;
    public static int grid_item_anim = R.anim.grid_item_anim;
    public static int dlg_bbox_picker = R.layout.dlg_bbox_picker;
    public static int overlay_list_item = R.layout.overlay_list_item;
    public static int activityCompareMaps = R.layout.activity_compare_maps;
    public static int frag_compare_layers = R.layout.frag_compare_layers;
}
