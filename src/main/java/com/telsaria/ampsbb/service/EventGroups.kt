/*
 * Holds constant event group names so that every piece of code referring to a group uses the same
 * string.
 */
package com.telsaria.ampsbb.service

object EventGroups {
    const val PROJECT_EVENTS = "Project Events"
    const val APPLICATION_CONTEXT_EVENTS = "Application Context Events"
    const val DATA_EVENTS = "Data Events"
    const val SECURITY_EVENTS = "Security Events"
    const val KAFKA_EVENTS = "Kafka Events"
    const val WEB_EVENTS = "Web Events"
    const val OTHER_EVENTS = "Other Events"
}
