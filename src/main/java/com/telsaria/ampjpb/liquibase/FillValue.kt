package com.telsaria.ampjpb.liquibase

/**
 * A named value that renders into generation output, or null when absent.
 */
interface FillValue {
    /**
     * Id of the value
     */
    val id: String

    fun render(context: LiquibaseGenerationContext): String?
}
