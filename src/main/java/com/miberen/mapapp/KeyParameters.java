/*
 * Base for subclasses that carry one boolean set through the constructor.
 */
package com.miberen.mapapp;

abstract class KeyParameters {
    boolean flag;

    KeyParameters(boolean flag) {
        this.flag = flag;
    }
}
