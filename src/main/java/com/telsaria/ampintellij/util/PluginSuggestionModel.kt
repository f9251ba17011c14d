package com.telsaria.ampintellij.util

/**
 * A plug-in to suggest to the user: its name, its id, and the key under which a dismissal of the
 * suggestion is remembered.
 */
data class PluginSuggestionModel(
    val pluginName: String,
    val pluginId: String,
    val suggestionDismissKey: String
)
