/*
 * Builds the settings component for a security provider: the subclass's DialogPanel sits in a
 * border layout, optionally above a list of dependencies that will be added, and the whole is
 * wrapped in a scroll pane with no horizontal scrollbar. The scroll pane is built lazily on the
 * first createComponent call, so later calls return the same instance and panel() and the
 * dependency check run only once.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants

abstract class SecurityProviderConfigurableWithLibraries<T : SecurityModel>(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: (T.() -> Unit)? = null
) : SimpleSecurityProviderConfigurable<T>(context, presentation, initModel) {

    /**
     * Final, so every subclass returns the one lazily built scroll pane; subclasses supply their
     * content through panel() instead.
     */
    final override fun createComponent(): JComponent {
        return panel
    }

    abstract fun panel(): DialogPanel

    /**
     * Read only when the lazy pane is first built, so an override must already hold its value by
     * the first createComponent call; the minimum height is fixed at 600.
     */
    open val panelMinimumWidth = 500

    private val panel: JScrollPane by lazy {
        BorderLayoutPanel()
            .apply {
                addToCenter(panel())
                // The dependency list is added only when dependenciesToolbar returns non-null.
                dependenciesToolbar()?.also { addToBottom(it) }
            }
            .let {
                ScrollPaneFactory.createScrollPane(it, true).apply {
                    horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                    minimumSize = Dimension(panelMinimumWidth, 600)
                }
            }
    }

    // Lists the provider's dependencies that no production module has resolved yet
    private fun dependenciesToolbar(): Component? {
        // Production modules with no build-system module are dropped by mapNotNull.
        val buildSystems = ModuleProvider.getInstance(context.project).getProductionModules()
            .mapNotNull { BuildSystemModuleProvider.getBuildSystemModule(it) }

        // A null provider gives an empty list and so no toolbar; a dependency counts as new only
        // when no module has it resolved, so with no production modules every dependency is
        // listed.
        val newDependencies = context.provider?.dependencies()
            ?.filter { dep -> buildSystems.none { it.hasResolvedDependency(dep) } }
            ?: emptyList()

        if (newDependencies.isNotEmpty()) {
            return panel {
                titledSeparator("Following dependencies will be added to the project:")
                row {
                    icon(AllIcons.Nodes.PpLib)
                    label(
                        newDependencies.joinToString("<br>", prefix = "<html>", postfix = "</html>") {
                            val groupId = it.groupId
                            val artifactId = it.artifactId
                            "$groupId:$artifactId" +
                                    if (it.version != null) ":${it.version}" else ""
                        }
                    )
                }
            }
        }

        return null
    }
}
