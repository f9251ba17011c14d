@file:JvmName("JpabAddAutoIncrementWrapperKt")

package com.telsaria.ampjpb.liquibase.dom

/**
 * Creates a new wrapper on every call; two wraps of one element are distinct objects.
 */
fun com.intellij.liquibase.common.dom.AddAutoIncrement.wrap(): AddAutoIncrement {
    return JpabAddAutoIncrementWrapper(this)
}
