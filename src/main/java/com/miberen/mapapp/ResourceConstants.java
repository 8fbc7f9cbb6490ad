/*
 * Abstract class with no members, so it supplies no constants itself.
 */
package com.miberen.mapapp;

public abstract class ResourceConstants {
}
