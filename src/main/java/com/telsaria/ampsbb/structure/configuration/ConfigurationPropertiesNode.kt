/*
 * Builds tree nodes for configuration files that hold properties, optionally narrowed to a key
 * prefix. The companion functions find property sources, either project-wide or within a
 * NodeScope. They take the first property with the prefix from each source and wrap that
 * property's containing file in a node. Navigating a prefixed node lets the user pick one of the
 * file's property sources near the selected tool-window node, then jumps to that source's first
 * prefixed property. searchPropertiesByKey instead indexes exact key matches across production
 * modules by profile.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.LightWeightSection
import com.telsaria.ampsbb.properties.util.findFirstPropertyWithPrefix
import com.telsaria.ampsbb.properties.util.findPropertySourcesContainingPropertyWithPrefix
import com.telsaria.ampsbb.properties.util.findPropertySourcesWithPrefix
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.PresentationDataConfigurer
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.ui.toolwindow.SpringToolWindowManager
import com.telsaria.ampsbb.ui.toolwindow.selectedNodeRelativePoint
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.PsiNavigateUtil

/**
 * A leaf node whose identity adds the prefix to HSection's equality, so nodes for the same file
 * with different prefixes are distinct.
 */
open class ConfigurationPropertiesNode(
    project: Project,
    val file: PsiFile,
    val prefix: String? = null,
    settings: ViewSettings
) : HSection<PsiFile>(project, file, settings), ProfileAwareNode, LightWeightSection {

    /**
     * Always empty, so the node never expands.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = mutableListOf()

    override fun update(presentation: PresentationData) {
        presentation.addText(file.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.setIcon(file.getIcon(0))
        PresentationDataConfigurer.configureLocationString(presentation, settings, file)
    }

    override fun canNavigate() = true

    override fun navigate(requestFocus: Boolean) {
        // With no prefix there is no property to choose between, so navigation opens the file
        // itself.
        if (prefix == null) {
            PsiNavigateUtil.navigate(file)
        } else {
            // Maps each source in the file to its first key starting with the prefix. For example,
            // prefix "server." maps a source to "server.port" if that key comes first. Sources
            // with no match are dropped, so the later !! cannot fail.
            val source2prop = PropertySource.create(file)
                    .associateWith { it.properties.firstOrNull { it.key.startsWith(prefix) } }
                    .filterValues { it != null }
                    .mapValues { it.value!! }

            val point = SpringToolWindowManager.getInstance(project).selectedNodeRelativePoint

            // The callback gets the chosen source, and a property without a PSI element falls back
            // to the file.
            PropertySourceSelector.selectPropertySource(source2prop.keys.toList(), project, point) {
                PsiNavigateUtil.navigate(source2prop[it]?.psiElement ?: file)
            }
        }
    }

    override fun getPsiElement(): PsiElement? = value

    /**
     * Compares prefixes with ==, so two null prefixes are equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && other is ConfigurationPropertiesNode && other.prefix == prefix
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixes the prefix into the base hash to stay consistent with equals, and a null prefix
        // adds 0.
        result = 31 * result + (prefix?.hashCode() ?: 0)
        return result
    }

    companion object {

        fun searchByPrefix(project: Project, prefix: String, viewSettings: ViewSettings): List<ConfigurationPropertiesNode> {
            return searchPropertyElementsByPrefix(project, prefix, WithoutFiltering.INSTANCE)
                    .map {
                        ConfigurationPropertiesNode(project, it.containingFile, prefix, viewSettings)
                    }
        }

        fun createForPrefix(project: Project, nodeScope: NodeScope, prefix: String, viewSettings: ViewSettings): List<ConfigurationPropertiesNode> {
            // Sources without a prefixed property, or whose property has no PSI element, yield no
            // node.
            return nodeScope.findPropertySourcesWithPrefix(prefix, WithoutFiltering.INSTANCE, true)
                    .mapNotNull { propertySource -> propertySource.findFirstPropertyWithPrefix(prefix, WithoutFiltering.INSTANCE) }
                    .mapNotNull { property -> property.psiElement }
                    .map { ConfigurationPropertiesNode(project, it.containingFile, prefix, viewSettings) }
        }

        fun searchPropertyElementsByPrefix(project: Project, prefix: String, filtrationSettings: FiltrationSettings): List<PsiElement> {
            return project.findPropertySourcesContainingPropertyWithPrefix(prefix, filtrationSettings, true)
                    .mapNotNull { propertySource -> propertySource.findFirstPropertyWithPrefix(prefix, filtrationSettings) }
                    .mapNotNull { property -> property.psiElement }
        }

        /**
         * Matches keys equal to prefix, not starting with it. The map is keyed by profile, with an
         * empty string for no profile. If two matches share a profile, associateBy keeps the later
         * one.
         */
        fun searchPropertiesByKey(project: Project, prefix: String, filtrationSettings: FiltrationSettings = WithoutFiltering.INSTANCE): Map<String, SpringProperty> {
            val profileService = ProfileService.getInstance(project)

            // Gathers sources from every production module in module order, which decides which
            // duplicate wins.
            val sources = ModuleProvider.getInstance(project).productionModules.flatMap { module ->
                PropertiesManager.getInstance(project).loadPropertySources(module, false)
            }

            // Properties without a PSI element are rejected before the filter runs, so the !! in
            // associateBy cannot fail.
            return sources.flatMap { it.properties }
                    .filter { property -> property.psiElement?.let { property.key == prefix && filtrationSettings.invoke(it) } ?: false }
                    .associateBy { profileService.getProfile(it.psiElement!!).orEmpty() }
        }
    }
}
