package com.briroza.findplug.tool;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener whose access CouponPlugManager.notificationListenerEnable checks.
 */
public class CouponNotificationService extends NotificationListenerService {
}
