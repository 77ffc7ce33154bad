// Stand-in for the Alibaba mobileim SDK (aop.PointCutEnum), which no registry serves.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT, CHATTING_FRAGMENT_OPERATION_POINTCUT, CONVERSATION_FRAGMENT_UI_POINTCUT, NOTIFICATION_POINTCUT
}
