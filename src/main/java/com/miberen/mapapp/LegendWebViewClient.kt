package com.miberen.mapapp

import android.webkit.WebViewClient

/**
 * The legend's web view client: the legend's pages and their links stay in the legend's web view.
 */
class LegendWebViewClient : WebViewClient()
