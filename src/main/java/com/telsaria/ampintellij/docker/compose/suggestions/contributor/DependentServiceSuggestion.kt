/*
 * Defines an IntelliJ extension point whose entries, read from plugin XML, pair a required "key"
 * attribute with a required "suggestedKey" attribute.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute

class DependentServiceSuggestion {

    @Attribute("key")
    @RequiredElement
    var forImage = ""

    @Attribute("suggestedKey")
    @RequiredElement
    var suggestedImageKey = ""

    companion object {
        /**
         * Extensions are registered and looked up under this fully qualified name.
         */
        val EP_NAME = ExtensionPointName<DependentServiceSuggestion>("com.telsaria.ampintellij.docker.compose.dependentServiceSuggestion")
    }

}
