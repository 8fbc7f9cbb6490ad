package com.miberen.mapapp

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import dialogs.MessageDialog
import util.DialogUtils

/**
 * Base class for activities.
 *
 */
abstract class BaseActivity : AppCompatActivity(), MessageDialog.DialogListener {

    /**
     * If it's important that a user does not accidentally leave the activity.
     * If activated, a menu item calling [onConfirmed] is added to the action bar,
     * and pressing back shows a dialog asking to confirm before the activity is left.
     */
    private var confirmExit = false

    /**
     * If set to true, the back-button behavior is a bit different.
     * If pressed it shows a popup with a message; if the user presses 'ok' [onConfirmed]
     * is called, otherwise the activity is finished.
     */
    fun isConfirmExit(): Boolean {
        return confirmExit
    }

    /**
     * Enables the confirmation on exit.
     */
    fun enableConfirmExit() {
        setConfirmExit(true)
    }

    /**
     * Sets whether leaving the activity has to be confirmed; the options menu is updated on change.
     */
    fun setConfirmExit(aConfirmExit: Boolean) {
        // Unchanged values return early so the menu is not rebuilt.
        if (confirmExit == aConfirmExit) return
        confirmExit = aConfirmExit
        invalidateOptionsMenu()
    }

    override fun onDialogCancelled(dialogId: Int) {
        /* nothing to do */
    }

    override fun onDialogDismissed(dialogId: Int) {
        /* nothing to do */
    }

    override fun onBackPressed() {
        // System back and the action-bar home button both go through handleBack.
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // 1609 is shared by this menu item and the exit dialog; the selection, prepare and dialog
        // callbacks all match on it.
        val exitItem = menu.add(Menu.NONE, 1609, Menu.NONE, R.string.ok)
        exitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }
            1609 -> {
                // The item is only visible with confirmExit, but the flag is checked again here.
                if (confirmExit) {
                    onConfirmed()
                }
                true
            }
            else -> false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuItemExit = menu.findItem(1609)
        // Depends on onCreateOptionsMenu having added item 1609.
        menuItemExit.isVisible = confirmExit
        return true
    }

    override fun onDialogPositive(dialogId: Int, data: Intent?) {
        /* default implementation */
        when (dialogId) {
            // Choosing "ok" in the exit dialog calls onConfirmed.
            1609 -> onConfirmed()
        }
    }

    override fun onDialogNegative(dialogId: Int, data: Intent?) {
        /* default implementation */
        when (dialogId) {
            // Cancel in the exit dialog leaves the activity without onConfirmed being called.
            1609 -> finish()
        }
    }

    /**
     * This is called from the action-bar or the exit dialog, only if confirmExit
     * is set to true.
     */
    abstract fun onConfirmed()

    /**
     * Handles the 'back' event, either from the built in back-button of the operating system
     * or the back-button in the action bar.
     */
    private fun handleBack() {
        if (confirmExit) {
            val dialog = MessageDialog()
            val args = Bundle()
            args.putString("bt.pos.txt", getString(R.string.ok))
            args.putString("bt.neg.txt", getString(R.string.cancel))
            args.putString("title", getString(R.string.exit))
            args.putString("msg", getString(R.string.data_not_saved_yet))
            // Matches the id checked in onDialogPositive and onDialogNegative.
            args.putInt("action", 1609)
            dialog.arguments = args
            DialogUtils.showDialog(this, dialog)
        } else {
            finish()
        }
    }

    companion object
}
