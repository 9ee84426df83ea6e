package com.common.common.utils;

import com.common.common.AppType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

	/**
	 * Not read or written by the code here.
	 */
	private static Map<String, Object> params = new HashMap<String, Object>();

	private static ExecutorService executor = null;
	private static ExecutorHolder instance;

	private static String appName = "common";
	private static String sdkName = "COM-sdk";


	private ExecutorHolder(String name) {
		// appName is static, so the constructor overwrites it for the whole class.
		appName = name;
	}

	public static ExecutorHolder getInstance(String name) {
		String actual = appName;
		// The argument only matters on the first call; later calls return the existing instance
		// regardless of name. name must not be null.
		if (name.equals(AppType.SDK.name)) {
			actual = sdkName;
		}


		// Not synchronized; concurrent first calls could create two instances.
		if (instance == null) {
			instance = new ExecutorHolder(actual);
		}
		return instance;
	}



	public ExecutorService getExecutor() {

		// Lazy and unsynchronized; the cached pool grows threads on demand and is never shut down
		// here.
		if (executor == null) {
			executor = Executors
					.newCachedThreadPool(new NamedThreadFactory("ThreadUtilsThreadPool"));
		}

		return executor;
	}
}
