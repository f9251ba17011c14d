package com.telsaria.ampjpb.flyway

/**
 * A Java-based Flyway callback to create: its package, class name, callback name, whether it may
 * run inside a transaction, and the events it handles.
 */
data class JavaCallbackModel(
    val packageName: String,
    val className: String,
    val callbackName: String,
    val canHandleInTransaction: Boolean,
    val events: List<FlywayCallbackEvent>
)
