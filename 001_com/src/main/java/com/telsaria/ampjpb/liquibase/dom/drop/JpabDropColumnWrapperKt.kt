@file:JvmName("JpabDropColumnWrapperKt")

package com.telsaria.ampjpb.liquibase.dom.drop

/**
 * Builds a fresh wrapper on each call; wrappers are not cached.
 */
fun com.intellij.liquibase.common.dom.drop.DropColumn.wrap(): com.telsaria.ampjpb.liquibase.dom.drop.DropColumn {
    return JpabDropColumnWrapper(this)
}
