/*
 * Builds the language panel as an anonymous SourceLanguageRadioButtonPanel. When shouldBeAdded is
 * false it preselects Java, so callers reading selectedItem still get a language.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.SourceLanguage

/**
 * The language choice of the JPA dialogs: Kotlin or Java, shown where the project supports Kotlin.
 */
class JpaSourceLanguageRadioButtonPanelFactory : SourceLanguageRadioButtonPanelFactory() {

    override fun getRadioButtonPanel(project: Project): SourceLanguageRadioButtonPanel =
        object : SourceLanguageRadioButtonPanel(project) {}.apply {
            // Not shown without Kotlin in the project: the choice is Java then.
            if (!shouldBeAdded()) selectedItem = SourceLanguage.JAVA
        }
}
