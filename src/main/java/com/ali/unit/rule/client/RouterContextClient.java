/*
 * Holds a routing context for each thread in a ThreadLocal. setUnitContext stores a new object
 * with the given router id and unit type, replacing any earlier one. The getters return null until
 * a context is set, and again after clearUnitContext.
 */
package com.ali.unit.rule.client;

import com.ali.unit.rule.bean.thread.UnitContext;

public class RouterContextClient {

    private static final ThreadLocal<UnitContext>    UNIT_INFO = new ThreadLocal<UnitContext>();

    public static void setUnitContext(String routerId, String unitType) {
        UnitContext infoBO = new UnitContext();
        infoBO.setRouterId(routerId);
        infoBO.setUnitType(unitType);
        UNIT_INFO.set(infoBO);
    }

    public static void clearUnitContext() {
        // A thread reused from a pool keeps its old context until this runs.
        UNIT_INFO.remove();
    }

    public static UnitContext getUnitContext() {
        return UNIT_INFO.get();
    }

    public static String getUnitType() {
        UnitContext contextUnitInfo = getUnitContext();
        if (contextUnitInfo == null) {
            return null;
        }
        return contextUnitInfo.getUnitType();
    }

    public static String getRouterId() {
        UnitContext contextUnitInfo = getUnitContext();
        if (contextUnitInfo == null) {
            return null;
        }
        return contextUnitInfo.getRouterId();
    }
}
