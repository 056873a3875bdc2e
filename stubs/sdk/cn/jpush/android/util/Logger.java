/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.util;

public class Logger {
	public static void debug() {
	}

	public static void verbose() {
	}

	public static void info() {
	}

	public static void warn() {
	}

	public static void error() {
	}

	public static void exception() {
	}
}
