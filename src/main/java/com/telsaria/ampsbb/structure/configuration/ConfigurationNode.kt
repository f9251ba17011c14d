/*
 * Tree node for a configuration class, built on PsiClassSection with the class as its value. Its
 * children are computed on demand from three project services: dependency nodes, configured bean
 * nodes, and one nested ConfigurationNode per sub-configuration. Each nested node builds its own
 * children the same way when asked.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampsbb.service.ConfigurationService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.telsaria.ampsbb.structure.dependency.DependencyNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class ConfigurationNode(
    project: Project,
    configurationClass: PsiClass,
    settings: ViewSettings
) : PsiClassSection(project, configurationClass, settings), ProfileAwareNode {

    private val beanSearch = BeanSearch.getInstance(project)
    private val beanService = BeanService.getInstance(project)
    private val configurationService = ConfigurationService.getInstance(project)
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val dependencies = beanService.collectDependencies(value).map { DependencyNode(project, it, settings) }
        val beans = configurationService.collectBeans(value).map { ConfiguredBeanNode(project, it, settings) }
        // The sequence is lazy, but the + below walks it, so every sub-configuration node is built
        // as soon as children are requested.
        val subConfigurations = beanSearch.querySubConfigurations(value)
            .asSequence()
            .map { ConfigurationNode(project, it, settings) }

        // Children come back in this order: dependencies, then beans, then sub-configurations.
        return dependencies + beans + subConfigurations
    }

    override fun getPsiElement(): PsiElement? = value
}
