package com.telsaria.ampsbb.cloud.server.dialog

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.telsaria.ampsbb.cloud.SpringCloudHelpConstants
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel.ConfigModel
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModelReader
import com.telsaria.ampsbb.cloud.server.providers.git.GitCloudConfigModel
import com.telsaria.ampsbb.cloud.server.wizard.FinalConfigServerStep
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.PropertySourceComboBox
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.FormBuilder

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ItemEvent
import java.awt.event.ItemListener

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Dialog that edits a CloudConfigServerModel in a master/details tree: one fixed general-settings
 * node, then one node per provider config model, with the tree's contents written back into model
 * on commit.
 */
class CloudConfigServerDialog(
        val context: CloudConfigContext,
        var model: CloudConfigServerModel
) : HDialogWrapper(context.module.project), Disposable {
    /**
     * Assigned in createCenterPanel and replaced whenever another property source is picked, so
     * commit and doValidateAll need the center panel to exist first.
     */
    private lateinit var masterDetails: ClientsMasterDetails
    /**
     * Reloads the server model whenever the selected property source changes.
     */
    private val modelReader = project.service<CloudConfigServerModelReader>()
    private val propertySourceComboBox: PropertySourceComboBox

    init {
        // Assigned in this init block before init() is called; createCenterPanel uses it.
        propertySourceComboBox = PropertySourceComboBox(context.module, false)
        init()
        title = SpringCloudBundle.message("spring.cloud.config.server.configuration")
        contentPane.minimumSize = Dimension(750, 600)
    }

    override fun getHelpId() = SpringCloudHelpConstants.Server.cloudConfigServer

    override fun createCenterPanel(): JComponent {
        val formBuilder = FormBuilder.createFormBuilder()

        // The property source picker is shown only when the context has no property source yet;
        // the combo's current selection then decides which model is loaded.
        if (context.propertySource == null) {
            formBuilder.addLabeledComponent(SpringBundle.title("property.source"), propertySourceComboBox)
            // The model is reloaded before ClientsMasterDetails is built, because that builder's
            // initTree and general node read model at construction.
            updateContextAndModel(propertySourceComboBox.getSelectedItemTyped<PropertySource?>())

        }

        masterDetails = ClientsMasterDetails()
        // Holding the master/details component in its own panel lets the listener below swap it
        // without rebuilding the form.
        val masterDetailsPanel = JPanel(BorderLayout())
        masterDetailsPanel.add(masterDetails.createComponent())
        val formPanel = formBuilder.addComponent(masterDetailsPanel).panel

        // Swing also fires DESELECTED for the previous item, so only SELECTED events trigger the
        // reload; unsaved edits in the old tree are discarded.
        propertySourceComboBox.addItemListener(object : ItemListener {
            override fun itemStateChanged(e: ItemEvent) {
                if (e.stateChange == ItemEvent.SELECTED) {
                    // An item that is not a PropertySource is passed as null and loads the model
                    // for no property source.
                    updateContextAndModel(e.item as? PropertySource)
                    masterDetails = ClientsMasterDetails()
                    val component = masterDetails.createComponent()

                    // Removing and adding alone do not relayout a showing container, so revalidate
                    // and repaint follow.
                    masterDetailsPanel.removeAll()
                    masterDetailsPanel.add(component)
                    masterDetailsPanel.revalidate()
                    masterDetailsPanel.repaint()
                }
            }
        }
        )

        return VerticalLayoutPanel().apply {
            add(formPanel)
        }
    }

    /**
     * Writes the shared context and replaces model; anything built from the old model keeps
     * editing that old instance.
     */
    private fun updateContextAndModel(ps: PropertySource?) {
        context.propertySource = ps
        model = modelReader.readCloudConfigureModel(context.module, ps)
    }

    override fun dispose() {
        super.dispose()
    }

    /**
     * The dialog's own commit runs first, then the tree's nodes are written back into
     * model.configModels.
     */
    override fun commit() {
        super.commit()
        masterDetails.commit()
    }

    /**
     * Only provider configurables are validated; the general settings node contributes no
     * ValidationInfo.
     */
    override fun doValidateAll(): MutableList<ValidationInfo> = masterDetails.validateAll().toMutableList()

    inner class ClientsMasterDetails : MasterDetailsComponent() {
        // Built when ClientsMasterDetails is constructed, so its settings step captures whatever
        // model holds at that moment.
        val generalNode = MyNode(GeneralSettingsConfigurable())

        init {
            // The tree gets 30% of the width, and that share is kept when the dialog is resized.
            splitter.apply {
                proportion = 0.3f
                dividerPositionStrategy = Splitter.DividerPositionStrategy.KEEP_PROPORTION
            }
            // initTree is overridden below and fills the tree with the general node and one node
            // per config model.
            reset()
            initTree()
        }

        override fun getDisplayName() = ""

        /**
         * The general node sorts ahead whichever operand it is. Other nodes use natural
         * comparison, so a name ending in 2 precedes one ending in 10.
         */
        override fun getNodeComparator(): java.util.Comparator<MyNode> =
                Comparator { o1, o2 ->
                    if (o1 == o2) 0
                    else if (o1 == generalNode) -1
                    else if (o2 == generalNode) 1
                    else StringUtil.naturalCompare(o1.displayName, o2.displayName)
                }

        // Offers the add menu and a delete action.
        override fun createActions(fromPopup: Boolean): List<AnAction> {
            return listOf(
                    CreateConfigurationGroup(),
                    object : MyDeleteAction() {
                        override fun update(e: AnActionEvent) {
                            super.update(e)
                            // The general node can never be deleted.
                            e.presentation.isEnabled = selectedNode != generalNode
                        }

                        override fun actionPerformed(e: AnActionEvent) {
                            // Deleting removes the model from model.configModels before the node
                            // leaves the tree; a selection that is not a ConfigurationNode does
                            // nothing.
                            val node = selectedNode as? ConfigurationNode
                            node?.configurable?.apply {
                                model.configModels.remove(editableObject)

                                super.actionPerformed(e)
                            }
                        }
                    }
            )
        }

        // Order matters: the general node comes first, then a default Git config if the model has
        // none, then each existing config model.
        override fun initTree() {
            super.initTree()

            myTree.apply {
                cellRenderer = TreeCellRenderer()
                emptyText.text = "No providers configured"
            }

            addGeneralSettingsNode()

            if (model.configModels.isEmpty()) {
                // Expects a provider registered for GitCloudConfigModel.
                val gitProvider = CloudConfigProvider.provider(project, GitCloudConfigModel::class.java)!!
                // The default model goes only into the tree, not into model.configModels; commit
                // later rebuilds that list from the tree, so it is saved then.
                val defaultModel = gitProvider.createDefaultModel(context)
                defaultModel.isEnabled = true
                addConfig(gitProvider, defaultModel, true)
            }

            // A config model with no matching provider gets no node, and because commit rebuilds
            // configModels from the nodes, it is dropped on commit.
            model.configModels.forEach { configModel ->
                CloudConfigProvider.provider(project, configModel.javaClass)?.apply {
                    addConfig(this, configModel)
                }
            }

            // Every selection change applies all provider panels to their models, so the
            // renderer's enabled and modified styling follows the latest edits.
            myTree.addTreeSelectionListener {
                masterDetails.clientConfigurables().forEach {
                    it.apply()
                }
            }
        }

        // The general node is selected first; each later addConfig moves the selection to the node
        // it adds.
        private fun addGeneralSettingsNode() {
            addNode(generalNode, myRoot)
            selectNodeInTree(generalNode)
        }

        // Only direct children of the root that are ConfigurationNodes are returned, in tree
        // order, which leaves out the general node.
        fun clientConfigurables(): List<CloudConfigNamedConfigurable> {
            return myRoot.children().asSequence()
                    .mapNotNull { it as? ConfigurationNode }
                    .mapNotNull { it.configurable }
                    .toList()
        }

        // Gathers the validation results of every provider configurable into one list.
        fun validateAll(): List<ValidationInfo> = clientConfigurables().flatMap { it.validateAll() }

        // The cast trusts the caller to pass a model of the provider's type; the configurable is
        // registered as a child of the dialog so it is disposed along with it.
        @Suppress("UNCHECKED_CAST")
        private fun <T : ConfigModel> configConfigurable(provider: CloudConfigProvider<T>, configModel: ConfigModel): CloudConfigConfigurable<T> =
                provider.configurationConfigurable(context, configModel as T).apply {
                    Disposer.register(this@CloudConfigServerDialog, this)
                }

        // The general panel is applied first; then each provider panel is applied and its model
        // collected, so configModels is replaced by the tree's models in tree order.
        fun commit() {
            generalNode.configurable.apply()
            model.configModels = masterDetails.clientConfigurables()
                    .map {
                        it.apply()
                        it.configurable.model
                    }
                    .toMutableList()
        }

        private fun collectNodes(): List<ConfigurationNode> {
            return myRoot.children().asSequence()
                    .mapNotNull { it as? ConfigurationNode }
                    .toList()
        }

        // isNew only changes how the node is drawn: new nodes show in green.
        private fun <T : ConfigModel> addConfig(provider: CloudConfigProvider<T>, model: ConfigModel, isNew: Boolean = false) {

            val configurationNode = ConfigurationNode(
                    CloudConfigNamedConfigurable(provider, configConfigurable(provider, model), isNew))
            addNode(configurationNode, myRoot)
            selectNodeInTree(configurationNode)
        }

        //Tree Cell Renderer
        inner class TreeCellRenderer : MyColoredTreeCellRenderer()
        {
            /**
             * Styles are checked in order: new gives green, then disabled gives the excluded
             * style, then modified gives blue; a new node that is disabled still shows green.
             */
            override fun getAdditionalAttributes(node: MyNode): SimpleTextAttributes {
                val textAttributes = super.getAdditionalAttributes(node)
                val namedConfigurable = node.configurable as? CloudConfigNamedConfigurable
                if (namedConfigurable?.isNew == true) {
                    return SimpleTextAttributes.merge(textAttributes, SimpleTextAttributes(Font.PLAIN,JpbColor.GREEN))
                } else {
                    // A node whose editable object is not a ConfigModel yields null here and skips
                    // the disabled check.
                    val model = (node.configurable.editableObject) as? ConfigModel
                    if (model?.isEnabled == false) {
                        return SimpleTextAttributes.merge(textAttributes, SimpleTextAttributes.EXCLUDED_ATTRIBUTES)
                    } else if (node.configurable?.isModified == true) {
                        return SimpleTextAttributes.merge(textAttributes, SimpleTextAttributes(Font.PLAIN,JpbColor.BLUE))
                    }
                }
                return textAttributes
            }
        }

        // Narrows the configurable to CloudConfigNamedConfigurable, so the tree code can reach its
        // provider and isNew flag.
        inner class ConfigurationNode(cloudConfigConfigurable: CloudConfigNamedConfigurable) : MyNode(cloudConfigConfigurable) {
            override fun getConfigurable(): CloudConfigNamedConfigurable? = super.getConfigurable() as? CloudConfigNamedConfigurable
        }

        // Action to add new configuration
        private inner class CreateConfigurationGroup : ActionGroup("Add Configuration", "", LayeredIcon.ADD_WITH_DROPDOWN),
                ActionGroupWithPreselection, DumbAware {

            /**
             * Binds the standard Add shortcut to the tree.
             */
            init {
                registerCustomShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD), myTree)
            }

            /**
             * Providers already in the tree are left out, so each provider can be added at most
             * once; once all are present the group is empty.
             */
            override fun getChildren(e: AnActionEvent?): Array<AnAction> {
                val alreadyConfiguredProviders = collectNodes()
                        .mapNotNull { it.configurable?.provider }
                return CloudConfigProvider.providers(project)
                        .filter { it !in alreadyConfiguredProviders }
                        .map { NewConfigurationAction(it) }
                        .toTypedArray()
            }

            override fun getActionGroup() = this
        }

        private inner class NewConfigurationAction(val provider: CloudConfigProvider<*>) : DumbAwareAction(provider.presentation.name, "", provider.presentation.icon)
        {
            override fun actionPerformed(e: AnActionEvent) {
                // The new model starts enabled and marked new; it reaches model.configModels only
                // on commit.
                val defaultModel = provider.createDefaultModel(context)
                defaultModel.isEnabled = true
                addConfig(provider, defaultModel, true)
            }
        }
    }

    /**
     * Adapts a provider's CloudConfigConfigurable to the NamedConfigurable the tree needs;
     * modified state and apply are delegated to its panel.
     */
    class CloudConfigNamedConfigurable(
            val provider: CloudConfigProvider<*>,
            val configurable: CloudConfigConfigurable<*>,
            val isNew: Boolean = false
    ) : NamedConfigurable<ConfigModel>() {
        override fun isModified(): Boolean = configurable.panel().isModified()

        override fun apply() {
            configurable.panel().apply()
        }

        /**
         * The node name always comes from the provider, and setDisplayName ignores renames.
         */
        override fun getDisplayName() = provider.presentation.name

        override fun setDisplayName(name: String?) {}

        override fun getEditableObject() = configurable.model

        override fun getBannerSlogan() = ""

        override fun createOptionsPanel(): JComponent = configurable.panel()

        fun validateAll() = configurable.validateAll()
    }

    /**
     * Shows the FinalConfigServerStep panel as the general settings node, editing the model that
     * was current when it was created.
     */
    inner class GeneralSettingsConfigurable : NamedConfigurable<CloudConfigServerModel>() {
        private val configServerStep = FinalConfigServerStep(context, model)
        /**
         * The cast expects the step's component to be a DialogPanel, whose isModified and apply
         * are used below.
         */
        private val panel: DialogPanel = configServerStep.component as DialogPanel

        override fun isModified(): Boolean = panel.isModified()

        override fun apply() {
            panel.apply()
        }

        override fun getDisplayName() = "Server Configuration"

        override fun setDisplayName(name: String?) {}

        /**
         * Returns the dialog's current model, read at each call.
         */
        override fun getEditableObject() = model

        override fun getBannerSlogan() = ""

        override fun createOptionsPanel(): JComponent = panel
    }

}
