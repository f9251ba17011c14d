/*
 * Holds a changelog property's name, value and dmbs; any may be null.
 */
package com.telsaria.ampjpb.liquibase.writer

data class PropertyModel(
        val name: String?,
        val value: String?,
        val dmbs: String?
)
