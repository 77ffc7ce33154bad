// Stand-in for the Alibaba mobileim SDK (aop.AdviceBinder), which no registry serves. It only records the bindings.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    public static final Map<PointCutEnum, Class<?>> BINDINGS = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        BINDINGS.put(pointCut, advice);
    }
}
