package com.peltedex.datastorage.impl.common;

/**
 * The state of a migration of an entry space's data.
 */
public class MigrationContext {
}
