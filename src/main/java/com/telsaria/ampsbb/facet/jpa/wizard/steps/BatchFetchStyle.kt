/*
 * Hibernate batch fetch styles, each printing as its lowercase property value.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

enum class BatchFetchStyle(val propertyValue: String) {
    LEGACY("legacy"),
    PADDED("padded"),
    DYNAMIC("dynamic");

    override fun toString() = propertyValue

}
