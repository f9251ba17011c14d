/*
 * Holds category titles resolved from DeploymentBundle when the object is first used, plus one
 * list that fixes their order.
 */
package com.telsaria.ampdepl

object ServiceCategories {
    val APPLICATION = DeploymentBundle.message("categories.application")
    val DATA_STORAGE = DeploymentBundle.message("categories.dataStorage")
    val MESSAGE_BROKER = DeploymentBundle.message("categories.messageBrokers")
    val SECURITY = DeploymentBundle.message("categories.security")
    val OBSERVABILITY = DeploymentBundle.message("categories.monitoring")
    val INFRASTRUCTURE = DeploymentBundle.message("categories.infrastructure")
    val TOOLS = DeploymentBundle.message("categories.tools")

    /**
     * Holds resolved titles, not ids, so anything matched against it must compare by title.
     */
    val CATEGORIES_ORDER = listOf(
        APPLICATION,
        DATA_STORAGE,
        MESSAGE_BROKER,
        SECURITY,
        OBSERVABILITY,
        INFRASTRUCTURE,
        TOOLS
    )
}
