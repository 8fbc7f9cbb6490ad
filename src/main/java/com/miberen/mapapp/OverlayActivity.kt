package com.miberen.mapapp

/**
 * An activity that opens dialogs which install or change what the app needs (GdalInitDialog).
 */
interface OverlayActivity {

    /**
     * Asks the user to restart the app so that a change takes effect.
     */
    fun showRestartDialog()

    /**
     * Called when such a dialog finished its initialization; the new data take effect after a
     * restart.
     */
    fun finishInit() = showRestartDialog()
}
