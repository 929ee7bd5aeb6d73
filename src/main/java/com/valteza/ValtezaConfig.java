/*
 * Gives typed access to the shared Config.config and declares the host and the storage paths
 * (home, cache, downloads, books, courseware, resources) a concrete subclass must supply.
 */
package com.valteza;

import com.valteza.comm.config.Config;

public abstract class ValtezaConfig extends Config {

    /**
     * Delegates to getInstance_2, so both return the same object.
     */
    public static ValtezaConfig getInstance() {
        return getInstance_2();
    }

    public static ValtezaConfig getInstance_2() {
        // Casts Config.config, so it throws ClassCastException if that config is not a
        // ValtezaConfig.
        return ((ValtezaConfig) (Config.config));
    }

    public abstract String getBookDownloadPath();

    public abstract String getCachePath();

    public abstract String getCoursewareDownloadPath();

    public abstract String getDownloadPath();

    public abstract String getHomePath();

    public abstract String getHost();

    public abstract String getResourceDownloadPath();
}
