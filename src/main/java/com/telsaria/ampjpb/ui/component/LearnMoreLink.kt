/*
 * Builds a "learn more" link that opens a resizable, movable popup of documentation text read from
 * an observable property. The text-only constructor wraps a fixed string in a new property. The
 * popup is built each time the link is clicked, and its viewer is disposed when the popup is
 * cancelled.
 */
package com.telsaria.ampjpb.ui.component

import com.telsaria.ampintellij.util.deprecated.AmplicodeDocumentationPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.DropDownLink

class LearnMoreLink(project: Project, property: ObservableProperty<String>, popupConfigurator: (ComponentPopupBuilder) -> Unit = {})
    : DropDownLink<String>(EntityResourceBundle.message("EntityPropertiesPanel.learnMore"), { link ->
        val documentationViewer = AmplicodeDocumentationPanel.create(project)
        // Sets the current value before subscribing, so the viewer is not blank until the first
        // change.
        documentationViewer.setText(property.get(), null, null)
        property.afterChange { documentationViewer.setText(it, null, null) }
        val popupBuilder = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(documentationViewer, documentationViewer)
                            .setProject(project)
                            .setResizable(true)
                            .setMovable(true)
                            .setRequestFocus(true)
                            .setCancelCallback { Disposer.dispose(documentationViewer); true }

        // Runs after the defaults, so the caller can override them, and before createPopup, so
        // those settings are part of the built popup.
        popupConfigurator(popupBuilder)
        val popup = popupBuilder.createPopup()
        documentationViewer.setHint(popup)
        documentationViewer.clearHistory()
        popup
    }) {

    constructor(project: Project, text: String, popupConfigurator: (ComponentPopupBuilder) -> Unit = {})
            : this(project, PropertyGraph().property(text), popupConfigurator)

    init {
        // Clears the icon the superclass sets, so only the link text shows.
        icon = null
    }
}
