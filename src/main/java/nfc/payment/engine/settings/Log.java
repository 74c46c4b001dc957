/*
 * Accepts debug, error, info, verbose and warning messages, with or without a tag, through static
 * methods whose bodies are all empty, so every call returns without effect.
 */
package nfc.payment.engine.settings;

public class Log {

	public static void d(String message) {
	}

	public static void d(String tag, String message) {
	}

	public static void e(String message) {
	}

	public static void e(String tag, String message) {
	}

	public static void i(String message) {
	}

	public static void i(String tag, String message) {
	}

	public static void v(String message) {
	}

	public static void v(String tag, String message) {
	}

	public static void w(String message) {
	}

	public static void w(String tag, String message) {
	}
}
