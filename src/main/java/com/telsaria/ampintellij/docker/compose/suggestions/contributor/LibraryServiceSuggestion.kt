/*
 * Extension bean read from plugin XML: each registration pairs a required "key" attribute, stored
 * as imageKey, with a required "library" attribute.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute

class LibraryServiceSuggestion {
    @Attribute("key")
    @RequiredElement
    var imageKey = ""
    @Attribute("library")
    @RequiredElement
    var library = ""

    companion object {
        /**
         * Handle for fetching the registered instances of this bean.
         */
        val EP_NAME = ExtensionPointName<LibraryServiceSuggestion>("com.telsaria.ampintellij.docker.libraryServiceSuggestion")
    }
}
