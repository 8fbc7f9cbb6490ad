/*
 * Feeds an expandable list: groups come from items.groups, and each group's children come from the
 * list at the same index of items.children, shown by label.
 */
package com.miberen.mapapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import layers.LayerKeys

/**
 * The layers of [items] (lists of [LayerKeys.LayerEntry]) under their group labels; with [checkable]
 * each layer's row shows whether it is the chosen one.
 */
class LayerAdapter(ctx: Context, private val inflater: LayoutInflater, private val items: GroupedItems,
                   private val checkable: Boolean) : BaseExpandableListAdapter() {

    override fun getGroupCount() = items.groups.size

    /**
     * Each children entry is cast to a list and each child to LayerEntry, so any other type throws
     * ClassCastException.
     */
    override fun getChildrenCount(groupPosition: Int) = (items.children[groupPosition] as List<*>).size

    override fun getGroup(groupPosition: Int): Any? = items.groups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int) =
        (items.children[groupPosition] as List<*>)[childPosition] as LayerKeys.LayerEntry

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * Child ids are the entries' own ids, which hasStableIds declares fixed, while group ids are
     * just positions.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = getChild(groupPosition, childPosition).id

    override fun hasStableIds() = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View =
        row(convertView, android.R.layout.simple_expandable_list_item_1, parent, getGroup(groupPosition).toString())

    /**
     * checkable picks the platform's single-choice row, else a plain one-line row.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View =
        row(convertView, if (checkable) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_1,
            parent, getChild(groupPosition, childPosition).label)

    /**
     * A given convertView is reused and only its text1 is rewritten; the code sets no checked
     * state itself.
     */
    private fun row(convertView: View?, layout: Int, parent: ViewGroup, text: String?): View =
        (convertView ?: inflater.inflate(layout, parent, false)).apply { findViewById<TextView>(android.R.id.text1).text = text }
}
