/*
 * Provides a tree section whose value is a string and that always renders with a fixed label and
 * icon supplied at construction.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

import javax.swing.Icon

/**
 * The label defaults to the value string, and null settings fall back to the default view
 * settings.
 */
abstract class HStringSection(
        project: Project,
        value: String,
        private val myIcon: Icon?,
        settings: ViewSettings? = ViewSettings.DEFAULT,
        private val presentableText: String = value
) : HSection<String>(project, value, settings ?: ViewSettings.DEFAULT) {

    override fun update(presentation: PresentationData) {
        presentation.presentableText = presentableText
        presentation.setIcon(myIcon)
    }
}
