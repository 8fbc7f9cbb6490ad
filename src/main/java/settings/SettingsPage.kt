package settings

/**
 * The preferences page of a map layer provider.
 */
open class SettingsPage
