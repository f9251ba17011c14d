package com.telsaria.ampjpb.liquibase.dom

/**
 * Each call builds a new wrapper around this change set.
 */
fun com.intellij.liquibase.common.dom.ChangeSet.wrap(): ChangeSet {
    return JpabChangeSetWrapper(this)
}
