/*
 * Builds a settings form for a Git-backed cloud config server with the IntelliJ UI DSL and binds
 * its fields to a GitCloudConfigModel. Boolean graph properties, first seeded from the model,
 * control which sections appear: the repository URL prefix picks between the SSH and HTTP
 * sections, and checkboxes enable the credential fields or reveal the SSH key fields. Listeners on
 * the URL document and on the checkboxes keep those properties current while the user edits. The
 * DSL bindings write values back into the model only when the dialog panel is applied, which both
 * apply() and validateAll() do.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.util.emptyExpandableText
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Serves as the configurable for the Git provider; the caller gets the form through panel() and
 * commits it through apply() or validateAll().
 */
internal class GitCloudConfigPanel(
    private val context: CloudConfigContext,
    override val model: GitCloudConfigModel
) : CloudConfigConfigurable<GitCloudConfigModel> {

    /**
     * One graph owns every visibility flag below, so the DSL predicates that read them refresh
     * whenever a flag is set.
     */
    private val graph = PropertyGraph()
    /**
     * A URL such as "git@host:team/repo.git" starts as SSH, which shows the SSH block when the
     * form opens.
     */
    internal val isSshAuthentication: GraphProperty<Boolean> = graph.property(model.repositoryUrl.startsWith("git@"))
    internal val isHttpAuthentication: GraphProperty<Boolean> = graph.property(model.repositoryUrl.startsWith("http"))
    /**
     * Seeded from the model so the username and password rows open already enabled or disabled to
     * match the saved choice.
     */
    private val isRequireHttpAuthentication: GraphProperty<Boolean> = graph.property(model.requiredAuthentication)

    /**
     * Controls whether the collapsible group of explicit SSH key settings is shown.
     */
    private val isIgnoreLocalSshSettings: GraphProperty<Boolean> = graph.property(model.sshAuthentication.ignoreLocalSshSettings)

    /**
     * Kotlin runs initializers in declaration order, so the graph properties above must be
     * declared before this panel; visibleIf and enabledIf read them while the panel is built.
     */
    private val panel = panel {
        // This local shadows the class property and is used only for placeholder text. The enable
        // checkbox therefore names the outer model explicitly so that it binds to the edited model
        // and not to DEFAULT.
        val model = GitCloudConfigModel.DEFAULT
        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.profile.enable"))
                .bindSelected(this@GitCloudConfigPanel.model::isEnabled)
        }
        // The HTTP and SSH blocks sit in the same place under the Git settings, and at most one of
        // them is visible at a time because the two URL prefixes cannot both match.
        gitSettings(this, model)
        httpAuthentication(this, model)

        sshAuthentication(this, model)
    }

    /**
     * Inside this function, model means the class property being edited, while defaultModel only
     * supplies the grey empty-field hints.
     */
    private fun gitSettings(parent: Panel, defaultModel: GitCloudConfigModel) = parent.run {
        row(SpringCloudBundle.title("spring.cloud.config.server.git.uri")) {
            textField().bindText(model::repositoryUrl)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.uri.tooltip"))
                .emptyText(defaultModel.repositoryUrl)
                .comment(SpringCloudBundle.message("spring.cloud.config.server.git.uri.comment"))
                .applyToComponent {
                    // The authentication section shown depends on the URL scheme
                    this.document.addDocumentListener(object : DocumentListener {
                        override fun insertUpdate(e: DocumentEvent) {
                            isSshAuthentication.set(text.startsWith("git@"))
                            isHttpAuthentication.set(text.startsWith("http"))
                        }

                        override fun changedUpdate(e: DocumentEvent) {
                            isSshAuthentication.set(text.startsWith("git@"))
                            isHttpAuthentication.set(text.startsWith("http"))
                        }

                        override fun removeUpdate(e: DocumentEvent) {
                            isSshAuthentication.set(text.startsWith("git@"))
                            isHttpAuthentication.set(text.startsWith("http"))
                        }

                    })
                }
                .mandatory()
                .align(AlignX.FILL)
        }

        // An empty field shows the default label as a hint instead of writing it into the model.
        row(SpringCloudBundle.title("spring.cloud.config.server.git.defaultLabel")) {
            textField().bindText(model::defaultLabel)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.defaultLabel.tooltip"))
                .emptyText(defaultModel.defaultLabel)
                .align(AlignX.FILL)
        }

        row(SpringCloudBundle.title("spring.cloud.config.server.git.searchPaths")) {
            // An expandable field lets a long list of search paths be edited in a larger popup.
            expandableTextField().bindText(model::searchPaths)
                .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.searchPaths.tooltip"))
                .comment(SpringCloudBundle.message("spring.cloud.config.server.git.searchPaths.comment"))
                .emptyExpandableText(defaultModel.searchPaths)
                .align(AlignX.FILL)
        }

        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.git.cloneOnStart"))
                .bindSelected(model::cloneOnStart)

            contextHelp(SpringCloudBundle.message("spring.cloud.config.server.git.cloneOnStart.tooltip"))

        }

        row {
            checkBox(SpringCloudBundle.message("spring.cloud.config.server.git.skipSslValidation"))
                .bindSelected(model::skipSslValidation)

            contextHelp(SpringCloudBundle.message("spring.cloud.config.server.git.skipSslValidation.tooltip"))

        }
    }

    /**
     * Every field here binds into the nested sshAuthentication object of the edited model.
     */
    private fun sshAuthentication(parent: Panel, defaultModel: GitCloudConfigModel) = parent.run {
        panel {
            row(SpringCloudBundle.title("spring.cloud.config.server.git.passphrase")) {
                textField().bindText(model.sshAuthentication::passphrase)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.passphrase.tooltip"))
                    .emptyText(defaultModel.sshAuthentication.passphrase)
                    .align(AlignX.FILL)
            }

            row {
                checkBox(SpringCloudBundle.message("spring.cloud.config.server.git.strictHostKeyChecking"))
                    .bindSelected(model.sshAuthentication::strictHostKeyChecking)
                contextHelp(SpringCloudBundle.message("spring.cloud.config.server.git.strictHostKeyChecking.tooltip"))
            }
            row {
                checkBox(SpringCloudBundle.message("spring.cloud.config.server.git.ignoreLocalSshSettings"))
                    .bindSelected(model.sshAuthentication::ignoreLocalSshSettings)
                    .applyToComponent {
                        // The flag follows the checkbox state right away, without waiting for
                        // apply, so the key settings group appears or hides as soon as the box is
                        // toggled.
                        addChangeListener {
                            isIgnoreLocalSshSettings.set(this.isSelected)
                        }
                    }
                contextHelp(SpringCloudBundle.message("spring.cloud.config.server.git.ignoreLocalSshSettings.tooltip"))
            }
            // The second argument leaves the group without an indent. Its contents are shown only
            // when local SSH settings are ignored, because the key, host key and known-hosts
            // values take their place.
            collapsibleGroup(SpringCloudBundle.message("spring.cloud.config.server.git.sshSettings"), false) {
                row(SpringCloudBundle.title("spring.cloud.config.server.git.privateKey")) {
                    expandableTextField().bindText(model.sshAuthentication::privateKey)
                        .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.privateKey.tooltip"))
                        .emptyExpandableText(defaultModel.sshAuthentication.privateKey)
                        .align(AlignX.FILL)
                }

                row(SpringCloudBundle.title("spring.cloud.config.server.git.hostKey")) {
                    expandableTextField().bindText(model.sshAuthentication::hostKey)
                        .withTooltip("spring.cloud.config.server.git.hostKey.tooltip")
                        .emptyExpandableText(defaultModel.sshAuthentication.hostKey)
                        .align(AlignX.FILL)
                }

                row(SpringCloudBundle.title("spring.cloud.config.server.git.knownHostsFile")) {
                    textField().bindText(model.sshAuthentication::knownHostsFile)
                        .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.knownHostsFile.tooltip"))
                        .emptyText(defaultModel.sshAuthentication.knownHostsFile)
                        .align(AlignX.FILL)
                }
            }.apply {
                this.topGap(TopGap.SMALL);
                // Starts expanded so that the fields are visible as soon as the group becomes
                // visible.
                this.expanded = true
            }.visibleIf(isIgnoreLocalSshSettings)
        }.visibleIf(isSshAuthentication)
    }

    /**
     * The fields bind into loginPasswordAuthentication, and the checkbox flag decides whether
     * those fields can be edited.
     */
    private fun httpAuthentication(parent: Panel, defaultModel: GitCloudConfigModel) = parent.run {
        panel {
            row {
                checkBox(SpringCloudBundle.message("spring.cloud.config.server.git.requireAuthentication"))
                    .bindSelected(model::requiredAuthentication)
                    .applyToComponent {
                        // This mirrors the checkbox into the flag immediately, so the credential
                        // rows enable or disable while the user clicks.
                        addChangeListener {
                            isRequireHttpAuthentication.set(this.isSelected)
                        }
                    }
            }

            row(SpringCloudBundle.title("spring.cloud.config.server.git.username")) {
                textField().bindText(model.loginPasswordAuthentication::username)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.username.tooltip"))
                    .emptyText(defaultModel.loginPasswordAuthentication.username)
            }.enabledIf(isRequireHttpAuthentication)

            row(SpringCloudBundle.title("spring.cloud.config.server.git.password")) {
                textField().bindText(model.loginPasswordAuthentication::password)
                    .withTooltip(SpringCloudBundle.message("spring.cloud.config.server.git.password.tooltip"))
                    .emptyText(defaultModel.loginPasswordAuthentication.password)
            }.enabledIf(isRequireHttpAuthentication)
        }.visibleIf(isHttpAuthentication)
    }

    override fun panel(): DialogPanel = panel

    override fun apply() {
        // This copies every bound component value into the model through the DSL bindings.
        panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> {
        // Applying first means the model already holds the typed values before validation runs,
        // even when validation later reports errors.
        panel.apply()
        return panel.validateAll()
    }

    override fun dispose() {

    }
}
