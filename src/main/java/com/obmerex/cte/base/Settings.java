/*
 * Lazily loads one shared Settings whose named values are the properties of settings.properties.
 */
package com.obmerex.cte.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The framework's settings, read once from settings.properties beside this class.
 */
public class Settings extends KeyedCollection {
	private static Settings settings;

	/**
	 * Synchronized, so concurrent first calls load the file once; if loading throws, settings
	 * stays null and the next call tries again.
	 */
	public static synchronized Settings getSettings() throws IOException {
		if (settings == null) {
			Properties properties = new Properties();
			try (InputStream in = Settings.class.getResourceAsStream("settings.properties")) {
				properties.load(in);
			}
			settings = new Settings();
			for (String name : properties.stringPropertyNames()) {
				settings.setValueAt(name, properties.getProperty(name));
			}
		}
		return settings;
	}
}
