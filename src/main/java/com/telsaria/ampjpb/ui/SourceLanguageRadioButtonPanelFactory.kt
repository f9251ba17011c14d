/*
 * An abstract per-project service supplies the language radio-button panel; the companion looks up
 * the registered implementation for a project and asks it for a panel built for that same project.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.project.Project

abstract class SourceLanguageRadioButtonPanelFactory {

    abstract fun getRadioButtonPanel(project: Project): SourceLanguageRadioButtonPanel

    companion object {
        fun getService(project: Project): SourceLanguageRadioButtonPanelFactory {
            return project.getService(SourceLanguageRadioButtonPanelFactory::class.java)
        }

        fun getRadioButtonPanel(project: Project): SourceLanguageRadioButtonPanel {
            return getService(project).getRadioButtonPanel(project)
        }
    }
}
