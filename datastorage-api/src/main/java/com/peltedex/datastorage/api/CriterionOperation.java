/*
 * Comparisons a Query criterion applies to key or index values.
 */
package com.peltedex.datastorage.api;

public enum CriterionOperation {
	BETWEEN,
	EQUALS,
	GREATER_THAN,
	LESS_THAN;
}
