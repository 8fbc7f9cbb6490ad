/*
 * Subclasses define initialize, which receives a Context and a directory File to work with.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.io.File;

public abstract class StorageInitializer {
     public abstract void initialize(Context ctx, File dir);
}
