package com.dalmeria.studio;

import java.util.HashMap;

/** In-memory cache of loaded objects (e.g. drawables), kept while the app runs */
public class Cache {

	/**
	 * Static, so shared by the whole process; nothing here removes entries, so it grows with every
	 * new key.
	 */
	private static HashMap<String, Object> items = new HashMap<String, Object>();

	/** @return Object stored under the key, or null */
	public static Object get(String key) { return items.get(key); }

	/** Stores an object under the key */
	public static void put(String key, Object value) { items.put(key, value); }
}
