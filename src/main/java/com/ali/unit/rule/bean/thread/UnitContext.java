package com.ali.unit.rule.bean.thread;

/**
 * The unit routing context of one thread, kept by RouterContextClient.
 */
public class UnitContext {
    private String routerId;
    private String unitType;

    public String getRouterId() {
        return routerId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
}
