package com.telsaria.ampsbb.mongo

/**
 * The title is the text shown for each choice.
 */
enum class ConfigurationType(val title: String) {
    PROPERTIES("Properties only"),
    BEAN("Configuration bean")
}
