/*
 * Names the configuration categories and fixes the order their groups take in the popup.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup

object ConfigurationCategory {

    const val SPRING_DATA = "Spring Data"
    const val SECURITY = "Security"
    const val WEB = "Web"
    const val KAFKA = "Kafka"
    const val CLOUD = "Cloud"
    const val MAIL = "Mail"
    const val TEST_CONTAINERS = "Testcontainers"
    const val LIBRARIES = "Libraries"

    /**
     * By default, index times ten is each contributor's sort order, and unlisted categories get
     * -10.
     */
    val ORDER = listOf(SPRING_DATA, SECURITY, WEB, KAFKA, CLOUD, MAIL, TEST_CONTAINERS, LIBRARIES)
}
