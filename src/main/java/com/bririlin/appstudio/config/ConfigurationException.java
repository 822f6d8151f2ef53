package com.bririlin.appstudio.config;

/**
 * Thrown when the application configuration cannot be read or parsed.
 */
public class ConfigurationException extends Exception {

	/**
	 * The detail message is the cause's toString(), or null when the cause is null.
	 */
	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
