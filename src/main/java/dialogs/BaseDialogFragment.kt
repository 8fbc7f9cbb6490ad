package dialogs

import androidx.fragment.app.DialogFragment

/**
 * The base of the app's dialogs that show their own view (onCreateView) in a dialog window.
 */
open class BaseDialogFragment : DialogFragment()
