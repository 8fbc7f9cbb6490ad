/*
 * Shows dialog fragments and picks grid span counts. A dialog can be added directly through a
 * fragment transaction, or built as a selection dialog. Its groups and items come from a
 * SelectionController, and its arguments bundle carries the title, action, an optional highlight
 * colour and a return intent. Span pairs are chosen from the tablet flag, the wide-layout flag and
 * a narrow-width check.
 */
package com.miberen.mapapp

import util.DialogUtils
import util.ScreenInfo
import common.CommonBoolRes
import common.CommonColorRes
import dialogs.SelectionDialogFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object DialogHelper {

    /**
     * Adds the dialog under the tag "dialog"; with [allowStateLoss] also after the state was saved.
     */
    fun show(fm: FragmentManager, df: DialogFragment, allowStateLoss: Boolean) {
        val ft = fm.beginTransaction().add(df, "dialog")
        // commit() throws IllegalStateException once the activity has saved its state, while
        // commitAllowingStateLoss() goes ahead and accepts that the dialog may be lost on restore.
        if (allowStateLoss) ft.commitAllowingStateLoss() else ft.commit()
    }

    fun showDialog(fm: FragmentManager, df: DialogFragment) = show(fm, df, false)

    fun gridSpans(ctx: Context): Pair<Int, Int> {
        val res = ctx.resources
        val wideOrDualPane = res.getBoolean(CommonBoolRes.wide)
        val tablet = res.getBoolean(R.bool.is_tablet)
        val isSmall = ScreenInfo.widthDp(ctx) <= 320f

        // The tablet flag is checked before the width test, so small tablets still get tablet
        // spans. A 320dp phone without the wide flag gets 2 to 4, and a wider phone gets 2 to 5.
        val (spanCount1, spanCount2) = when {
            tablet -> if (wideOrDualPane) 5 to 3 else 3 to 5
            isSmall -> if (wideOrDualPane) 3 to 3 else 2 to 4
            else -> if (wideOrDualPane) 3 to 3 else 2 to 5
        }

        return Pair(spanCount1, spanCount2)
    }

    fun showSelectionDialog(fa: FragmentActivity, dController: SelectionController, usedField: Int, action: Int, highlightFirstGroup: Boolean = false) {
        val list = dController.getGroups(fa, true)
        val dialog = SelectionDialogFragment()
        val b = Bundle()
        // The title resource is formatted with the label for usedField.
        b.putString("title", fa.getString(ResourceIdsSecondary.selectionTitle, SelectionController.Labels.getLabel(fa, usedField)))
        b.putInt("action", action)
        if (highlightFirstGroup) {
            b.putInt("grp0_bg_colot", ContextCompat.getColor(fa.applicationContext, CommonColorRes.groupHighlight))
        }

        // usedField is placed in a return intent inside the arguments rather than in the bundle
        // itself.
        val returnData = Intent()
        returnData.putExtra("used_field", usedField)
        b.putParcelable("returnData", returnData)

        val groups = SelectionDialogFragment.GroupList()
        for (group in list) {
            val items = group.items

            val names = ArrayList<String>(items.size)
            val dataList = ArrayList<SelectionDialogFragment.ItemData>(items.size)
            // Names and ids are added at the same index, so position i in both lists describes the
            // same item.
            for (i in items.indices) {
                names.add(i, items[i].label)
                dataList.add(i, SelectionDialogFragment.ItemData(items[i].id))
            }

            groups.addGroup(group.title, names, dataList)
        }
        b.putParcelable("groups", groups)
        dialog.arguments = b
        DialogUtils.showDialog(fa, dialog)
    }
}
