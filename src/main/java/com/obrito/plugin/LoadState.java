/*
 * Lists the four stages of a load: not started, loading, then failure or success.
 */
package com.obrito.plugin;

/**
 * Represents a loading status.
 */

public enum LoadState {
	NOT_STARTED,
	LOADING,
	LOAD_FAILED,
	LOAD_SUCCEED;

	public static LoadState[] allStates() {
		return new LoadState[] {
				NOT_STARTED,
				LOADING,
				LOAD_FAILED,
				LOAD_SUCCEED
		};
	}
}
