/*
 * Builds the settings form for a Vault-backed cloud config server and binds every field to a
 * VaultCloudConfigModel. The form is assembled in one pass from private Panel extensions: an
 * enable checkbox, scheme and host settings, the authentication block, backend settings, then the
 * dependencies toolbar. Values move from the widgets into the model only when apply or validateAll
 * runs, except the scheme radio group, which writes to the model as soon as the user picks. A
 * shared PropertyGraph holds one flag per authentication method, and those flags decide which
 * credential rows are shown.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.wizard.dependenciesToolbar
import com.telsaria.ampsbb.ui.EnumClassRenderer
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.DefaultComboBoxModel

class VaultCloudConfigPanel(
    private val context: CloudConfigContext,
    private val provider: CloudConfigProvider<VaultCloudConfigModel>,
    override val model: VaultCloudConfigModel
) : CloudConfigConfigurable<VaultCloudConfigModel> {

    /**
     * Owns the observable flags below, which drive the visibleIf conditions on the credential
     * rows.
     */
    private val graph = PropertyGraph()
    private val isProxy = graph.property(model.proxySettings.useProxy)
    /**
     * Each flag starts from the model's current method, so the matching rows are visible when the
     * form first opens, before any combo box event. For example, a model with APPROLE makes only
     * isAppRoleAuthentication true.
     */
    private val isTokenAuthentication =
        graph.property(model.authenticationMethod == VaultCloudConfigModel.AuthenticationMethod.TOKEN)
    private val isAppRoleAuthentication =
        graph.property(model.authenticationMethod == VaultCloudConfigModel.AuthenticationMethod.APPROLE)
    private val isCertAuthentication =
        graph.property(model.authenticationMethod == VaultCloudConfigModel.AuthenticationMethod.CERT)
    /**
     * The radio group sits outside the bindText and bindSelected bindings, so panel.apply does not
     * write it; only its own listener keeps model.scheme in sync.
     */
    private val schemeRadioGroup = object :
        EnumRadioButtonGroup<VaultCloudConfigModel.Scheme>(VaultCloudConfigModel.Scheme::class.java) {
        override fun renderItem(item: VaultCloudConfigModel.Scheme?): String {
            // The label comes from a bundle key built from the enum constant's name. For example,
            // HTTP looks up the key ending in ".scheme.HTTP".
            return SpringCloudBundle.message("spring.cloud.config.server.vault.scheme.${item?.name}")
        }
    }.apply {
        // The model's scheme is selected before the listener is installed, so it does not write to
        // the model. The model keeps its own scheme until the user picks one.
        selectedValue = model.scheme
        // A null selection falls back to HTTP, so model.scheme is never set to null from here.
        itemSelectedListener = { model.scheme = it ?: VaultCloudConfigModel.Scheme.HTTP }
    }

    private val panel = panel {
        // The default model supplies only the placeholder text shown in empty fields. Nothing from
        // it is written into the edited model.
        val defaultModel = VaultCloudConfigModel.DEFAULT
        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.profile.enable")).bindSelected(model::isEnabled)
        }
        schemeSettings(defaultModel)
        authentication(defaultModel)
        vaultConfiguration(defaultModel)
        // The toolbar is added last, after every configuration group, so it sits at the bottom of
        // the form.
        dependenciesToolbar(context, provider)
    }

    override fun panel(): DialogPanel = panel

    /**
     * Copies each bound widget value back into its model property through the references passed to
     * bindText, bindSelected and bindItem.
     */
    override fun apply() = panel.apply()
    override fun validateAll(): List<ValidationInfo> {
        // The model is written before validation runs, so it holds the user's input even when
        // errors are returned.
        panel.apply()
        // The result includes the integer check on the port field, along with any other validators
        // attached to components in this panel.
        return panel.validateAll()
    }

    /**
     * Nothing is registered here that needs releasing, so disposal is empty.
     */
    override fun dispose() {}

    private fun Panel.vaultConfiguration(defaultModel: VaultCloudConfigModel) {
        group(SpringCloudBundle.message("spring.cloud.config.server.vault.configuration"), false) {
            row(SpringCloudBundle.title("spring.cloud.config.server.vault.backend")) {
                textField()
                    .bindText(model::backend)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.backend.tooltip"))
                    .emptyText(defaultModel.backend).align(AlignX.FILL).resizableColumn()
            }
            row(SpringCloudBundle.title("spring.cloud.config.server.vault.profileSeparator")) {
                textField()
                    .bindText(model::profileSeparator)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.profileSeparator.tooltip"))
                    .emptyText(defaultModel.profileSeparator).align(AlignX.FILL)
                // kvVersion shares the profile separator's row, with a small gap between the label
                // and its field.
                label(SpringCloudBundle.title("spring.cloud.config.server.vault.kvVersion")).gap(RightGap.SMALL)
                textField()
                    .bindText(model::kvVersion)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.kvVersion.tooltip"))
                    .emptyText(defaultModel.kvVersion).align(AlignX.FILL)
            }
            row(SpringCloudBundle.title("spring.cloud.config.server.vault.defaultKey")) {
                textField()
                    .bindText(model::defaultKey)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.defaultKey.tooltip"))
                    .emptyText(defaultModel.defaultKey).align(AlignX.FILL)
            }
        }
    }

    private fun Panel.schemeSettings(defaultModel: VaultCloudConfigModel) {
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.scheme")) {
            // The group's component is embedded as-is, so it is not part of the panel's apply
            // bindings.
            cell(schemeRadioGroup)
        }
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.host")) {
            textField()
                .bindText(model::host)
                .emptyText(defaultModel.host)
                .resizableColumn()
                .align(Align.FILL)
            label(SpringCloudBundle.title("spring.cloud.config.server.vault.port")).gap(RightGap.SMALL)
            textField()
                .bindText(model::port)
                .intValidation()
                .emptyText(defaultModel.port)
        }
        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.vault.skipSslValidation"))
                .bindSelected(model::skipSslValidation)
            // The explanation is shown as a help icon beside the checkbox rather than as a
            // tooltip.
            contextHelp(SpringCloudBundle.message("spring.cloud.config.server.vault.skipSslValidation.tooltip"))
        }
    }

    private fun Panel.authentication(defaultModel: VaultCloudConfigModel) {
        // The method selector and the credential rows go in two separate sub-panels. Credential
        // rows then appear and disappear beneath the selector without shifting the selector's own
        // row.
        panel {
            row(SpringCloudBundle.title("spring.cloud.config.server.vault.authenticationMethod")) {
                // leading null entry stands for "no authentication method selected"
                val methods = listOf(null) + VaultCloudConfigModel.AuthenticationMethod.values().toList()
                // The array keeps the null entry first, so "none" is the top choice and bindItem
                // can store null in model.authenticationMethod.
                comboBox(DefaultComboBoxModel<VaultCloudConfigModel.AuthenticationMethod?>(methods.toTypedArray()),
                    EnumClassRenderer({
                        SpringCloudBundle.message("spring.cloud.config.server.vault.authenticationMethod.$it.name")
                    }),
                )
                    .bindItem(model::authenticationMethod)
                    .align(AlignX.FILL)
                    .applyToComponent {
                        // Item events fire for both deselection and selection. Each event
                        // recomputes all three flags from the current selectedItem, so at most one
                        // flag is true. A null selection clears all three and hides every
                        // credential row.
                        addItemListener {
                            val value = this.selectedItem
                            isTokenAuthentication.set(value == VaultCloudConfigModel.AuthenticationMethod.TOKEN)
                            isAppRoleAuthentication.set(value == VaultCloudConfigModel.AuthenticationMethod.APPROLE)
                            isCertAuthentication.set(value == VaultCloudConfigModel.AuthenticationMethod.CERT)
                        }
                    }
            }
        }
        // Each block below sets its own visibleIf, so their order here only fixes the order of
        // rows on screen.
        panel {
            tokenAuthentication(defaultModel)
            appRoleAuthentication(defaultModel)
            sslAuthentication(defaultModel)
        }
    }

    /**
     * The five rows cover key store, trust store and cert auth path. They are shown only while
     * CERT is selected and are bound to the nested sslAuthentication object.
     */
    private fun Panel.sslAuthentication(defaultModel: VaultCloudConfigModel) {
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.keyStore")) {
            textField()
                .bindText(model.sslAuthentication::keyStore)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.keyStore.tooltip"))
                .emptyText(defaultModel.sslAuthentication.keyStore)
                .align(AlignX.FILL)
        }.visibleIf(isCertAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.keyStorePassword")) {
            textField()
                .bindText(model.sslAuthentication::keyStorePassword)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.keyStorePassword.tooltip"))
                .emptyText(defaultModel.sslAuthentication.keyStorePassword)
                .align(AlignX.FILL)
        }.visibleIf(isCertAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.trustStore")) {
            textField()
                .bindText(model.sslAuthentication::trustStore)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.trustStore.tooltip"))
                .emptyText(defaultModel.sslAuthentication.trustStore)
                .align(AlignX.FILL)
        }.visibleIf(isCertAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.trustStorePassword")) {
            textField()
                .bindText(model.sslAuthentication::trustStorePassword)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.trustStorePassword.tooltip"))
                .emptyText(defaultModel.sslAuthentication.trustStorePassword)
                .align(AlignX.FILL)
        }.visibleIf(isCertAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.certAuthPath")) {
            textField()
                .bindText(model.sslAuthentication::certAuthPath)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.certAuthPath.tooltip"))
                .emptyText(defaultModel.sslAuthentication.certAuthPath)
                .align(AlignX.FILL)
        }.visibleIf(isCertAuthentication)
    }

    /**
     * The four rows cover the AppRole path, role, role id and secret id. They are shown only while
     * APPROLE is selected and are bound to model.appRoleAuthentication.
     */
    private fun Panel.appRoleAuthentication(defaultModel: VaultCloudConfigModel) {
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.appRolePath")) {
            textField()
                .bindText(model.appRoleAuthentication::appRolePath)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.appRolePath.tooltip"))
                .emptyText(defaultModel.appRoleAuthentication.appRolePath)
                .align(AlignX.FILL)
        }.visibleIf(isAppRoleAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.role")) {
            textField()
                .bindText(model.appRoleAuthentication::role)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.role.tooltip"))
                .emptyText(defaultModel.appRoleAuthentication.role)
                .align(AlignX.FILL)
        }.visibleIf(isAppRoleAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.roleId")) {
            textField()
                .bindText(model.appRoleAuthentication::roleId)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.roleId.tooltip"))
                .emptyText(defaultModel.appRoleAuthentication.roleId)
                .align(AlignX.FILL)
        }.visibleIf(isAppRoleAuthentication)
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.secretId")) {
            textField()
                .bindText(model.appRoleAuthentication::secretId)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.secretId.tooltip"))
                .emptyText(defaultModel.appRoleAuthentication.secretId)
                .align(AlignX.FILL)
        }.visibleIf(isAppRoleAuthentication)
    }

    /**
     * A single row holds the token. It is shown only while TOKEN is selected, and its placeholder
     * comes from the default model's token.
     */
    private fun Panel.tokenAuthentication(defaultModel: VaultCloudConfigModel) {
        row(SpringCloudBundle.title("spring.cloud.config.server.vault.token")) {
            textField()
                .bindText(model.tokenAuthentication::token)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.vault.token.tooltip"))
                .emptyText(defaultModel.tokenAuthentication.token)
                .align(AlignX.FILL)
        }.visibleIf(isTokenAuthentication)
    }

}
