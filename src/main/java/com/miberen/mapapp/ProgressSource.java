/*
 * Accepts a ProductPurchase as its progress listener.
 */
package com.miberen.mapapp;

public interface ProgressSource {

	void setProgressListener(ProductPurchase listener);
}
