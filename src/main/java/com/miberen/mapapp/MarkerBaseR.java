/*
 * An abstract class with no members of its own, inheriting only Object's.
 */
package com.miberen.mapapp;

public abstract class MarkerBaseR {
}
