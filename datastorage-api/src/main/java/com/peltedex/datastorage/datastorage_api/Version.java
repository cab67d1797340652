/*
 * Holds the artifact's name, version and build time as constants and exposes them through static
 * getters. getVersionString joins the three with single spaces, and main prints that line.
 */
package com.peltedex.datastorage.datastorage_api;

import java.io.PrintStream;
import java.io.Serializable;

public final class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String NAME = "com.peltedex.datastorage#datastorage-api";
	private static final String VERSION = "16.0.1-68b196be4192fb7dbf8a9d742813f7060da2a328";
	private static final String BUILDTIME = "Sat Sep 24 04:20:22 CST 2016";

	/**
	 * The private constructor limits the class to its static members, so it cannot be
	 * instantiated.
	 */
	private Version() {
	} // uninstatiatable

	public static String getName() {
		return NAME;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getBuildTime() {
		return BUILDTIME;
	}

	public static String getVersionString() {
		return getName() + " " + getVersion() + " " + getBuildTime();
	}

	public static void main(final String[] args) {
		getConsole().println(getVersionString());
		// Exits with status 0 once the version line is printed, which ends the JVM even if other
		// threads are still running.
		System.exit(0);
	}

	private static PrintStream getConsole() {
		return System.out; // we have no Graphical User Interface
	}
}
