/*
 * Supplies the Spring Cloud Config client starter: its label, icon, category, presence test,
 * dialogs, inspector rules, palette entry and navigator section. The new and edit dialogs both
 * open CloudClientStarterDialog; only the edit path seeds it with values from
 * CloudClientModelReader. Inspector key checks first defer to a config server starter built on the
 * spot. The navigator section searches the node scope for property files tied to the client and
 * turns each file into one ConfigurationPropertiesNode.
 */
package com.telsaria.ampsbb.cloud.client

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.cloud.CloudCandidateDependencies
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigServerSpringStarter
import com.telsaria.ampsbb.configuration.NewSpringStartersGroupAction
import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.configuration.SpringStarterConfiguration
import com.telsaria.ampsbb.configuration.SpringStarterItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.properties.util.findFirstPropertyWithPrefix
import com.telsaria.ampsbb.properties.util.findPropertySourcesWithPrefix
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

/**
 * Holds only the project, so every property file it works on is passed in per call.
 */
class CloudClientSpringStarter(
        override val project: Project
) : SpringStarter {

    override val name = SpringCloudBundle.message("cloud.config")

    override val icon = SpringIcons.Configurations.springBootModuleIcon

    override val category = "Cloud"

    /**
     * The qualified super call takes the ordering that SpringStarter itself supplies.
     */
    override fun getOrder(): Int = super<SpringStarter>.getOrder()

    /**
     * Created once per starter; as an inner class it reaches this starter's name, icon and project
     * when building tree nodes.
     */
    override val springConfiguration: SpringConfiguration = CloudConfigClientConfiguration()

    override fun getActions(): List<NewSpringStartersGroupAction.AddSpringStarterAction> {
        return super<SpringStarter>.getActions()
    }

    /**
     * The starter counts as present only when the config client dependency is declared on the
     * module.
     */
    override fun presents(module: Module): Boolean = module.hasDependency(CloudCandidateDependencies.configClient)

    override fun showNewConfigurationDialog(module: Module, propertySource: PropertySource?) {
        // Only this dialog passes isNewConfiguration = true; the edit dialog below leaves that
        // argument at the dialog's own default.
        CloudClientStarterDialog(
                springStarter = this,
                initialModel = CloudConfigureModel(),
                module = module,
                propertySource = propertySource,
                isNewConfiguration = true
        ).show()
    }

    /**
     * Edit starts from values read out of the property source, while a new configuration starts
     * from an empty model.
     */
    override fun showEditConfigurationDialog(module: Module, propertySource: PropertySource?) {
        CloudClientStarterDialog(
                springStarter = this,
                initialModel = CloudClientModelReader.readModel(propertySource),
                module = module,
                propertySource = propertySource
        ).show()
    }

    /**
     * Keys claimed by the config server starter are excluded first, so server properties under
     * spring.cloud.config are never shown in the client inspector.
     */
    override fun isAvailableInspectorProperty(propertyKey: String): Boolean {
        // A new server starter is built on each call. For example, "spring.config.import" passes
        // through the "spring.config" test and "spring.cloud.config.label" through the PREFIX
        // test, unless the server starter claims the key first.
        return !CloudConfigServerSpringStarter(project).isAvailableInspectorProperty(propertyKey)
                && (propertyKey.startsWith("spring.config") || propertyKey.startsWith(PREFIX))
    }

    override fun buildInspectorModel(selectedPropertyKey: String, propertySource: PropertySource): SpringInspectorModel {
        // The selected key is not used, so every key in the file gets the same model built from
        // the whole property source.
        return SpringCloudConfigInspectorModel(propertySource)
    }

    companion object {
        /**
         * The same prefix serves as the configuration's base prefix and the inspector filter; the
         * navigator adds a dot to it before searching.
         */
        const val PREFIX = "spring.cloud.config"
    }

    override fun getPropertiesPaletteItems(session: PaletteModelResolveSession): List<Item> {
        // A single palette item is offered, grouped under the CLOUD kind with the cloud icon.
        return listOf(SpringStarterItem(this, SpringStarterItem.CLOUD, CloudIcons.cloud))
    }

    inner class CloudConfigClientConfiguration : SpringStarterConfiguration(this@CloudClientSpringStarter, PREFIX) {

        /**
         * A fresh section node is built on each call, taking the starter's name and icon and this
         * configuration's base prefix.
         */
        override fun createNode(settings: ViewSettings, nodeScope: NodeScope): AbstractTreeNode<*> = CloudConfigClientNavigatorSection(
                project = project,
                name = springStarter.name,
                myIcon = springStarter.icon,
                viewSettings = settings,
                basePrefix = basePrefix,
                nodeScope = nodeScope,
        )
    }

    /**
     * Forwards every argument unchanged to the base section; only how the children are found
     * differs.
     */
    inner class CloudConfigClientNavigatorSection(
            project: Project,
            name: String,
            myIcon: Icon?,
            viewSettings: ViewSettings,
            basePrefix: String,
            nodeScope: NodeScope,
    ) : SpringStarterConfiguration.StarterNavigatorSectionBase(project, name, myIcon, viewSettings, basePrefix, nodeScope) {


        /**
         * The spring.cloud.config sequence comes first, so a file found by both searches keeps
         * that prefix. distinctBy keeps one entry per source file, and all entries whose source
         * has no file share the key null, so only the first of them survives. Properties with no
         * PSI containing file are dropped.
         */
        override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // The trailing dot keeps keys such as spring.cloud.configX from matching the prefix.
            val springConfigCloudPrefix = PREFIX + "."
            // No trailing dot here, because the match on this key is narrowed afterwards by
            // checking its value for "configserver:".
            val springConfigImportPrefix = "spring.config.import"
            // Both searches and both first-property lookups use this one filtering instance.
            val filtering = WithoutFiltering.INSTANCE

            // Files are found in two ways: those with any spring.cloud.config property, and those
            // whose spring.config.import mentions configserver:, since a client may be configured
            // through the import alone.
            return sequenceOf(
                    nodeScope.findPropertySourcesWithPrefix(springConfigCloudPrefix, filtering, true).asSequence()
                            .mapNotNull { it.findFirstPropertyWithPrefix(springConfigCloudPrefix, filtering) }
                            .map { springConfigCloudPrefix to it },

                    nodeScope.findPropertySourcesWithPrefix(springConfigImportPrefix, filtering, true).asSequence()
                            .mapNotNull { it.findFirstPropertyWithPrefix(springConfigImportPrefix, filtering) }
                            .filter { it.value.contains("configserver:") }
                            .map { springConfigImportPrefix to it },
            ).flatten()
                    .distinctBy { it.second.source?.file }
                    .mapNotNull { (prefix, firstProperty) ->
                        firstProperty.psiElement?.containingFile?.let { propertyFile ->
                            ConfigurationPropertiesNode(
                                    project = project,
                                    file = propertyFile,
                                    prefix = prefix,
                                    settings = settings,
                            )
                        }
                    }
                    .toList()
        }
    }
}
