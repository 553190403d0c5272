/*
 * Decides whether a user's unit and the current unit reach the same database. Each unit is mapped
 * through a config-driven map to its db unit, and the two results are compared. Maps are loaded
 * lazily from Diamond per group and dataId and cached in DB_UNIT_MAPS. The listener callback
 * replaces or removes the cached map when the config changes. HSF callers use one map. TDDL
 * callers prefer an app-specific map and fall back to the shared TDDL map.
 */
package com.ali.unit.rule.help.dbunit;

import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.middleware.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether two units share a database, from the db unit maps ("UNITA&lt;=&gt;CENTER;UNITB&lt;=&gt;UNITB"):
 * a unit's db unit is its mapped value, or itself.
 */
public class SameDbUnitHelp {
    private static Logger logger = LogStaticUtil.HELP_LOGGER;
    /**
     * Group and dataId to the map; absent while the config has no text.
     */
    private static final Map<String, Map<String, String>> DB_UNIT_MAPS = new ConcurrentHashMap<String, Map<String, String>>();

    public static boolean isUnitInSameDbForHSF(String unitType, String userUnit, String currentUnit) {
        return isUnitInSameDb(getDbUnitMap(unitType, RouterConstant.HSF_DB_UNIT_DATA_ID), userUnit, currentUnit);
    }

    /**
     * Through the app's own TDDL map when it has one, else the unit type's TDDL map.
     */
    public static boolean isUnitInSameDbForTddl(String unitType, String tddlAppName, String userUnit, String currentUnit) {
        Map<String, String> dbUnitMap = null;
        if (StringUtils.isNotBlank(tddlAppName)) {
            // The app dataId is built from the app name, so each app reads its own config within
            // the unit type's group.
            dbUnitMap = getDbUnitMap(unitType, String.format(RouterConstant.TDDL_APP_NAME_FORBIDDEN_DATA_ID, tddlAppName));
        }
        // This also runs when the app's config exists but is blank, because the callback removes
        // blank maps.
        if (dbUnitMap == null) {
            dbUnitMap = getDbUnitMap(unitType, RouterConstant.TDDL_DB_UNIT_DATA_ID);
        }
        return isUnitInSameDb(dbUnitMap, userUnit, currentUnit);
    }

    private static boolean isUnitInSameDb(Map<String, String> dbUnitMap, String userUnit, String currentUnit) {
        if (StringUtils.isBlank(userUnit) || StringUtils.isBlank(currentUnit)) {
            return false;
        }
        // Example with UNITA<=>CENTER: UNITA maps to CENTER, and CENTER has no entry so it stays
        // CENTER, giving true. UNITB against CENTER gives false. The final compare ignores case,
        // but the map lookup does not.
        return getDbUnit(dbUnitMap, userUnit).equalsIgnoreCase(getDbUnit(dbUnitMap, currentUnit));
    }

    private static String getDbUnit(Map<String, String> dbUnitMap, String unit) {
        // A missing map or key leaves the unit as its own db unit, so with no config only equal
        // units match.
        String dbUnit = dbUnitMap == null ? null : dbUnitMap.get(unit);
        return dbUnit == null ? unit : dbUnit;
    }

    private static Map<String, String> getDbUnitMap(String unitType, final String dataId) {
        String group = DiamondUtil.getUnitTypeGroup(unitType);
        final String key = group + "/" + dataId;
        DiamondUtil.initDiamondStrAndSetListener(dataId, group, new DiamondUtil.CallBack() {
            @Override
            public void doProcess(String diamondStr) {
                // Blank config drops the cached map, and every lookup then falls back to identity.
                if (StringUtils.isBlank(diamondStr)) {
                    DB_UNIT_MAPS.remove(key);
                    return;
                }
                Map<String, String> dbUnitMap = new HashMap<String, String>();
                for (String entry : diamondStr.split(RouterConstant.ARRAY_SPLIT)) {
                    String[] kv = entry.split(RouterConstant.K_V_SPLIT);
                    // An entry without exactly one separator is skipped and does not fail the
                    // whole map.
                    if (kv.length == 2) {
                        dbUnitMap.put(kv[0].trim(), kv[1].trim());
                    }
                }
                // The full map is built before it is stored, so readers see either the old map or
                // the new one, never a half-filled one.
                DB_UNIT_MAPS.put(key, dbUnitMap);
            }

            @Override
            public void doGetException(Exception e) {
                LogStaticUtil.error(logger, ErrorCode.TDDL_SAME_DB_UNIT_STATIC_EXCEPTION, "db unit map get fail,dataId:" + key + ",e:" + e.getMessage(), e);
            }
        });
        // Null while the config is blank or has not been read successfully.
        return DB_UNIT_MAPS.get(key);
    }
}
