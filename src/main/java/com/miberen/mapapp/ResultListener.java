/*
 * Receives results in two forms: a single name string or an untyped list of items.
 */
package com.miberen.mapapp;

import java.util.List;

public interface ResultListener {
    public void onNameReceived(String name);

    public void onListReceived(List items);
}
