package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropSequence as CommonDropSequence

/**
 * Each call builds a new wrapper, so two wraps of one element are separate objects that share all
 * their state.
 */
fun CommonDropSequence.wrap(): DropSequence {
    return JpabDropSequenceWrapper(this)
}
