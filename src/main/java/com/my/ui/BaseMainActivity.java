/*
 * Adds to the tabbed screen a field for an UpdateManager and a factory for the task that checks
 * the server for a new app version.
 */
package com.my.ui;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.view.tools.update.UpdateManager;

/**
 * The main tab screen with its update check.
 */
public class BaseMainActivity extends TabActivity {
    protected UpdateManager mManager;

    /**
     * Each call builds a new task flagged mIsSimple that points at checkUpdate.json on
     * LocalConsts.HOST, with LoadUtils' shared request parameters added.
     */
    public DownloadCheckTask getUpdateDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/AppConfig/checkUpdate.json";
        LoadUtils.addUniversalParam(this, task);
        return task;
    }
}
