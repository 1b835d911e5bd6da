// Stand-in for the chat SDK's PointCutEnum (com.alibaba.mobileim.aop.PointCutEnum).
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT,
    CHATTING_FRAGMENT_OPERATION_POINTCUT
}
