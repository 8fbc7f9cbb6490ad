/*
 * Flattens a GroupList into one list in which each group's title row is followed by its indented
 * item rows. A parallel list of ids holds null for title rows. A tap on an item puts its id into
 * the return intent and reports a positive click to the activity, while a tap on a title only
 * closes the dialog. GroupList and ItemData are Parcelable so the groups can travel in the
 * fragment's arguments.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lists the items of its "groups" under their group titles. A tap puts the item's id as
 * "selected_id" into the "returnData" intent and hands it, with "action", to the activity as a
 * positive click of [MessageDialogFragment.Listener]. "grp0_bg_colot" colours the first group's
 * title.
 */
class SelectionDialogFragment : DialogFragment() {

    /**
     * Only the id is parcelled, so any field added later must be written and read in the same
     * order.
     */
    class ItemData(val id: Long) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(id)

        companion object CREATOR : Parcelable.Creator<ItemData> {
            override fun createFromParcel(src: Parcel) = ItemData(src.readLong())

            override fun newArray(size: Int) = arrayOfNulls<ItemData>(size)
        }
    }

    class GroupList() : Parcelable {
        val titles = ArrayList<String>()
        /**
         * names[g] and data[g] belong to titles[g]. data[g] must be at least as long as names[g],
         * because onCreateDialog indexes it by each name's position.
         */
        val names = ArrayList<List<String>>()
        val data = ArrayList<List<ItemData>>()

        fun addGroup(title: String, groupNames: List<String>, groupData: List<ItemData>) {
            titles.add(title)
            names.add(groupNames)
            data.add(groupData)
        }

        override fun describeContents() = 0

        /**
         * The layout is the group count, then for each group its title, its string list and its
         * ids as a long array. createFromParcel reads the fields in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(titles.size)
            for (i in titles.indices) {
                dest.writeString(titles[i])
                dest.writeStringList(names[i])
                dest.writeLongArray(data[i].map { it.id }.toLongArray())
            }
        }

        companion object CREATOR : Parcelable.Creator<GroupList> {
            override fun createFromParcel(src: Parcel) = GroupList().apply {
                repeat(src.readInt()) {
                    // A null title is read back as an empty one.
                    val title = src.readString() ?: ""
                    val groupNames = ArrayList<String>().also { src.readStringList(it) }
                    addGroup(title, groupNames, src.createLongArray()!!.map { ItemData(it) })
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<GroupList>(size)
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val groups = args.getParcelable<GroupList>("groups") ?: GroupList()
        val labels = ArrayList<CharSequence>()
        // ids[k] belongs to labels[k], and null marks a title row. For example, groups "A" with
        // items of ids 1 and 2 and "B" with id 3 give the rows A, x, y, B, z and the ids null, 1,
        // 2, null, 3.
        val ids = ArrayList<Long?>()
        for (g in groups.titles.indices) {
            val title = android.text.SpannableString(groups.titles[g])
            // Only the first title is coloured, and only when the key is present, since getInt
            // would otherwise give 0.
            if (g == 0 && args.containsKey("grp0_bg_colot")) {
                title.setSpan(android.text.style.BackgroundColorSpan(args.getInt("grp0_bg_colot")), 0, title.length, 0)
            }
            labels.add(title)
            ids.add(null)
            groups.names[g].forEachIndexed { i, name ->
                labels.add("  $name")
                ids.add(groups.data[g][i].id)
            }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setItems(labels.toTypedArray()) { _, which ->
                val id = ids[which] ?: return@setItems
                // Without a "returnData" argument, a new Intent carries only the id.
                val returnData = args.getParcelable<Intent>("returnData") ?: Intent()
                // The id goes in as a Long extra. A missing "action" is reported as 0 here, not -1
                // as in the other dialogs.
                returnData.putExtra("selected_id", id)
                (activity as? MessageDialogFragment.Listener)?.onPositiveButtonClicked(args.getInt("action"), returnData)
            }
            .create()
    }
}
