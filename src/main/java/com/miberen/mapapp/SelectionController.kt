/*
 * Declares what a selection dialog reads: a list of titled groups, each holding labelled items
 * with numeric ids, and a helper that turns a string resource id into its text.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * Supplies the grouped choices of a selection dialog (see [DialogHelper.showSelectionDialog]).
 */
interface SelectionController {

    class Item(val label: String, val id: Long)

    class Group(val title: String, val items: List<Item>)

    /**
     * @param grouped Whether the choices come in their groups or as one group.
     */
    fun getGroups(ctx: Context, grouped: Boolean): List<Group>

    object Labels {
        /**
         * The label of a field, given as the id of its string resource.
         */
        fun getLabel(ctx: Context, field: Int): String = ctx.getString(field)
    }
}
