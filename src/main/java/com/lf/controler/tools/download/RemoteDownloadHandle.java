/*
 * Queues the file at a URL with the system download service, titled by its last path segment, with
 * a notification that stays after completion. If the request cannot be built or queued, the URL is
 * opened with ACTION_VIEW instead.
 */
package com.lf.controler.tools.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a file download to the system DownloadManager.
 */
public class RemoteDownloadHandle {
    public static void notifyDownload(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // For a path ending in /files/app.apk the title is app.apk. A URL with no path gives a
            // null title.
            request.setTitle(uri.getLastPathSegment());
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (RuntimeException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A new task is needed because the context may not be an activity.
            context.startActivity(intent);
        }
    }
}
