package com.ali.unit.rule.util.diamond;

import com.ali.unit.rule.bean.core.ProcessCallBack;
import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.SystemUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.ali.unit.rule.util.unit.UnitCoreUtil;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.middleware.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads Diamond configs and listens to their changes, from the env given to changeEnv, else the
 * system env (SystemUtil.getSysDiamondEnv). Every registration is kept, so a changed env reads and
 * listens again for all of them; pushes from an env that was changed away from are dropped.
 */
public class DiamondUtil {
    private static Logger logger = LogStaticUtil.UTIL_LOGGER;
    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<Registration>();
    private static final Map<String, String> FIRST_COMPLETE_MAP = new ConcurrentHashMap<String, String>();
    private static volatile DiamondEnv testEnv = null;

    /**
     * Blank unit type (trade) reads the old rule group, any other its own group.
     */
    public static String getUnitTypeGroup(String unitType) {
        if (StringUtils.isBlank(unitType)) {
            return RouterConstant.OLD_RULE_GROUP;
        }
        return String.format(RouterConstant.UNIT_TYPE_GROUP_ID, unitType);
    }

    /**
     * Reads the config (doProcess with its text, or null when there is none; doGetException when
     * it cannot be read), then listens: each change goes to doProcess, and afterListenerProcess
     * runs once listening. With no env at all, doGetException runs once and the registration
     * waits for an env.
     */
    public static void getDiamondStrAndSetListener(String dataId, String group, CallBack callBack) {
        Registration registration = new Registration(dataId, group, callBack);
        REGISTRATIONS.add(registration);
        registration.start(getEnv());
    }

    /**
     * getDiamondStrAndSetListener once per dataId and group, through UnitCoreUtil.initCoreMethod:
     * when the first read fails, this call and later ones throw until a read succeeds. Only the
     * first use takes the lock.
     */
    public static void initDiamondStrAndSetListener(final String dataId, final String group,
            final CallBack callBack) {
        final String key = group + "/" + dataId;
        UnitCoreUtil.initCoreMethod(FIRST_COMPLETE_MAP, key, new ProcessCallBack() {
            @Override
            public void doProcess() {
                registerOnce(key, dataId, group, callBack);
            }
        });
    }

    private static synchronized void registerOnce(final String key, final String dataId, final String group,
            final CallBack callBack) {
        if (FIRST_COMPLETE_MAP.containsKey(key)) {
            return;
        }
        getDiamondStrAndSetListener(dataId, group, new CallBack() {
            @Override
            public void doProcess(String diamondStr) {
                // Marked first, so a helper that asks for its own config while applying it
                // does not register it again.
                FIRST_COMPLETE_MAP.put(key, "");
                callBack.doProcess(diamondStr);
            }

            @Override
            public void afterListenerProcess() {
                callBack.afterListenerProcess();
            }

            @Override
            public void doGetException(Exception e) {
                callBack.doGetException(e);
                FIRST_COMPLETE_MAP.put(key, LogStaticUtil.error(null, ErrorCode.GET_EXCEPTION,
                        "diamond get fail,dataId:" + dataId + ",group:" + group + ",e:" + e.getMessage()));
            }

            @Override
            public void doListenerException(Exception e) {
                callBack.doListenerException(e);
            }
        });
    }

    /**
     * Null goes back to the system env.
     */
    public static void changeEnv(DiamondEnv env) {
        if (env == testEnv) {
            return;
        }
        testEnv = env;
        DiamondEnv current = getEnv();
        for (Registration registration : REGISTRATIONS) {
            registration.start(current);
        }
    }

    private static DiamondEnv getEnv() {
        return testEnv != null ? testEnv : SystemUtil.getSysDiamondEnv();
    }

    private static class Registration {
        private final String dataId;
        private final String group;
        private final CallBack callBack;

        Registration(String dataId, String group, CallBack callBack) {
            this.dataId = dataId;
            this.group = group;
            this.callBack = callBack;
        }

        void start(final DiamondEnv env) {
            if (env == null) {
                callBack.doGetException(new IllegalStateException("no diamond env,dataId:" + dataId + ",group:" + group));
                return;
            }
            try {
                callBack.doProcess(env.getConfig(dataId, group, RouterConstant.DIAMOND_READ_TIME_OUT));
            } catch (IOException e) {
                callBack.doGetException(e);
            }
            env.addListener(dataId, group, new DiamondEnv.ConfigListener() {
                @Override
                public void receiveConfigInfo(String configInfo) {
                    if (env != getEnv()) {
                        return;
                    }
                    try {
                        callBack.doProcess(configInfo);
                    } catch (Exception e) {
                        callBack.doListenerException(e);
                    }
                }
            });
            callBack.afterListenerProcess();
        }
    }

    /**
     * What a registration does with each read and push. Failures are logged unless overridden.
     */
    public abstract static class CallBack {
        public abstract void doProcess(String diamondStr);

        public void afterListenerProcess() {
        }

        public void doGetException(Exception e) {
            LogStaticUtil.error(logger, ErrorCode.GET_EXCEPTION, "diamond get fail:" + e.getMessage(), e);
        }

        public void doListenerException(Exception e) {
            LogStaticUtil.error(logger, ErrorCode.DIAMOND_AFTER_LISTENER_PROCESS_EXCEPTION, "diamond listener fail:" + e.getMessage(), e);
        }
    }
}
