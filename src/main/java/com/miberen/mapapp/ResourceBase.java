/*
 * Empty abstract base whose protected constructor only subclasses or this package can call.
 */
package com.miberen.mapapp;

public abstract class ResourceBase {
    protected ResourceBase() {
    }
}
