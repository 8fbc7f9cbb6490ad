/*
 * Keeps an export's task, file, target URI and busy flag in an androidx ViewModel, so they outlive
 * recreation of the owning activity or fragment. Only the task and the file have getters; busy and
 * the URI are set here but not read back.
 */
package com.miberen.mapapp;

import android.net.Uri;

import androidx.lifecycle.ViewModel;

import java.io.File;

public final class ExportViewModel extends ViewModel {
    private File exportFile;
    private model.ExportJob exportTask;
    private boolean busy;
    private Uri exportUri;

    public final void setExportUri(Uri u) {
        this.exportUri = u;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void setExportTask(model.ExportJob task) {
        this.exportTask = task;
    }

    public final model.ExportJob getExportTask() {
        return this.exportTask;
    }

    public final void setExportFile(File file) {
        this.exportFile = file;
    }

    public final File getExportFile() {
        return this.exportFile;
    }

    /**
     * Resets all four fields together, so a later export starts with no task, file or URI and busy
     * false.
     */
    public final void clear() {
        this.exportTask = null;
        this.exportFile = null;
        this.busy = false;
        this.exportUri = null;
    }
}
