/*
 * Ascending or descending order for sortByKey and sortByIndex in Query.
 */
package com.peltedex.datastorage.api;

public enum SortType {
	ASC,
	DESC;
}
