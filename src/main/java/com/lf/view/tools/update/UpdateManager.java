/*
 * Runs one network request through NetLoader with the caller's task and keeps the parsed JSON.
 * When the request ends, it compares the JSON's version_code with the installed one. A newer
 * version opens a dialog whose download button hands the url to RemoteDownloadHandle. Otherwise,
 * unless silent, a toast reports the result.
 */
package com.lf.view.tools.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for the newest version and offers its download when it is newer than the installed one.
 */
public class UpdateManager {
    private final Activity mActivity;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * silent hides the toast when there is no update or the request failed; a newer version always
     * shows the dialog.
     */
    public void checkUpdate(final DownloadCheckTask task, final boolean silent) {
        new NetLoader(mActivity) {
            private JSONObject mData;

            @Override
            protected DownloadCheckTask initDownloadTask() {
                return task;
            }

            @Override
            public String parse(String result, Object... args) {
                try {
                    mData = (JSONObject) data(result);
                    // parse stores mData for onLoadFinished. A failed parse leaves mData null, so
                    // the toast then shows result instead of the up-to-date message.
                    return "OK";
                } catch (Exception e) {
                    return failure(e);
                }
            }

            @Override
            protected void onLoadFinished(HashMap<String, String> params, String result) {
                // The request may end after the screen closes; returning here keeps a dialog from
                // opening on a finishing activity.
                if (mActivity.isFinishing()) {
                    return;
                }
                // optInt gives 0 for a missing version_code, which never beats an installed
                // version of 0 or more.
                if (mData != null && mData.optInt("version_code") > installedVersion()) {
                    offer(mData);
                } else if (!silent) {
                    Toast.makeText(mActivity, mData == null ? result : mActivity.getString(R.string.update_latest),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.loadWithParams(null);
    }

    @SuppressWarnings("deprecation")
    private int installedVersion() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package is not found, so any positive server version counts as
            // newer.
            return 0;
        }
    }

    private void offer(final JSONObject data) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.update_title) + " " + data.optString("version_name"))
                .setMessage(data.optString("des"))
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemoteDownloadHandle.notifyDownload(mActivity, data.optString("url"));
                    }
                })
                .setNegativeButton(R.string.share_cancel, null)
                .show();
    }
}
