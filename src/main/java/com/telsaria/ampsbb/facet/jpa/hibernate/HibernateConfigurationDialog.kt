/*
 * Wraps HibernateConfigurationPanel in a titled dialog; callers show it, then call getModel to
 * read the user's current choices from the panel.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project

import javax.swing.JComponent

class HibernateConfigurationDialog(
    project: Project,
    propertySource: PropertySource
) : HDialogWrapper(project) {

    /**
     * Kotlin runs property initializers in declaration order, so the panel already exists when the
     * init block calls init().
     */
    private val hibernateConfigurationPanel = HibernateConfigurationPanel(project, propertySource)

    init {
        init()
        title = "Hibernate Configuration"
    }

    fun getModel() = hibernateConfigurationPanel.getModel()

    override fun createCenterPanel(): JComponent {
        return hibernateConfigurationPanel
    }

}
