/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the settings of one device on
 * this system, by key, that the device manager hands to a service's initialize.
 */
package com.jxfs.general;

import com.jxfs.events.JxfsException;

import java.util.HashMap;
import java.util.Map;

public class JxfsLocalDeviceInformation {

	private final Map<String, Object> values = new HashMap<>();

	public void setValueForKey(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * @exception JxfsException for a key that has no value
	 */
	public Object getValueForKey(String key) throws JxfsException {
		Object value = values.get(key);
		if (value == null) {
			throw new JxfsException(JxfsException.NOT_FOUND, "No value for key " + key, null);
		}
		return value;
	}

	public String toString() {
		return values.toString();
	}
}
