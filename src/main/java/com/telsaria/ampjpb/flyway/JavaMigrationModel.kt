package com.telsaria.ampjpb.flyway

/**
 * A Java-based Flyway migration to create: its package and class name (the versioned name).
 */
data class JavaMigrationModel(val packageName: String, val className: String)
