/*
 * Callback pair: one signals loading finished, the other receives a URL.
 */
package com.miberen.mapapp;

public interface PageLoadListener {
    void onLoadFinished();
    void onPageLoaded(String url);
}
