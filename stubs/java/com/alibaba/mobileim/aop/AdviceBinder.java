// Stand-in for the chat SDK's AdviceBinder (com.alibaba.mobileim.aop.AdviceBinder): the app's classes that customise the chat screen.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public final class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> sAdvices = new EnumMap<>(PointCutEnum.class);

    private AdviceBinder() {
    }

    public static synchronized void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        sAdvices.put(pointCut, advice);
    }

    /**
     * A new instance of the class bound to the point cut, made with its (Pointcut) constructor, or null when none is
     * bound.
     */
    public static synchronized Object newAdvice(PointCutEnum pointCut, Pointcut pointcut) {
        Class<?> advice = sAdvices.get(pointCut);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
