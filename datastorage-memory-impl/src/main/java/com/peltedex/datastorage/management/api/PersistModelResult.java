package com.peltedex.datastorage.management.api;

/**
 * The outcome of ExtendedDataStorageManagement.persistModel.
 */
public class PersistModelResult {
}
