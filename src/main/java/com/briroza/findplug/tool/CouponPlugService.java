package com.briroza.findplug.tool;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that keeps the package of the app in front.
 */
public class CouponPlugService extends AccessibilityService {
    public static String mCurPackageName;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            mCurPackageName = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }
}
