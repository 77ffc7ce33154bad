/*
 * ShareGridView callbacks: onStart before each share, then onSuccess or onFail.
 */
package com.lf.tools.share;

public interface IShareListener {
    void onStart();

    void onSuccess(SharePlatform platform);

    void onFail(SharePlatform platform);
}
