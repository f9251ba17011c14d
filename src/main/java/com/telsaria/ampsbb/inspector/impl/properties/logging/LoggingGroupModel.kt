/*
 * Plain data holder for a logging group, with no backing property.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

data class LoggingGroupModel(
        override var name: String,
        override var level: LoggingLevel,
        override var loggers: List<String>
) : LoggingGroup
