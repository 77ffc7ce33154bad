/*
 * Checks the fast path of PermissionHelper.requestPermissions. When every requested permission is
 * already granted, the callback gets the list at once and no helper activity is started on the
 * application.
 */
package com.lf.view.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {
    @Test
    public void answersAtOnceWhenNothingIsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the call leaves nothing denied, which selects the immediate callback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ArrayList<String> got = new ArrayList<String>();
        PermissionHelper.requestPermissions(app,
                new ArrayList<String>(Collections.singletonList(Manifest.permission.READ_PHONE_STATE)),
                new PermissionHelper.PermissionCallBack() {
                    @Override
                    public void onGetPermissions(ArrayList<String> uncheckedPermissions) {
                        got.addAll(uncheckedPermissions);
                    }

                    @Override
                    public void onRefusedPermissions(ArrayList<String> checkedPermissions) {
                    }
                });
        // got is filled by the time this line runs, so onGetPermissions was called inside
        // requestPermissions itself rather than after a started activity returned.
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE), got);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
