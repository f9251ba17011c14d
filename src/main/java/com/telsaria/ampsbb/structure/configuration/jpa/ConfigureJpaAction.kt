/*
 * Runs the JPA properties wizard for a module picked from the action event. After confirmation, it
 * applies the properties, Hibernate and additional-library configurers to that module in that
 * order.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.jpa.configurer.AdditionalLibraryConfigurer
import com.telsaria.ampsbb.facet.jpa.configurer.JpaPropertiesConfigurer
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernateConfigurer
import com.telsaria.ampsbb.facet.jpa.wizard.JpaPropertiesWizard
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent

class ConfigureJpaAction : BaseConfigureAction() {

    override fun isSupportedNode(node: AbstractTreeNode<*>) = node is SpringDataJpaConfigurationSection

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { mainModule ->
            val hModule = HModule.of(mainModule)
            val wizard = JpaPropertiesWizard(mainModule)

            // The model reference is taken before the dialog opens and read after it closes. The
            // configurers therefore see whatever state it holds at that point.
            val model = wizard.model
            if (wizard.showAndGet()) {
                // The property source is read only once the wizard is confirmed. It is shared by
                // the properties and Hibernate configurers.
                val propertySource = wizard.propertySource

                // The properties and Hibernate steps are skipped when their model is null. The
                // additional-library step runs on every confirmation, even if the list is empty.
                model.propertiesModel?.let { JpaPropertiesConfigurer(it, hModule, propertySource = propertySource).configure() }
                model.hibernateModel?.let { HibernateConfigurer(it, hModule, propertySource).configure() }
                AdditionalLibraryConfigurer(model.additionalLibraries, hModule).configure()
            }
        }
    }
}
