/*
 * Holds app-wide settings as public mutable static fields that other classes read and may
 * overwrite at run time.
 */
package com.ralvotix.app;

public class Constant {
	public static String USER_LOCATION = "";
	/**
	 * The app server's base url. A run points it at this machine with
	 * -Dralvotix.server=http://127.0.0.1:PORT/ (or sets this field).
	 */
	public static String SERVER_URL = System.getProperty("ralvotix.server", "http://app.example/");
}
