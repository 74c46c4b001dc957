/*
 * Reports root only when su -c id prints uid=0.
 */
package com.stericson.RootTools;

import java.io.InputStream;

/**
 * Stand-in for the RootTools library: it asks su who it runs as.
 */
public class RootTools {

	/**
	 * True only when `su -c id` reports uid=0.
	 */
	public static boolean isAccessGiven() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", "id" });
			process.getOutputStream().close();
			InputStream in = process.getInputStream();
			String output = new String(in.readAllBytes());
			process.waitFor();
			return output.contains("uid=0");
		} catch (Exception e) {
			return false;
		}
	}
}
