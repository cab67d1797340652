package com.peltedex.datastorage.datastorage_memory_impl;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Utility class providing information about the
 * current version of datastorage-memory-impl.
 */
public final class Version implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String NAME = "com.peltedex.datastorage#datastorage-memory-impl";
    private static final String VERSION = "16.0.1-68b196be4192fb7dbf8a9d742813f7060da2a328";
    private static final String BUILDTIME = "Sat Sep 24 04:21:26 CST 2016";

    private Version() {
    }

    /**
     * Gets the name of the project from which version info is generated, which is
     * {@code com.peltedex.datastorage#datastorage-memory-impl}.
     *
     * @return the Maven artifact id for this project
     */
    public static String getName() {
        return NAME;
    }

    /**
     * Gets the version for this project.
     *
     * @return the version for this project
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Gets the time when this project was built.
     *
     * @return the time when this project was built
     */
    public static String getBuildTime() {
        return BUILDTIME;
    }

    /**
     * Gets a unique string containing the project name, version, and build time.
     *
     * @return unique string containing project name, version, and build time
     * @see #getName()
     * @see #getVersion()
     * @see #getBuildTime()
     */
    public static String getVersionString() {
        // Joins name, version and build time in that order, separated by single spaces.
        return getName() + " " + getVersion() + " " + getBuildTime();
    }

    /**
     * Prints the version string for this project.
     *
     * @param args not used
     */
    public static void main(final String[] args) {
        // main only prints the version string. System.exit then ends the JVM with status 0.
        getConsole().println(getVersionString());

        System.exit(0);
    }

    private static PrintStream getConsole() {
        return System.out;
    }
}
