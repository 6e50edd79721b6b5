/*
 * Three notifications (attempt, success and error) each hand over an untyped value and a mode
 * string that the receiver must interpret.
 */
package com.meldetor.groupjump.helpers.networkmanager;

public interface NetworkManagerCallback 
{
	public void onNetworkSuccess(Object value, String urlModeString);
	
	public void onNetworkAttempt(Object value, String urlModeString);
	
	public void onNetworkError(Object value, String urlModeString);
	
}
