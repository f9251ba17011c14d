/*
 * Builds the settings panel for an OAuth authorization server model, where the only content is a
 * master–details list of the server's clients. The outer configurable takes its model from the
 * base class's initialModel and hands that same model to the inner ClientsMasterDetails. The inner
 * component mirrors model.clients as tree nodes, each wrapping its own per-client configurable.
 * Adding or deleting a client updates both the tree and model.clients and marks the outer
 * configurable modified, while apply and validation are delegated to the master–details component.
 * An empty client list is seeded with one default client when the tree is built, and the delete
 * action never removes the last client.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.util.panelWithValidators
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.util.PlatformIcons

class OauthAuthorizationServerConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((OauthAuthorizationServerModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<OauthAuthorizationServerModel>(context, presentation, initModel) {

    override val model: OauthAuthorizationServerModel

    private val clientConfigurablePanel: ClientsMasterDetails

    val panel: DialogPanel

    init {
        // Constructing the master–details component runs its init, which can replace an empty
        // model.clients with a single default client before the panel is built.
        this.clientConfigurablePanel = ClientsMasterDetails(this, context, presentation, initialModel)
        this.model = initialModel
        // The panel must be built after clientConfigurablePanel exists, because createComponent is
        // called on it inside the builder.
        this.panel = panelWithValidators {
            group(SpringSecurityBundle.message("security.authorization.server.clients"), false) {
                row {
                    val clientsPanel = clientConfigurablePanel.createComponent()
                    cell(clientsPanel).align(AlignX.FILL)
                }
            }
        }
    }

    override fun buildInitialModel() = OauthAuthorizationServerModel()

    override fun setDisabled(value: Boolean) {
        // do nothing
    }

    /**
     * The base-class flag is set by the create and delete actions, while the master–details check
     * reports edits made inside the individual client configurables.
     */
    override fun isModified(): Boolean {
        return super.isModified() || clientConfigurablePanel.isModified
    }

    /**
     * Only the client configurables are applied here; the base-class apply is not called.
     */
    override fun apply() {
        clientConfigurablePanel.apply()
    }

    /**
     * The result is a flat list gathered from every client node's own validateAll, so an error in
     * any client shows up here.
     */
    override fun validateAll(): MutableList<ValidationInfo> {
        return clientConfigurablePanel.validateAll()
    }

    override fun panel(): DialogPanel {
        return this.panel
    }

    override val panelMinimumWidth: Int get() {
        return 730
    }

    fun refreshClientsList() {
        // Repainting makes the renderer re-evaluate each node's colour (new, disabled or modified)
        // without rebuilding the nodes.
        clientConfigurablePanel.tree.repaint()
    }

    fun findClient(clientName: String): OauthAuthorizationServerModel.Client? {
        // The match ignores case, and only the query is trimmed: " Client1 " finds a stored
        // "client1", but a stored "client1 " would not match "client1". It returns the first
        // match, or null if there is none.
        return model.clients.firstOrNull {it.name.lowercase() == clientName.trim().lowercase() }
    }

    inner class ClientsMasterDetails(
        private val serverConfigurable: OauthAuthorizationServerConfigurable,
        val context: SecurityConfigurationContext,
        val presentation: ConfigurationPresentation,
        val model: OauthAuthorizationServerModel
    ) : MasterDetailsComponent() {

        init {
            // The list gets 30% of the width, and KEEP_FIRST_SIZE holds that list width fixed when
            // the dialog is resized.
            splitter.setProportion(0.3f)
            splitter.dividerPositionStrategy = Splitter.DividerPositionStrategy.KEEP_FIRST_SIZE

            reset()
            initTree()
        }

        override fun getDisplayName(): String {
            // The surrounding group supplies the visible title, so no name is returned here.
            return ""
        }

        override fun createActions(fromPopup: Boolean): List<AnAction> {
            return listOf(
                    CreateConfigurationAction(),
                    object : MyDeleteAction() {
                        override fun actionPerformed(e: AnActionEvent) {
                            // the last remaining client cannot be deleted
                            if (clientConfigurables().size > 1) {
                                val configurable = (this@ClientsMasterDetails.selectedNode as? ClientConfigurationNode)
                                        ?.configurable
                                if (configurable != null) {
                                    // The client is removed from the model first, and then
                                    // super.actionPerformed removes the tree node, which keeps
                                    // model.clients and the tree in step. Nothing happens if the
                                    // selection is not a client node.
                                    model.clients.remove(configurable.editableObject)
                                    this@OauthAuthorizationServerConfigurable.isModified = true
                                    super.actionPerformed(e)
                                }
                            }
                        }
                    }
            )
        }

        override fun initTree() {
            super.initTree()

            myTree.cellRenderer = TreeCellRenderer()
            myTree.emptyText.text = "No clients configured"

            // Replacing the list, rather than adding to it, means the model is changed just by
            // opening the panel whenever it had no clients.
            if (model.clients.isEmpty()) {
                val client = newClient()
                model.clients = mutableListOf(client)
            }

            // addClient selects every node as it adds it, so the last client in the list ends up
            // selected.
            model.clients.forEach {
                addClient(it)
            }
        }

        /**
         * Returns the configurables of all client nodes in the tree
         */
        fun clientConfigurables(): List<SecurityProviderConfigurationConfigurable<OauthAuthorizationServerModel.Client>> {
            val configurables = myRoot.children()
            // Only ClientConfigurationNode children that have a configurable are kept; other kinds
            // of node are skipped.
            return configurables.asSequence().mapNotNull { it as? ClientConfigurationNode }.mapNotNull { it.configurable }.toList()
        }

        fun validateAll(): MutableList<ValidationInfo> {
            return clientConfigurables().asSequence().flatMap { it.validateAll().asSequence() }.toMutableList()
        }

        private fun clientConfigurable(client: OauthAuthorizationServerModel.Client): AuthorizationClientConfigurable {
            // Each client gets its own context with NEW_CONFIGURATION scope and the client as its
            // object.
            val configurable = AuthorizationClientConfigurable(SecurityConfigurationContext(
                    context.project,
                    context.module,
                    null,
                    ConfigurationPresentation.Scope.NEW_CONFIGURATION,
                    client
            ), presentation, serverConfigurable)
            // The client configurable is disposed together with the outer configurable.
            Disposer.register(serverConfigurable, configurable)
            return configurable
        }

        private fun addClient(client: OauthAuthorizationServerModel.Client) {
            val node = ClientConfigurationNode(SecurityProviderConfigurationConfigurable(clientConfigurable(client)))

            addNode(node, myRoot)
            selectNodeInTree(node)
        }

        private fun newClient(): OauthAuthorizationServerModel.Client {
            // The default client has a unique name, fixed registration values, basic secret
            // authentication and the client-credentials grant. isNew = true makes the renderer
            // show it in green.
            return OauthAuthorizationServerModel.Client(
                    uniqueClientId("client"),
                    OauthAuthorizationServerModel.Client.Registration(
                            "client-id",
                            "secret",
                            clientAuthenticationMethods = setOf(ClientAuthenticationMethod.CLIENT_SECRET_BASIC.value),
                            authorizationGrantTypes = setOf(AuthorizationGrantType.CLIENT_CREDENTIALS.value)
                    ),
                    isNew = true
            )
        }

        private fun uniqueClientId(clientId: String): String {
            var result = clientId
            var i = 1
            // Names are compared case-sensitively (unlike findClient). For example, if "client"
            // and "client1" exist, "client" is taken, then "client1" is taken, so the result is
            // "client2".
            while (model.clients.any { it.name == result }) {
                result = clientId + i++
            }
            return result
        }

        inner class ClientConfigurationNode(userObject: SecurityProviderConfigurationConfigurable<OauthAuthorizationServerModel.Client>) : MyNode(userObject) {

            override fun getConfigurable(): SecurityProviderConfigurationConfigurable<OauthAuthorizationServerModel.Client>? {
                // A safe cast, so any other configurable type yields null and is filtered out by
                // clientConfigurables.
                return super.getConfigurable() as? SecurityProviderConfigurationConfigurable<OauthAuthorizationServerModel.Client>
            }

        }

        inner class CreateConfigurationAction : AnAction(SpringSecurityBundle.message("security.authorization.server.clients.create")), DumbAware {

            init {
                // Binds the platform's standard Add shortcut to the tree, so the shortcut works
                // while the tree has focus.
                registerCustomShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD), myTree)
            }

            override fun getActionUpdateThread() = ActionUpdateThread.BGT

            override fun update(e: AnActionEvent) {
                e.presentation.icon = PlatformIcons.ADD_ICON
            }

            override fun actionPerformed(e: AnActionEvent) {
                // The unique name is computed before this client is added to model.clients, and
                // the add happens afterwards. This means the next new client sees this one and
                // gets a different suffix.
                val client = newClient()
                addClient(client)
                model.clients.add(client)
                this@OauthAuthorizationServerConfigurable.isModified = true
            }
        }

        inner class TreeCellRenderer : MyColoredTreeCellRenderer() {
            override fun getAdditionalAttributes(node: MyNode): SimpleTextAttributes {
                var attr = super.getAdditionalAttributes(node)

                // The checks are ordered: new (green) wins over disabled (greyed out), which wins
                // over modified (blue). Only the first one that matches is merged into the
                // attributes.
                if ((node.configurable.editableObject as? OauthAuthorizationServerModel.Client)?.isNew == true) {
                    attr = SimpleTextAttributes.merge(attr, SimpleTextAttributes(0, JpbColor.GREEN))
                }
                else if ((node.configurable.editableObject as? SecurityModel)?.disabled == true) {
                    attr = SimpleTextAttributes.merge(attr, SimpleTextAttributes.EXCLUDED_ATTRIBUTES)
                } else if (node.configurable?.isModified == true) {
                    attr = SimpleTextAttributes.merge(attr, SimpleTextAttributes(0, JpbColor.BLUE))
                }
                return attr
            }
        }
    }
}
