/*
 * Callbacks a loading screen implements, one per load state.
 */
package com.lf.view.tools;

/**
 * The five states of a screen that loads its content.
 */
public interface UILoadInterface {
    void beforeLoad();

    void onLoading();

    void onLoadSuccess();

    void onLoadFailed();

    void onNoNetWork();
}
