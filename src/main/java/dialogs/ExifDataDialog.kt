package dialogs

/**
 * Shows a photo's EXIF fields: a [MessageDialogFragment] with the same arguments ("title", "msg",
 * "bt.neg.visible").
 */
class ExifDataDialog : MessageDialogFragment()
