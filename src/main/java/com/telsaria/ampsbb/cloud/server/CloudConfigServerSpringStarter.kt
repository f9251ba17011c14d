/*
 * Ties the config-server starter into the Spring tooling. It decides whether a module shows the
 * starter, opens a dialog seeded either with an empty model or with one read back from existing
 * properties, and applies the result only when the dialog is confirmed. Inspector models and
 * palette items are delegated to the registered CloudConfigProvider instances, but only when the
 * file's build-system module has the config-server dependency resolved. The structure view gets a
 * section holding one storage node per config model found in each property source, and each node
 * navigates to its provider's first prefixed property or to the active-profiles entry that names
 * it.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.cloud.CloudCandidateDependencies
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.dialog.CloudConfigServerDialog
import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.configuration.SpringStarterConfiguration
import com.telsaria.ampsbb.configuration.SpringStarterItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.properties.util.getPropertySources
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

internal class CloudConfigServerSpringStarter(override val project: Project) : SpringStarter {

	/**
	 * Project service used both by the edit dialog and by the navigator section, so both work from
	 * the same model parsed from a property source.
	 */
	private val modelReader = project.service<CloudConfigServerModelReader>()
	override val name = SpringCloudBundle.message("cloud.config.server")
	override val icon = SpringIcons.Configurations.springBootModuleIcon
	override val springConfiguration: SpringConfiguration = CloudConfigServerConfiguration()
	override val category = "Cloud"

	/**
	 * Unlike hasConfigStarterDependency below, this checks the module through hasDependency rather
	 * than the build-system module's resolved dependencies.
	 */
	override fun presents(module: Module) = module.hasDependency(CloudCandidateDependencies.configServer)

	override fun showNewConfigurationDialog(module: Module, propertySource: PropertySource?) {
		// A fresh model opens the dialog with defaults; showEditConfigurationDialog instead seeds
		// it from existing properties.
		val initialModel = CloudConfigServerModel()
		configure(propertySource, initialModel, module)
	}

	private fun configure(
		propertySource: PropertySource?,
		initialModel: CloudConfigServerModel,
		module: Module
	) {
		val context = CloudConfigContext(module, propertySource)
		val wizard = CloudConfigServerDialog(context, initialModel)
		// Nothing is written unless the user confirms, and the configurer receives the dialog's
		// edited model rather than initialModel.
		if (wizard.showAndGet()) CloudConfigServerConfigurer(context, wizard.model).configure(true)
	}

	override fun showEditConfigurationDialog(module: Module, propertySource: PropertySource?) {
		// Reads the current configuration back from the property source so the same dialog edits
		// it in place.
		val model = modelReader.readCloudConfigureModel(module, propertySource)
		configure(propertySource, model, module)
	}

	override fun isAvailableInspectorProperty(propertyKey: String): Boolean {
		// spring.profiles.active is also accepted because a provider can be switched on by its
		// profile name, as getCloudConfigProviderProfile checks.
		return propertyKey.startsWith(PREFIX) || propertyKey == "spring.profiles.active"
	}

	override fun buildInspectorModel(selectedPropertyKey: String, propertySource: PropertySource): SpringInspectorModel? {
		// Without the resolved dependency no inspector is offered; a missing file or module
		// instead falls back to the generic model.
		if (!hasConfigStarterDependency(propertySource.file)) return null
		val file = propertySource.file ?: return CloudConfigServerInspectorModel(propertySource)
		val module = file.module ?: return CloudConfigServerInspectorModel(propertySource)
		val context = CloudConfigContext(module, propertySource)
		val providers = CloudConfigProvider.providers(project)
		var model: SpringInspectorModel? = null
		// The first provider that returns a non-null model wins, so provider order decides which
		// one handles a key that several could claim.
		for (provider in providers) {
			model = provider.buildInspectorModel(selectedPropertyKey, context)
			if (model != null) {
				break
			}
		}
		return model ?: CloudConfigServerInspectorModel(propertySource)
	}

	/**
	 * The starter item is always listed; provider items are appended only when the dependency
	 * resolves for the session's file.
	 */
	override fun getPropertiesPaletteItems(session: PaletteModelResolveSession): List<Item> =
		listOf(SpringStarterItem(this, SpringStarterItem.CLOUD, CloudIcons.cloud)) + when {
			hasConfigStarterDependency(session.psiFile) ->
				CloudConfigProvider
					.providers(project)
					.flatMap { it.getPaletteItems(session) }

			else ->
				emptyList()
		}

	/**
	 * A null file, or a file with no build-system module, counts as having no dependency.
	 */
	private fun hasConfigStarterDependency(psiFile: PsiFile?) =
		psiFile
			?.let(BuildSystemModuleProvider::getBuildSystemModule)
			?.hasResolvedDependency(CloudCandidateDependencies.configServer)
			?: false

	inner class CloudConfigServerConfiguration
		: SpringStarterConfiguration(this@CloudConfigServerSpringStarter, PREFIX) {

		// The section receives the starter's PREFIX through basePrefix from the enclosing
		// configuration.
		override fun createNode(settings: ViewSettings, nodeScope: NodeScope): AbstractTreeNode<*> = CloudConfigServerNavigatorSection(
			project, springStarter.name, springStarter.icon, settings, basePrefix, nodeScope
		)

	}

	inner class CloudConfigServerNavigatorSection(
		project: Project,
		name: String,
		myIcon: Icon?,
		viewSettings: ViewSettings,
		basePrefix: String,
		nodeScope: NodeScope
	) : SpringStarterConfiguration.StarterNavigatorSectionBase(project, name, myIcon, viewSettings, basePrefix, nodeScope) {

		/**
		 * Every property source with both a file and a module contributes one node per config
		 * model; models whose class has no registered provider are dropped by mapNotNull.
		 */
		override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> =
			nodeScope.getPropertySources(true)
				.flatMap { propertySource ->
					val module = propertySource.file?.module
					when {
						propertySource.file != null && module != null ->
							modelReader
								.readCloudConfigureModel(module, propertySource)
								.configModels
								.mapNotNull {
									CloudConfigProvider
										.provider(project, it.javaClass)
										?.let { provider -> CloudConfigStorageNode(propertySource, module, it, provider) }
								}
						else ->
							emptyList()
					}
				}


	}

	/**
	 * Leaf node for one provider in one module; its section key joins provider name and module
	 * name, so name "n" in module "m" gives "n.m".
	 */
	class CloudConfigStorageNode(
		val propertySource: PropertySource,
		val module: Module,
		val model: CloudConfigServerModel.ConfigModel,
		val provider: CloudConfigProvider<*>
	) : HSection<Any>(module.project, "${provider.presentation.name}.${module.name}"), ActionFilterHolder.AlwaysDeny {

		/**
		 * A storage entry has no children of its own.
		 */
		override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList<AbstractTreeNode<*>>()

		override fun update(presentation: PresentationData) {
			// Disabled models stay listed but are greyed and suffixed instead of hidden.
			if (model.isEnabled) {
				presentation.addText(provider.presentation.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
			} else {
				presentation.addText(provider.presentation.name, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
				presentation.addText(" (disabled)", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
			}
			presentation.setLocationString(module.name)
			presentation.setIcon(provider.presentation.icon)
		}

		/**
		 * navigate repeats this lookup instead of caching it, so the result reflects the
		 * properties at call time.
		 */
		override fun canNavigate() = findSpringProperty() != null

		override fun navigate(requestFocus: Boolean) {
			val property = findSpringProperty()
			if (property != null) {
				PsiNavigateUtil.navigate(property.psiElement)
			}
		}

		// Falls back to the active-profiles entry when no provider-prefixed property exists
		private fun findSpringProperty(): SpringProperty? =
			propertySource.properties.find {
				// Matching is by prefix, so the first property in source order under the
				// provider's prefix becomes the target.
				it.key.startsWith(provider.presentation.prefix)
			}
				?: propertySource.properties.find(::getCloudConfigProviderProfile)

		private fun getCloudConfigProviderProfile(property: SpringProperty): Boolean {
			if (property.key == "spring.profiles.active") {
				// Entries are compared exactly after splitting on commas: value "a,b" with profile
				// name "b" matches, value "ab" does not.
				if (property.value.split(",").contains(provider.presentation.profileName)) {
					return true
				}
			}
			return false
		}

		/**
		 * As a leaf the node has nothing to expand, so double-click is not used for expansion.
		 */
		override fun expandOnDoubleClick() = false

		/**
		 * Adds all four fields to super's equality; hashCode stays super's, which stays consistent
		 * because nodes equal here are also equal under super.
		 */
		override fun equals(other: Any?): Boolean {
			if (!super.equals(other)) return false
			if (other !is CloudConfigStorageNode) return false
			if (propertySource != other.propertySource) return false
			if (module != other.module) return false
			if (model != other.model) return false
			if (provider != other.provider) return false
			return true
		}

		override fun hashCode() = super.hashCode()

	}

	companion object {
		/**
		 * Root of the config-server keys, used for inspector availability and as the navigator
		 * section's base prefix.
		 */
		const val PREFIX = "spring.cloud.config.server"
	}

}
