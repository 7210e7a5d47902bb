/*
 * Starts the mod on any platform: it works out whether the permissions API is present, then logs
 * the start.
 */
package com.obnevik.deepin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Platform-independent start of DeepIn. */
public final class DeepIn {
    public static final Logger LOGGER = LoggerFactory.getLogger("DeepIn");

    private DeepIn() {}

    public static void init() {
        PermissionsBridge.refreshApi();
        LOGGER.info("DeepIn initialised");
    }
}
