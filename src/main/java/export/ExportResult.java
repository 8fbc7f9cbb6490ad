package export;

/**
 * The outcome of an export, handed to ExportCallbacks.ExportCallback with the written file.
 */
public class ExportResult {
}
