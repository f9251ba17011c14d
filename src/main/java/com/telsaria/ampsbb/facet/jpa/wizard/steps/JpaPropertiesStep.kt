/*
 * Wizard step that shows a JPA configuration form and, on commit, copies what the form holds into
 * the wizard's shared model. The view is built once with the step, so the panel and the commit
 * read the same form state.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.telsaria.ampsbb.facet.jpa.wizard.JpaConfigurationView
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension

class JpaPropertiesStep(wizard: BaseJpaConfigurationWizard) : EnableJpaWizardStep(wizard) {

    val module: Module = wizard.module
    val project: Project = wizard.project
    val propertySource: PropertySource? = wizard.propertySource
    /**
     * The second argument is passed as true, and the view gets the wizard's property source and
     * module at construction.
     */
    private val jpaConfigurationView = JpaConfigurationView(project, true, propertySource, module)

    override fun getComponent(): DialogPanel = panel {
        jpaConfigurationView.createGroupComponent(this)
    }.apply {
        preferredSize = Dimension(650, -1)
    }

    override fun _commit(finishChosen: Boolean) {
        wizard.model.propertiesModel = jpaConfigurationView.getJpaModel()
        wizard.model.hibernateModel = jpaConfigurationView.getHibernateModel()
        // Reads the property source back from the view, so the wizard holds whatever source the
        // view ends with.
        wizard.propertySource = jpaConfigurationView.propertySource
        // Calls the parent commit only after the wizard's model and property source are updated.
        super._commit(finishChosen)
    }
}
