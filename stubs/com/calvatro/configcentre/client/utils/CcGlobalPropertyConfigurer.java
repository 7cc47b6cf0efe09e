/*
 * Stand-in for the config centre's client, which is not to be had here: the application's code
 * comes from the setting app.code, and config files are read from the folder named by the
 * setting config.folder, one sub-folder a group.
 */
package com.calvatro.configcentre.client.utils;

import com.calvatro.soa.common.config.ProperitesContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application's identity and its config files.
 */
public class CcGlobalPropertyConfigurer {

	/**
	 * the setting that holds this application's code.
	 */
	public static final String APP_CODE_KEY = "app.code";

	/**
	 * the setting that names the config folder.
	 */
	public static final String CONFIG_FOLDER_KEY = "config.folder";

	/**
	 * Returns this application's code (its main pool id), null when not set.
	 * @return the app code
	 */
	public static String getMainPoolId() {
		return ProperitesContainer.provider().getProperty(APP_CODE_KEY);
	}

	/**
	 * Reads the file of that group from the config folder, anew on every call.
	 * @param groupName the group, a sub-folder of the config folder
	 * @param fileName the file's name
	 * @param watchForChanges the config centre's flag; nothing is watched here
	 * @return the file's properties
	 * @throws IOException when no config folder is set, or the file is missing or unreadable
	 */
	public static Properties loadConfigProperties(String groupName, String fileName, boolean watchForChanges) throws IOException {
		String configFolder = ProperitesContainer.provider().getProperty(CONFIG_FOLDER_KEY);
		if (null == configFolder) {
			throw new FileNotFoundException("The setting " + CONFIG_FOLDER_KEY + " is missing, so " + fileName + " can not be read.");
		}
		File configFile = new File(new File(configFolder, groupName), fileName);
		Properties properties = new Properties();
		try (InputStream inputStream = new FileInputStream(configFile)) {
			properties.load(inputStream);
		}
		return properties;
	}
}
