/*
 * Tree section whose children are one ConfigurationPropertiesNode per class that BeanSearch
 * reports for each production module. update uses the section's value as its label.
 * getChildrenImpl re-queries every time it is called.
 */
package com.telsaria.ampsbb.structure.configurationproperties

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ConfigurationPropertiesSection(project: Project,
                                     settings: ViewSettings
) : HSection<String>(project, "Configuration Properties", settings) {

    override fun update(presentation: PresentationData) {
        presentation.setPresentableText(value)
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val moduleManager = ModuleProvider.getInstance(project)
        val beanSearch = BeanSearch.getInstance(project)
        val properties = moduleManager
                .productionModules
                .flatMap {
                    // Each module is searched in its own scope, and duplicates are not removed, so
                    // a class reported by two modules yields two nodes.
                    beanSearch.queryConfigurationProperties(it.moduleScope)
                }
                .sortedBy { it.qualifiedName ?: "" }

        return properties
                .map { ConfigurationPropertiesNode(project, it, settings) }
    }

}
