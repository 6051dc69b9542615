/*
 * Receives a feedback request's response text, or "error" on failure.
 */
package com.uc.antsplayer.setting;

public interface FeedbackCallback {
	public void onResult(String resultStr);
}
