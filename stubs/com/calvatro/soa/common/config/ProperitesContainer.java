/*
 * Stand-in for the SOA library's settings container, which is not to be had here. It reads the
 * settings from system properties over the file cal.properties on the classpath.
 */
package com.calvatro.soa.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the settings of this process: a system property wins over the same key in
 * cal.properties.
 */
public class ProperitesContainer {

	/**
	 * the settings file looked up on the classpath.
	 */
	public static final String SETTINGS_FILE_NAME = "cal.properties";

	private static ProperitesContainer properitesContainer;

	private final Properties properitesFromFile = new Properties();

	/**
	 * Returns the one container, reading the settings file on the first call.
	 * @return the container
	 */
	public static synchronized ProperitesContainer provider() {
		if (null == properitesContainer) {
			properitesContainer = new ProperitesContainer();
		}
		return properitesContainer;
	}

	/**
	 * Reads the settings file when the classpath holds one.
	 */
	private ProperitesContainer() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (null == classLoader) {
			classLoader = ProperitesContainer.class.getClassLoader();
		}
		try (InputStream inputStream = classLoader.getResourceAsStream(SETTINGS_FILE_NAME)) {
			if (null != inputStream) {
				properitesFromFile.load(inputStream);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can not read " + SETTINGS_FILE_NAME, e);
		}
	}

	/**
	 * Returns the setting, null when neither a system property nor the file holds it.
	 * @param key the setting's name
	 * @return its value
	 */
	public String getProperty(String key) {
		String systemValue = System.getProperty(key);
		if (null != systemValue) {
			return systemValue;
		}
		return properitesFromFile.getProperty(key);
	}
}
