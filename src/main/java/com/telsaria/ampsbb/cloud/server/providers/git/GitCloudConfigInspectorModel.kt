/*
 * Builds the inspector's property table for a Git-backed config server property source, one row
 * per Spring Cloud Config Git key. createPTableItems runs the buildPTableItems DSL and delegates
 * to private extension helpers that add rows to whichever container or group is currently open.
 * Every row ties a property key to a bundle label, an optional tooltip and a fallback taken from
 * GitCloudConfigModel.DEFAULT. Which groups appear depends on values read from propertySource
 * while the table is built: the URI picks SSH or HTTP authentication, existing proxy keys pick the
 * proxy protocol, and ignore-local-ssh-settings reveals the SSH key rows. A row set built before
 * such a value changes keeps its old layout until it is built again.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.inspector.EnableConfigurationItem
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * Inspector model for one Git config provider. The constructor dereferences context.propertySource
 * with !!, so a context without a property source throws NullPointerException here, before any
 * rows exist.
 */
class GitCloudConfigInspectorModel(
    val provider: CloudConfigProvider<*>,
    val context: CloudConfigContext
) : PropertySourceSpringInspectorModel(context.propertySource!!) {

    /**
     * Produces rows in a fixed top-down order: the enable row, the ungrouped Git settings, an
     * Authentication group, then a Connection group that may hold a nested proxy group. The
     * conditional parts are decided once, from property values read during this call.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            // The qualified this names the inspector model itself, because inside the builder
            // block an unqualified this refers to the block's receiver. Every row needs the model,
            // and the helpers take it as a parameter.
            val model = this@GitCloudConfigInspectorModel
            // One shared defaults instance supplies every row's fallback or prompt, so all rows
            // show defaults from the same model.
            val defaultModel = GitCloudConfigModel.DEFAULT

            // Added before anything else, so the enable switch is the first row of the table.
            item(EnableConfigurationItem(model, provider, context))

            // These rows are added straight into the top-level container, not inside a titled
            // group.
            gitSettingsGroup(model, defaultModel)

            group(SpringCloudBundle.message("spring.cloud.config.server.git.authentication"), false) {
                val uri = propertySource.getPropertyValue("spring.cloud.config.server.git.uri")
                if (uri?.startsWith("git@") == true) {
                    sshAuthenticationGroup(model, defaultModel)
                } else {
                    httpAuthenticationGroup(model, defaultModel)
                }
            }

            group(SpringCloudBundle.message("spring.cloud.config.server.git.connection"), false) {
                // The timeout is edited as free text and is not checked as a number here.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.timeout",
                        SpringCloudBundle.message("spring.cloud.config.server.git.connectionTimeout"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.connectionTimeout.tooltip"),
                        defaultValue = defaultModel.connectionTimeout
                    )
                )
                // The SSL-skip flag sits next to the timeout as a checkbox row.
                item(
                    BooleanPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.skip-ssl-validation",
                        SpringCloudBundle.message("spring.cloud.config.server.git.skipSslValidation"),
                        defaultValue = defaultModel.skipSslValidation,
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.skipSslValidation.tooltip")
                    )
                )

                // Called inside the Connection group's block, so any proxy group is nested under
                // Connection rather than placed at the top level.
                proxyGroup(model, defaultModel)
            }
        }
    }

    /**
     * Adds a nested proxy group only when the property source already contains proxy keys. It
     * picks one protocol and binds all five rows to keys under that protocol.
     */
    private fun PTableGroupConfigurer.proxyGroup(model: GitCloudConfigInspectorModel,
                                                 defaultModel: GitCloudConfigModel) {
        // https proxy settings take precedence over http ones
        val proxyProtocol: String? = when {
            // The when takes the first branch that matches, so https is tested first. If the
            // source has both proxy.https.host and proxy.http.host, the result is "https". If it
            // has only proxy.http.port, the result is "http". The trailing dot means a key must
            // continue past the protocol segment to count.
            propertySource.properties.any {
                it.key.startsWith("spring.cloud.config.server.git.proxy.https.")
            } -> "https"

            propertySource.properties.any {
                it.key.startsWith("spring.cloud.config.server.git.proxy.http.")
            } -> "http"

            else -> null
        }

        // With no proxy key of either protocol, no proxy group is added, so these rows appear only
        // after at least one proxy key exists in the source.
        if (proxyProtocol != null) {
            group(SpringCloudBundle.message("spring.cloud.config.server.git.connection.proxy"), false) {
                // Each key is built from the chosen protocol. With proxyProtocol "https" this row
                // edits spring.cloud.config.server.git.proxy.https.host, so the http settings are
                // never shown at the same time.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.proxy.$proxyProtocol.host",
                        SpringCloudBundle.message("spring.cloud.config.server.git.proxy.host"),
                        defaultValue = defaultModel.proxySettings.host
                    )
                )
                // The port is a string row, like the host, so its text is not parsed here.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.proxy.$proxyProtocol.port",
                        SpringCloudBundle.message("spring.cloud.config.server.git.proxy.port"),
                        defaultValue = defaultModel.proxySettings.port
                    )
                )
                // The username row is bound under the same protocol segment as the host.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.proxy.$proxyProtocol.username",
                        SpringCloudBundle.message("spring.cloud.config.server.git.proxy.username"),
                        defaultValue = defaultModel.proxySettings.username
                    )
                )
                // The password is edited as a plain string row, the same way as the other proxy
                // fields.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.proxy.$proxyProtocol.password",
                        SpringCloudBundle.message("spring.cloud.config.server.git.proxy.password"),
                        defaultValue = defaultModel.proxySettings.password
                    )
                )
                // The non-proxy hosts value is a single text row under the chosen protocol.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.proxy.$proxyProtocol.non-proxy-hosts",
                        SpringCloudBundle.message("spring.cloud.config.server.git.proxy.nonProxyHosts"),
                        defaultValue = defaultModel.proxySettings.nonProxyHosts
                    )
                )
            }
        }
    }

    /**
     * Adds rows for SSH-style URIs. Three rows are always present, and the key material rows are
     * added only when local SSH settings are ignored.
     */
    private fun PTableGroupConfigurer.sshAuthenticationGroup(model: GitCloudConfigInspectorModel,
                                                             defaultModel: GitCloudConfigModel) {
        // The passphrase row always appears in SSH mode, whatever the value of
        // ignore-local-ssh-settings.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.passphrase",
                SpringCloudBundle.message("spring.cloud.config.server.git.passphrase"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.passphrase.tooltip"),
                defaultValue = defaultModel.sshAuthentication.passphrase
            )
        )
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.strict-host-key-checking",
                SpringCloudBundle.message("spring.cloud.config.server.git.strictHostKeyChecking"),
                defaultValue = defaultModel.sshAuthentication.strictHostKeyChecking,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.strictHostKeyChecking.tooltip")
            )
        )
        // This checkbox controls whether the group below appears the next time the table is built.
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.ignore-local-ssh-settings",
                SpringCloudBundle.message("spring.cloud.config.server.git.ignoreLocalSshSettings"),
                defaultValue = defaultModel.sshAuthentication.ignoreLocalSshSettings,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.ignoreLocalSshSettings.tooltip")
            )
        )

        // This reads the stored value, not a default, so a checkbox default of true alone does not
        // reveal the group.
        val ignoreLocalSshSettings = propertySource.getPropertyValue("spring.cloud.config.server.git.ignore-local-ssh-settings")
        // Only the exact text "true" opens the group. A null value or other text such as "True" or
        // "yes" leaves the private key, known hosts and host key rows hidden.
        if (ignoreLocalSshSettings == "true") {
            group(SpringCloudBundle.message("spring.cloud.config.server.git.sshSettings")) {
                // The private key is edited as a single-line string row.
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.private-key",
                        SpringCloudBundle.message("spring.cloud.config.server.git.privateKey"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.privateKey.tooltip"),
                        defaultValue = defaultModel.sshAuthentication.privateKey
                    )
                )
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.known-hosts-file",
                        SpringCloudBundle.message("spring.cloud.config.server.git.knownHostsFile"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.knownHostsFile.tooltip"),
                        defaultValue = defaultModel.sshAuthentication.knownHostsFile
                    )
                )
                item(
                    StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.host-key",
                        SpringCloudBundle.message("spring.cloud.config.server.git.hostKey"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.hostKey.tooltip"),
                        defaultValue = defaultModel.sshAuthentication.hostKey
                    )
                )
                // The enum row lists the HostKeyAlgorithm constants and maps each one to its id
                // through optionValueProvider. The default algorithm's id is shown as a prompt
                // rather than passed as defaultValue.
                item(
                    EnumPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.git.host-key-algorithm",
                        SpringCloudBundle.message("spring.cloud.config.server.git.hostKeyAlgorithm"),
                        HostKeyAlgorithm::class.java,
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.hostKeyAlgorithm.tooltip"),
                        prompt = defaultModel.sshAuthentication.hostKeyAlgorithm.id,
                        optionValueProvider = { it.id }
                    )
                )
            }
        }
    }

    /**
     * Adds the repository and checkout rows in order. The receiver is the container it is called
     * on, so these rows land wherever the caller invokes it, here at the top level.
     */
    private fun PTableItemsContainer.gitSettingsGroup(model: GitCloudConfigInspectorModel,
                                                      defaultModel: GitCloudConfigModel) {
        // Editing the URI changes the next build's authentication choice, which tests for a "git@"
        // prefix.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.uri",
                SpringCloudBundle.message("spring.cloud.config.server.git.uri"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.uri.tooltip"),
                defaultValue = defaultModel.repositoryUrl
            )
        )
        // The default label row is a free-text string, like the URI row.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.default-label",
                SpringCloudBundle.message("spring.cloud.config.server.git.defaultLabel"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.defaultLabel.tooltip"),
                defaultValue = defaultModel.defaultLabel
            )
        )
        // The refresh rate is a string row, so any numeric meaning is left to whatever consumes
        // the property.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.refresh-rate",
                SpringCloudBundle.message("spring.cloud.config.server.git.refreshRate"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.refreshRate.tooltip"),
                defaultValue = defaultModel.refreshRate
            )
        )
        // The search paths are entered as one string value.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.search-paths",
                SpringCloudBundle.message("spring.cloud.config.server.git.searchPaths"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.searchPaths.tooltip"),
                defaultValue = defaultModel.searchPaths
            )
        )
        // The boolean rows each take a defaultValue and a tooltip, with the same argument order in
        // every call.
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.force-pull",
                SpringCloudBundle.message("spring.cloud.config.server.git.forcePull"),
                defaultValue = defaultModel.forcePull,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.forcePull.tooltip")
            )
        )
        // The try-master-branch flag is a checkbox row.
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.try-master-branch",
                SpringCloudBundle.message("spring.cloud.config.server.git.tryMasterBranch"),
                defaultValue = defaultModel.tryMasterBranch,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.tryMasterBranch.tooltip")
            )
        )
        // The clone-on-start flag is a checkbox row.
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.clone-on-start",
                SpringCloudBundle.message("spring.cloud.config.server.git.cloneOnStart"),
                defaultValue = defaultModel.cloneOnStart,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.cloneOnStart.tooltip")
            )
        )
        // The clone-submodules flag is a checkbox row.
        item(
            BooleanPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.clone-submodules",
                SpringCloudBundle.message("spring.cloud.config.server.git.cloneSubmodules"),
                defaultValue = defaultModel.cloneSubmodules,
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.cloneSubmodules.tooltip")
            )
        )
    }

    /**
     * Adds the username and password rows used whenever the URI does not start with "git@",
     * including when the URI is unset.
     */
    private fun PTableItemsContainer.httpAuthenticationGroup(model: GitCloudConfigInspectorModel,
                                                             defaultModel: GitCloudConfigModel) {
        // The username default comes from the login-password part of the shared defaults.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.username",
                SpringCloudBundle.message("spring.cloud.config.server.git.username"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.username.tooltip"),
                defaultValue = defaultModel.loginPasswordAuthentication.username
            )
        )
        // The password uses an ordinary string row, the same type as the username row.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.git.password",
                SpringCloudBundle.message("spring.cloud.config.server.git.password"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.server.git.password.tooltip"),
                defaultValue = defaultModel.loginPasswordAuthentication.password
            )
        )
    }

    /**
     * The header shows the Git provider name from the bundle and the Git provider icon. The second
     * argument is passed as null.
     */
    override fun getPresentation() = InspectorModel.InfoPresentation(
        SpringCloudBundle.message("cloud.config.server.git.name"),
        null, CloudIcons.Providers.git,
    )
}
