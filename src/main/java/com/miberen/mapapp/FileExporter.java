/*
 * Exports a list of files into a destination directory and returns the resulting File.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.io.File;
import java.util.List;

public interface FileExporter {

	File exportFiles(Context ctx, File destDir, List files, String destFileName);

	abstract class Defaults {

		/**
		 * Bit 8 marks the fourth parameter, filename, so it becomes null before exportFiles is
		 * called; a non-null handler always throws instead.
		 */
		public static File exportFilesDefault(FileExporter exporter, Context ctx, File destDir, List files, String filename, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: export");
			} else {
				if ((mask & 8) != 0) {
					filename = null;
				}

				return exporter.exportFiles(ctx, destDir, files, filename);
			}
		}
	}
}
