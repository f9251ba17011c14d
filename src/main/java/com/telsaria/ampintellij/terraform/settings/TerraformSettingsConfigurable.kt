/*
 * Builds the Terraform settings page: a path field for the Terraform executable, whose comment
 * pane shows the version reported by that executable, and a radio choice of provider for
 * Kubernetes CRD manifests. Edits are held in observable properties rather than written straight
 * to the persisted state. Any change to the path starts a background version query, and its result
 * updates the pane through a second property. The state is compared in isModified and written in
 * apply.
 */
package com.telsaria.ampintellij.terraform.settings

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampintellij.terraform.runtime.TerraformExecutableProvider
import com.telsaria.ampintellij.terraform.runtime.TerraformRuntimeService
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.emptyText
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.text.nullize
import javax.swing.JEditorPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TerraformSettingsConfigurable(
    val project: Project
) : Configurable, SearchableConfigurable {

    private val settings = TerraformSettings.getInstance(project)
    private val state = settings.state

    /**
     * Fallback used when the path field is blank: it is the field's placeholder and the path whose
     * version is queried.
     */
    private val defaultExePath = TerraformExecutableProvider.getExecutablePath(project) ?: "terraform"

    /**
     * Version queries are launched in this child scope tied to this configurable.
     */
    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)

    /**
     * A stored null becomes an empty string so the text field can bind to it; isModified maps it
     * back with nullize.
     */
    private val exePathProp = AtomicProperty(state.exePath ?: "")
    /**
     * Stays null until a query finishes; a null or blank result is shown as not found.
     */
    private val tfVersionProp = AtomicProperty<String?>(null)
    private val kubeCrdProviderProp = AtomicProperty(state.kubeCrdProvider ?: "kubectl")

    /**
     * Assigned in createComponent, so listeners that fire before the panel exists update nothing
     * because of the safe calls.
     */
    private var tfVersionPane: JEditorPane? = null

    private val exePath: String
        get() = exePathProp.get()

    init {
        // Every edit of the path reruns the version query.
        exePathProp.afterChange { refreshTerraformVersion() }
        tfVersionProp.afterChange { version ->
            if (version.isNullOrBlank()) {
                tfVersionPane?.text = "Terraform executable not found on specified path"
            } else {
                tfVersionPane?.text = version
            }
        }
    }

    override fun createComponent(): DialogPanel = panel {
        row("Terraform executable:") {
            textFieldWithBrowseButton()
                .bindText(exePathProp)
                .align(AlignX.FILL)
                // the comment pane is used to display the detected Terraform version
                .comment("")
                .applyToComponent {
                    // Matches the fallback in refreshTerraformVersion, so an empty field shows the
                    // path whose version is displayed.
                    emptyText.text = defaultExePath
                }
                .also {
                    tfVersionPane = it.comment
                }

            // Runs the first query so the pane is filled when the panel is first built.
            refreshTerraformVersion()
        }
        group("Code Generation Settings") {
            buttonsGroup {
                row("Provider for Kubernetes CRD manifests:") {
                    contextHelp("The HashiCorp Kubernetes provider is officially supported but has limitations \u2014 e.g. clusters and CRDs must exist at plan time, which often forces multiple apply steps. The community-maintained Kubectl provider is a common workaround, as it can apply raw manifests more flexibly")
                    radioButton("Kubernetes")
                        .bindValue(kubeCrdProviderProp, "kubernetes")
                    radioButton("Kubectl")
                        .bindValue(kubeCrdProviderProp, "kubectl")
                }
            }
        }
    }

    override fun isModified(): Boolean {
        // nullize makes an empty field equal to a stored null path, so a stored null with the
        // field "" is not modified.
        return state.exePath != exePath.nullize() || state.kubeCrdProvider != kubeCrdProviderProp.get()
    }

    override fun apply() {
        fireApplied(this, project)
        state.exePath = exePath
        state.kubeCrdProvider = kubeCrdProviderProp.get()
    }

    private fun refreshTerraformVersion() {
        val exePath = exePathProp.get()
            .takeIf { it.isNotBlank() }
            ?: defaultExePath

        // The query runs on the IO dispatcher with a background progress indicator, and
        // runCatching turns any exception into null, which the pane reports as not found.
        coroutineScope.launch {
            val version = withContext(Dispatchers.IO) {
                withBackgroundProgress(project, "Obtaining Terraform version") {
                    runCatching {
                        TerraformRuntimeService.getInstance(project)
                            .getExecutableVersion(exePath, 2000)
                    }.getOrNull()
                }
            }

            // Setting the property triggers the listener in init that writes the pane text.
            tfVersionProp.set(version)
        }
    }

    override fun getDisplayName() = "Terraform"

    override fun getId() = ID

    companion object {
        const val ID = "com.telsaria.ampintellij.terraform.settings"
    }

}
