package com.belvirix.backup.location;

/**
 * Declares one method returning a description string for a notification.
 */
public interface NotificationStringFactory {
	public String getNotificationDescriptionString();
}
