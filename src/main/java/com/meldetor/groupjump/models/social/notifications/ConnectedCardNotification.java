/*
 * A CardNotification with one extra string, connectedName, which is stored and returned as is,
 * with no checks.
 */
package com.meldetor.groupjump.models.social.notifications;

// ==============================
// Notification for contact groups
// ==============================

public class ConnectedCardNotification extends CardNotification {
	// =========================
	// Attributes
	// =========================
	private String connectedName;
	
	// =========================
	// Services
	//==========================
	// Getter and Setters
	public String getConnectedName() {
		return connectedName;
	}
	public void setConnectedName(String connectedName) {
		this.connectedName = connectedName;
	}	
}
