@file:JvmName("JpabDatabaseChangeLogWrapperKt")

package com.telsaria.ampjpb.liquibase.dom

/**
 * Makes a new wrapper on each call, so wrapping the same change log twice gives two unequal
 * objects that share one state.
 */
fun com.intellij.liquibase.common.dom.DatabaseChangeLog.wrap(): DatabaseChangeLog {
    return JpabDatabaseChangeLogWrapper(this)
}
