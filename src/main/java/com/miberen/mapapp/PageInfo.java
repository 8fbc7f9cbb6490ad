/*
 * Holds a mutable page title and URL behind final accessors; both read null until their setters
 * run.
 */
package com.miberen.mapapp;

public abstract class PageInfo {
    private String title;
    private String url;

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
