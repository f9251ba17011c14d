/*
 * Pairs each depends_on condition string with a readable title, and looks a condition up by its
 * string.
 */
package com.telsaria.ampintellij.docker.compose.model.service

enum class DependsOnCondition(val value: String, val title: String) {

    STARTED("service_started", "Service Started"),

    HEALTHY("service_healthy", "Service Healthy"),

    COMPLETED("service_completed_successfully", "Service Completed Successfully");


    companion object {
        /**
         * The match is exact and case-sensitive, so any unknown string gives null.
         */
        fun fromValue(value: String): DependsOnCondition? = values().find { it.value == value }
    }
}
