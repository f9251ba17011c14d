/*
 * Predicate that is true only for a JdbcAttributePsi; null yields false.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.model.JdbcAttributePsi

object GetReferencedTablesIsJdbcAttribute : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is JdbcAttributePsi
}
