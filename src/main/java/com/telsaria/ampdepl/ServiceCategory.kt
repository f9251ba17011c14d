/*
 * Immutable pair of a category's id and its resolved display title.
 */
package com.telsaria.ampdepl

data class ServiceCategory(val id: String, val title: String)
