/*
 * Kinds of place an inlay action is opened from, each with a lowercase name.
 */
package com.telsaria.ampsbb.intention.inlay

enum class EventPlace(val placeName: String) {
    LIQUIBASE("liquibase"),
    FLYWAY("flyway"),
    JPA_ENTITY("jpa_entity"),
    UNKNOWN("unknown")
}
