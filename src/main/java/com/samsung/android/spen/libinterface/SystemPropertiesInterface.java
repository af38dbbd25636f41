package com.samsung.android.spen.libinterface;

/**
 * The interface to read the system properties of the platform.
 */
public interface SystemPropertiesInterface {
    /**
     * Get the value of a system property.
     * @param key Name of the property.
     * @return The value of the property.
     */
    String get(String key) throws Exception;
}
