@file:JvmName("JpabDropAllForeignKeyConstraintsWrapperKt")

package com.telsaria.ampjpb.liquibase.dom.drop

/**
 * Each call builds a new wrapper; two wrappers of one element are distinct objects.
 */
fun com.intellij.liquibase.common.dom.drop.DropAllForeignKeyConstraints.wrap(): com.telsaria.ampjpb.liquibase.dom.drop.DropAllForeignKeyConstraints {
    return JpabDropAllForeignKeyConstraintsWrapper(this)
}
