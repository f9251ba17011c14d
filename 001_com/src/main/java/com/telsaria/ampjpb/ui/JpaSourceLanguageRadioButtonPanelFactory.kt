package com.telsaria.ampjpb.ui

import com.intellij.openapi.project.Project

/**
 * The language choice of the JPA dialogs: Kotlin or Java, shown where the project supports Kotlin.
 */
class JpaSourceLanguageRadioButtonPanelFactory : SourceLanguageRadioButtonPanelFactory() {

    override fun getRadioButtonPanel(project: Project): SourceLanguageRadioButtonPanel =
        object : SourceLanguageRadioButtonPanel(project) {}
}
