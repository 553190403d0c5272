/*
 * Keeps the listeners registered for each unit-type group and calls them when the rule helpers
 * apply a changed rule. Each register method first starts loading that unit type's rules through
 * UnitRuleHelp.initUnitType, then adds to the list that getListeners finds or creates, and the
 * fire methods walk the same list. Lists are keyed by DiamondUtil.getUnitTypeGroup, so unit types
 * that map to one group share their listeners. IP listeners form a single list that belongs to no
 * unit type.
 */
package com.ali.unit.rule.client;

import com.ali.unit.rule.RouterForbiddenListener;
import com.ali.unit.rule.RouterRuleListener;
import com.ali.unit.rule.RouterUnitsListener;
import com.ali.unit.rule.help.RecordMethodMsgHelp;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.listener.RouterIpListener;
import com.ali.unit.rule.util.diamond.DiamondUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 规则变更监听客户端: the listeners of each unit type, told by the helpers that apply a new rule.
 */
public class RouterListenerClient {
    /**
     * The lists are CopyOnWriteArrayList, so a fire loop walks a snapshot, and a listener added
     * during a fire is first called on the next change.
     */
    private static final Map<String, List<RouterRuleListener>> RULE_LISTENERS = new ConcurrentHashMap<String, List<RouterRuleListener>>();
    private static final Map<String, List<RouterForbiddenListener>> FORBIDDEN_LISTENERS = new ConcurrentHashMap<String, List<RouterForbiddenListener>>();
    private static final Map<String, List<RouterUnitsListener>> UNITS_LISTENERS = new ConcurrentHashMap<String, List<RouterUnitsListener>>();
    private static final List<RouterIpListener> IP_LISTENERS = new CopyOnWriteArrayList<RouterIpListener>();

    public static void registerRouterRuleListener(RouterRuleListener listener, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterListenerClient.registerRouterRuleListener");
        UnitRuleHelp.initUnitType(unitType);
        getListeners(RULE_LISTENERS, unitType).add(listener);
    }

    public static void registerForbiddenListener(RouterForbiddenListener listener, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterListenerClient.registerForbiddenListener");
        UnitRuleHelp.initUnitType(unitType);
        getListeners(FORBIDDEN_LISTENERS, unitType).add(listener);
    }

    /**
     * The TDDL app name has no part in which changes the listener hears.
     */
    public static void registerSequenceListener(RouterUnitsListener listener, String unitType, String tddlAppName) {
        RecordMethodMsgHelp.asynRecordMethod("RouterListenerClient.registerSequenceListener");
        UnitRuleHelp.initUnitType(unitType);
        getListeners(UNITS_LISTENERS, unitType).add(listener);
    }

    /**
     * Told trade's unit to IP prefixes when they change.
     */
    public static void registerRouterIpListener(RouterIpListener listener) {
        RecordMethodMsgHelp.asynRecordMethod("RouterListenerClient.registerRouterIpListener");
        // With null, initUnitType returns at once. The call still loads UnitRuleHelp, whose static
        // block starts trade's rules, and those are the source of the IP changes.
        UnitRuleHelp.initUnitType(null);
        IP_LISTENERS.add(listener);
    }

    public static void fireRuleChanged(String unitType, String rule) {
        // Firing for a group with no listeners still creates and stores an empty list for it
        // through getListeners.
        for (RouterRuleListener listener : getListeners(RULE_LISTENERS, unitType)) {
            listener.onChanged(rule);
        }
    }

    public static void fireForbiddenChanged(String unitType, String rule) {
        for (RouterForbiddenListener listener : getListeners(FORBIDDEN_LISTENERS, unitType)) {
            listener.onChanged(rule);
        }
    }

    public static void fireUnitsChanged(String unitType, Set<String> units, RouterUnitsListener.STATUS status) {
        for (RouterUnitsListener listener : getListeners(UNITS_LISTENERS, unitType)) {
            listener.onChanged(units, status);
        }
    }

    public static void fireIpChanged(Map<String, List<String>> unitIps) {
        // Only trade's rule changes reach here, as a unit to IP list map, so these listeners take
        // no unit type.
        for (RouterIpListener listener : IP_LISTENERS) {
            listener.onChanged(unitIps);
        }
    }

    /**
     * The lock makes the get-then-put atomic. Without it, two first registrations for the same
     * group could each put a new list, and the one put first, with its listener, would be lost.
     * The single lock covers all three maps.
     */
    private static synchronized <T> List<T> getListeners(Map<String, List<T>> listenerMap, String unitType) {
        String group = DiamondUtil.getUnitTypeGroup(unitType);
        List<T> listeners = listenerMap.get(group);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<T>();
            listenerMap.put(group, listeners);
        }
        return listeners;
    }
}
