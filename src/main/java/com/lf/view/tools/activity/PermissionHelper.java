/*
 * Runs a runtime-permission request through a short-lived activity and reports the outcome to a
 * callback. The static requestPermissions answers at once when the platform predates runtime
 * permissions or nothing is denied. Otherwise it keeps the permission list and callback in static
 * fields and starts this activity. The activity asks for the whole list on creation, rechecks
 * which permissions are still denied once the system replies, and calls one of the two callback
 * methods before finishing. The statics are the only link between caller and activity, so a new
 * request replaces the pending one.
 */
package com.lf.view.tools.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionHelper extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The full stored list is requested, not only the denied subset computed by the
            // caller.
            requestPermissions(mPermissions.toArray(new String[mPermissions.size()]), 0x7f);
        }
    }

    private static ArrayList<String> mPermissions;
    private static PermissionCallBack mCallBack;
    /** Counts the requests that started this activity; each instance knows the one it serves. */
    private static int sRequests;
    private final int mRequest = sRequests;

    public interface PermissionCallBack {
        void onGetPermissions(ArrayList<String> uncheckedPermissions);
        void onRefusedPermissions(ArrayList<String> checkedPermissions);
    }

    public static void requestPermissions(Context context, ArrayList<String> permissions, PermissionCallBack
            callBack) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissions=getDeniedPermissions(context,permissions);
            if (deniedPermissions.size() > 0) {
                mPermissions = permissions;
                mCallBack = callBack;
                // Bumped before the activity starts, so the new instance captures this count in
                // mRequest and onDestroy can tell whether a later request has since taken over.
                sRequests++;
                Intent intent = new Intent();
                intent.setClass(context, PermissionHelper.class);
                context.startActivity(intent);
            } else {
                callBack.onGetPermissions(permissions);
            }
        }else
        {
            callBack.onGetPermissions(permissions);
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkRequestResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before checking so that a later resume does not report the result
        // again.
        if (resumeFromDetailSettings) {
            resumeFromDetailSettings = false;
            checkRequestResult();
        }
    }

    public static ArrayList<String> getDeniedPermissions(Context context, ArrayList<String>
            permissions) {
        ArrayList<String> ret = new ArrayList<String>();
        // Before API 23 the check is skipped, so the result is always empty; on API 23 and later,
        // with CAMERA granted and LOCATION not, the result is just [LOCATION].
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission
                    (permission) !=
                    PackageManager
                            .PERMISSION_GRANTED)) {
                ret.add(permission);
            }
        }
        return ret;
    }

    private void checkRequestResult() {
        // Any permission still denied counts as a refusal; in either case the callback gets the
        // full original list, not the denied part, and the activity finishes.
        ArrayList<String> permissions = getDeniedPermissions(this, mPermissions);
        if (permissions.size() > 0) {
            mCallBack.onRefusedPermissions(mPermissions);
            finish();
        } else {
            mCallBack.onGetPermissions(mPermissions);
            finish();
        }
    }

    boolean resumeFromDetailSettings = false;

    @TargetApi(value = Build.VERSION_CODES.M)
    private void doRequestPermissions() {
        ArrayList<String> permissions = getDeniedPermissions(this, mPermissions);
        boolean needShowDetailSettings = true;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needShowDetailSettings = false;
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
                break;
            }
        }
        if (needShowDetailSettings) {
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(android.provider.Settings
                    .ACTION_APPLICATION_DETAILS_SETTINGS,
                    uri);
            startActivity(intent);
            resumeFromDetailSettings = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps the callback from outliving this activity. They stay for the
        // activity recreated after a rotation, and for a later request that has replaced them.
        if (isFinishing() && mRequest == sRequests) {
            mCallBack = null;
            mPermissions = null;
        }
    }
}
