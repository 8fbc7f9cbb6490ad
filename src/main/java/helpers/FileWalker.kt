/*
 * Visits every file below a root by recursing into folders, passing plain files (or a root that is
 * not a folder) to the callback. Cancellation is polled before each child, so the walk stops
 * between files, never during one.
 */
package helpers

import java.io.File

/**
 * Walks a folder tree depth first, in name order, and hands each file to a [Callback] until the
 * callback reports itself cancelled.
 */
object FileWalker {

    abstract class Callback {

        /**
         * Called with each file (a [File]) found.
         */
        abstract fun onFile(value: Any?)

        /**
         * True stops the walk.
         */
        open fun isCancelled(): Boolean = false
    }

    fun walk(file: File, cb: Callback) {
        if (!file.isDirectory) {
            cb.onFile(file)
            return
        }
        // Children sort by File's path comparison; a folder whose listing fails yields null and is
        // skipped without notice.
        for (child in file.listFiles()?.sorted() ?: return) {
            if (cb.isCancelled()) return
            walk(child, cb)
        }
    }
}
