package com.taobao.middleware.logger;

/**
 * Stand-in for the maker's logger level: only the level the library sets.
 */
public enum Level {
    INFO
}
