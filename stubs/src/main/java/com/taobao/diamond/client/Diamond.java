package com.taobao.diamond.client;

import com.taobao.diamond.client.impl.DiamondEnv;

/**
 * Stand-in for the maker's Diamond client entry: an environment over the given servers.
 */
public class Diamond {
    public static DiamondEnv getTargetEnv(String... serverIps) {
        return new DiamondEnv(serverIps);
    }
}
