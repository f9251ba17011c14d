/*
 * Builds a tree section whose children are the classes that WebMvcConfigurer finds, followed by
 * configuration property nodes for the "server." prefix. The configurer lookup resolves against
 * sources with libraries but reports only classes from the node scope's own sources.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.structure.util.sourcesScope
import com.telsaria.ampsbb.structure.util.sourcesWithLibsScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class WebConfigurationSection(project: Project, settings: ViewSettings, override val nodeScope: NodeScope) : NavigatorSectionBase(project, SpringBundle.message("spring.web"), SpringIcons.Configurations.webIcon,
    settings) {
    /**
     * Looked up on first use only.
     */
    val beanSearch: BeanSearch by lazy { BeanSearch.getInstance(project) }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Configurer class nodes come first and property nodes follow.
        return collectWebMvcConfigurers() + collectProperties()
    }

    /**
     * Matches whole package segments: with the list ["com.app"], "com.app.web" matches but
     * "com.apps" does not. A null package is interpolated as "null".
     */
    infix fun List<String>.has(packageName: String?): Boolean {
        return any { "${packageName}.".startsWith("${it}.") }
    }

    private fun collectProperties(): List<ConfigurationPropertiesNode> {
        return ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "server.", settings)
    }

    private fun collectWebMvcConfigurers(): List<AbstractTreeNode<*>> {
        val webMvcConfigurer = WebMvcConfigurer(project, nodeScope.sourcesWithLibsScope)
        return webMvcConfigurer.findConfigurations(nodeScope.sourcesScope).map { ClassTreeNode(project, it, settings) }.toList()
    }


}
