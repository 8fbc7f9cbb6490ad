/*
 * Hands a result to its receiver as an untyped Object, which the receiver must cast.
 */
package com.miberen.mapapp;

public interface Callback {

	void onResult(Object result);
}
