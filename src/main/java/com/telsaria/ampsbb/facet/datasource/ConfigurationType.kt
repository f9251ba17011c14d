package com.telsaria.ampsbb.facet.datasource

/**
 * Ways a datasource can be configured, each with a display title.
 */
enum class ConfigurationType(val title: String) {
    PROPERTIES("Properties only"),
    BEAN("Configuration bean")
}
