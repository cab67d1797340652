/*
 * Holds fixed name, version and build-time strings for this API and joins them into one
 * space-separated line, which the main entry point prints to standard output before exiting.
 */
package com.peltedex.datastorage.datastorage_plugin_api;

import java.io.PrintStream;
import java.io.Serializable;

public final class Version implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String NAME = "com.peltedex.datastorage#datastorage-plugin-api";
    private static final String VERSION = "16.0.1-68b196be4192fb7dbf8a9d742813f7060da2a328";
    private static final String BUILDTIME = "Sat Sep 24 04:21:07 CST 2016";

    private Version() {
        // the constructor is private to prevent class instantiation
    }

    public static String getName() {
        return NAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getBuildTime() {
        return BUILDTIME;
    }

    /**
     * The fields always appear in the same order (name, version, build time), each joined by one
     * space.
     */
    public static String getVersionString() {
        return getName() + " " + getVersion() + " " + getBuildTime();
    }

    public static void main(String[] args) {
        getConsole().println(getVersionString());
        // Ends the JVM with status zero, even if other non-daemon threads are still running.
        System.exit(0);
    }

    private static PrintStream getConsole() {
        return System.out;
    }
}
