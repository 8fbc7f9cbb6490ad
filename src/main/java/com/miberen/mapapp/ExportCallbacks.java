/*
 * Declares one callback that reports whether an export succeeded, with its result and file.
 */
package com.miberen.mapapp;

import export.ExportResult;

import java.io.File;

public abstract class ExportCallbacks {
    public interface ExportCallback {
       void onExportComplete(boolean success, ExportResult exportResult, File exportFile);
    }
}
