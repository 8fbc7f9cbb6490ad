/*
 * Offers a static initialize method whose body is empty, so calling it has no effect.
 */
package com.miberen.mapapp;

public abstract class MiscHelper {

    public static void initialize() {
    }
}
