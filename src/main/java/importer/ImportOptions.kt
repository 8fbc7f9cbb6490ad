package importer

/**
 * Options for reading a track file. No option is read yet.
 */
class ImportOptions
