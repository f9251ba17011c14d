package com.telsaria.ampjpb.liquibase.dom

/**
 * Each call builds a new wrapper, so two wrappers of one element are distinct objects that share
 * state.
 */
fun com.intellij.liquibase.common.dom.AddUniqueConstraint.wrap(): AddUniqueConstraint {
    return JpabAddUniqueConstraintWrapper(this)
}
