/*
 * Builds the children of the "Spring Security" tree section from three sources in a fixed order.
 * The first is configuration classes found by bean search and accepted by SecurityService. The
 * second is property nodes for the "spring.security." prefix, which also carry models that came
 * from properties. The third is one auto-configured section holding every model read. Models are
 * read per module, but only for modules containing a Spring Boot application. No children are
 * produced while the project is in dumb mode.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.ConfigurationProviderWithModel
import com.telsaria.ampsbb.service.security.SecurityModelsReaderService
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

class SpringSecurityConfigurationSection(
    project: Project,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : HStringSection(project, "Spring Security", SpringIcons.Configurations.securityIcon, settings), ScopedNode {

    private val securityService: SecurityModelsReaderService = SecurityModelsReaderService.getInstance(project)

    /**
     * The bean search service is looked up lazily on first use rather than when the section is
     * built.
     */
    private val beanSearch: BeanSearch by lazy {
        BeanSearch.getInstance(project)
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Bean search and model reading need indexes, so the section stays empty while indexing
        // runs.
        if (DumbService.isDumb(project)) return emptyList()

        val modules = nodeScope.modules
        // Models from all modules in the scope are concatenated. A module without a Spring Boot
        // application adds nothing.
        val configuredSecurity = modules.flatMap { getSecurityModels(it) }
        val searchScope = nodeScope.navigatorGlobalSearchScope

        // distinct drops classes that the configuration query returns more than once, so each
        // becomes a single SecurityClassNode.
        val securityConfigurationBeans = collectSecurityConfigurations(searchScope)
            .distinct()
            .map { SecurityClassNode(project, it, settings) }
            .toList()

        // The result keeps this order: class nodes first, then property nodes, then the
        // auto-configured section last.
        return securityConfigurationBeans +
                createPropertiesNodes(configuredSecurity) +
                autoConfiguredSecuritySection(configuredSecurity)
    }

    private fun collectSecurityConfigurations(searchScope: GlobalSearchScope): Sequence<PsiClass> {
        return beanSearch
            .queryConfigurations(searchScope)
            .filter { isSecurityConfiguration(it) }
    }

    /**
     * Every property node made for the prefix gets the same set of extra children, one node per
     * model whose source is PROPERTIES, compared by identity. The "as?" cast means that a children
     * collection which is not a MutableList receives nothing.
     */
    private fun createPropertiesNodes(configuredSecurity: List<ConfigurationProviderWithModel>): List<AbstractTreeNode<*>> {
        return ConfigurationPropertiesNode.createForPrefix(
            project,
            nodeScope,
            prefix = "spring.security.",
            viewSettings = settings
        ).onEach {
            // Configurations defined through properties are shown under the properties nodes
            (it.children as? MutableList)?.addAll(securityConfigurations(configuredSecurity.filter { it.model.source === SecurityModelSource.PROPERTIES }))
        }
    }

    /**
     * The auto-configured section receives the whole model list, including models whose source is
     * PROPERTIES.
     */
    private fun autoConfiguredSecuritySection(configuredSecurity: List<ConfigurationProviderWithModel>): List<AutoconfiguredSecuritySection> =
        listOf(AutoconfiguredSecuritySection(project, nodeScope, configuredSecurity))

    private fun getSecurityModels(module: Module): List<ConfigurationProviderWithModel> {
        val moduleScope = module.moduleScope
        // A module with no Spring Boot application in its own scope is skipped before any models
        // are read.
        if (beanSearch.querySpringBootApplications(moduleScope).none()) return emptyList()

        return securityService.readSecurityModels(module, null, ConfigurationPresentation.Scope.TOOL_WINDOW)
    }

    /**
     * Duplicate models are removed by equality. Each node is given a null PsiClass, so
     * SecurityConfigurationNode shows the module name as its location.
     */
    private fun securityConfigurations(configurations: List<ConfigurationProviderWithModel>): List<AbstractTreeNode<*>> {
        return configurations
            .distinct()
            .map {
                SecurityConfigurationNode(project, it.module, null, it.provider, it.model)
            }
    }

    private fun isSecurityConfiguration(psiClass: PsiClass): Boolean {
        // The check is delegated to the project-level SecurityService.
        return psiClass.project.service<SecurityService>().isSecurityConfiguration(psiClass)
    }
}
