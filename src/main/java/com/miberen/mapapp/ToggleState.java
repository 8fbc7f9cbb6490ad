/*
 * Mutable holder of one boolean flag, false until set.
 */
package com.miberen.mapapp;

public final class ToggleState {

	private boolean enabled;

	public final boolean getEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean value) {
		enabled = value;
	}
}
