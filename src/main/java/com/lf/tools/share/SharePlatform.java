/*
 * Share targets, passed between screens by name() and read back with valueOf.
 */
package com.lf.tools.share;

/**
 * The places a share can go.
 */
public enum SharePlatform {
    QQ_LOCAL, QQ_ZONE, WX_LOCAL, WEIXIN_FRIEND, COPY, IMAGE
}
