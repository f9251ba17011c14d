/*
 * Shows a dialog for creating or editing one Docker registry entry. It has a name field, a combo
 * box of the registry providers registered on the extension point, and a settings group that holds
 * the selected provider's own configurable panel. Observable properties in one PropertyGraph drive
 * the UI: changing the provider swaps the panel, and the provider's suggested name flows into the
 * name field. The config getter merges the name, the provider id and the provider's settings into
 * a DockerRegistryConfig.
 */
package com.telsaria.ampintellij.docker.registry

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JList

class DockerRegistryDialog(
    val project: Project,
    private val initialConfig: DockerRegistryConfig? = null
) : HDialogWrapper(project) {

    /**
     * Maps each registered provider id to its display name. If no provider is registered,
     * keys.first() below throws.
     */
    private val providers: Map<String, String> = DockerRegistrySupport.EP_NAME.extensionList
        .associate { it.id to it.displayName }

    private val graph = PropertyGraph()
    private val nameProp = graph.property(initialConfig?.name ?: "")
    /**
     * Edit mode starts on the saved provider, and create mode starts on the first provider in
     * extension order.
     */
    private val registryProp = graph.property(initialConfig?.registryId ?: providers.keys.first())
    /**
     * Keeps one configurable per provider id, so switching back to a provider reuses the same
     * instance. getOrPut treats a stored null as missing, so ids without a configurable are looked
     * up again.
     */
    private val myConfigurables = mutableMapOf<String, DockerRegistrySupport.Configurable?>()
    private val myPanels = mutableMapOf<String, JComponent?>()

    val registryId: String
        get() = registryProp.get()

    private val loadingProp = graph.property(false)
    private val suggestedNameProp = graph.property("")

    init {
        title = DockerBundle.message(if (initialConfig == null) "registry.dialog.title.create" else "registry.dialog.title.edit")
        setWidth(650)

        // init() builds the UI through createCenterPanel, so the first provider's panel already
        // exists before the name dependency below is added.
        init()

        // The name field copies each suggested name. The true flag drops this link once the user
        // edits the name, so a typed name is not overwritten.
        nameProp.dependsOn(suggestedNameProp, true) {
            suggestedNameProp.get()
        }
    }

    override fun createCenterPanel() =
        panel {
            row(DockerBundle.title("registry.dialog.name")) {
                textField()
                    .bindText(nameProp)
                    .addValidationRule(DockerBundle.message("registry.dialog.name.required")) { it.text.isNullOrBlank() }
                    .addValidationRule(DockerBundle.message("registry.dialog.name.exists")) { field ->
                        field.text != initialConfig?.name && DockerRegistryService.getInstance().registries
                            .any { it.name == field.text }
                    }
                    .align(AlignX.FILL)
            }
            row(DockerBundle.title("registry.dialog.registry")) {
                comboBox(
                    providers.keys, object : SimpleListCellRenderer<String?>() {
                        override fun customize(
                            list: JList<out String?>,
                            value: String?,
                            index: Int,
                            selected: Boolean,
                            hasFocus: Boolean
                        ) {
                            // The label comes from the providers map, and the icon falls back to
                            // the generic Docker icon when the provider has none.
                            if (value != null) {
                                text = providers[value]
                                val provider = DockerRegistrySupport.getById(value)
                                icon = provider?.icon ?: DockerIcons.General.docker
                            }
                        }
                    }
                )
                    .bindItem(registryProp)
                    .align(AlignX.FILL)
            }
            panel {
                group(DockerBundle.title("registry.dialog.settings")) {
                    row {
                        val placeholder = placeholder()
                            .align(AlignX.FILL)

                        // Fills the placeholder for the initial provider, then refills it on every
                        // later selection change.
                        setupConfigurable(placeholder)
                        registryProp.afterChange {
                            setupConfigurable(placeholder)
                        }
                    }
                        .visibleIf(loadingProp.not())
                }
            }
        }

    private fun setupConfigurable(placeholder: Placeholder) {
        val configurablePanel = myPanels.getOrPut(registryId) {
            createPanel(registryId)
        }

        placeholder.component = configurablePanel
    }

    /**
     * The initialConfig is passed to whichever provider's configurable is created, even one the
     * entry was not saved with.
     */
    private fun createPanel(registryId: String) : JComponent? {
        val configurablePanel = myConfigurables
            .getOrPut(registryId) {
                DockerRegistrySupport.getById(registryId)
                    ?.createConfigurable(project, initialConfig)
            }

        // Because configurables are cached, this listener is attached once per non-null
        // configurable.
        configurablePanel
            ?.onSuggestedNameChange {
                suggestedNameProp.set(it)
            }

        return configurablePanel?.getPanel()
    }

    /**
     * In edit mode this mutates and returns initialConfig itself, so the stored object changes on
     * every read. Only the selected provider's configurable writes its settings into it.
     */
    val config: DockerRegistryConfig
        get() {
            val config = initialConfig ?: DockerRegistryConfig()
            config.name = nameProp.get()
            config.registryId = registryId
            myConfigurables[registryId]?.updateConfig(config)
            return config
        }

    /**
     * Validation rules re-run while the user types.
     */
    override fun continuousValidation() = true
}
