/*
 * Reports a failure to a listener as an ErrorCode value and a caller-chosen tag.
 */
package com.miberen.mapapp;

public interface ErrorListener {

	void onError(ErrorCode errorCode, String tag);

	enum ErrorCode {
		NONE,
		NO_NETWORK,
		NOT_SIGNED_IN,
		COMMUNICATION_ERROR,
		OTHER;

		private static final EnumLookup lookup = EnumLookupFactory.create(values());
	}
}
