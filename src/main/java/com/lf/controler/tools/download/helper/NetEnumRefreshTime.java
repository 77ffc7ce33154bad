package com.lf.controler.tools.download.helper;

/**
 * How long a loader may answer a request from its last response instead of the network.
 */
public enum NetEnumRefreshTime {
    /** Always the network. */
    None,
    /** Reuse for the bean's time value in days. */
    Time_Day,
    /** Reuse while the process lives. */
    Activity
}
