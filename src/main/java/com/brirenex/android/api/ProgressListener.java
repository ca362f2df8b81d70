/*
 * Abstract callback receiving bytes downloaded so far and the expected total.
 */
package com.brirenex.android.api;

public abstract class ProgressListener {
	public abstract void onProgressUpdated (int progress, int total);
}
