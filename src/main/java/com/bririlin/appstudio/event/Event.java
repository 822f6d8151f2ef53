package com.bririlin.appstudio.event;

import android.os.Bundle;

import java.io.Serializable;

/**
 * An event sent through {@link EventCentre}: a type name and optional properties held in a
 * Bundle. A property that was not set reads as null.
 */
public class Event {

	private final String mType;

	private final Bundle mProperties;

	public Event(String type, Bundle properties) {
		mType = type;
		mProperties = properties;
	}

	public String getType() {
		return mType;
	}

	/**
	 * An event made with a null type matches no type, not even null.
	 */
	public boolean isType(String type) {
		return mType != null && mType.equals(type);
	}

	public String getStringProperty(String key) {
		return mProperties == null ? null : mProperties.getString(key);
	}

	/**
	 * containsKey is checked first because Bundle.getLong gives 0 for a missing key. Here a
	 * missing key reads as null, not 0.
	 */
	public Long getLongProperty(String key) {
		if (mProperties == null || !mProperties.containsKey(key)) {
			return null;
		}
		return mProperties.getLong(key);
	}

	/**
	 * Same check: a missing key reads as null, not false.
	 */
	public Boolean getBooleanProperty(String key) {
		if (mProperties == null || !mProperties.containsKey(key)) {
			return null;
		}
		return mProperties.getBoolean(key);
	}

	public Serializable getSerializableProperty(String key) {
		return mProperties == null ? null : mProperties.getSerializable(key);
	}

	@Override
	public String toString() {
		return "Event[" + mType + "]";
	}
}
