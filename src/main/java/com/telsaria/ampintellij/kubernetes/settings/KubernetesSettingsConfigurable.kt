/*
 * Backs the Kubernetes settings page, moving values between the persisted settings state and the
 * form. Each setting is copied from the state into an observable property or list model at
 * construction. The form binds its fields to those properties, isModified compares them with the
 * state, and apply writes them back. Editing the Helm path starts a background Helm version probe
 * whose result is shown under the Helm path field. A change to the set of kubeconfig files also
 * publishes a reset event for the Helm service view contributor.
 */
package com.telsaria.ampintellij.kubernetes.settings

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpecHolder
import com.telsaria.ampintellij.settings.fireApplied
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.emptyText
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ListUtil
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise
import java.awt.Dimension
import javax.swing.DefaultListModel
import javax.swing.JEditorPane
import javax.swing.JList
import javax.swing.JPanel
import kotlin.io.path.pathString

/**
 * Reads the state once when constructed, so every later comparison and the form's initial values
 * come from that snapshot.
 */
class KubernetesSettingsConfigurable : Configurable, SearchableConfigurable {

    // A null value stands for the latest bundled API version
    data class KubernetesApiVersion(
        val value: String? = null
    ) {
        companion object {
            private val LATEST = KubernetesApiVersion()
            /**
             * The holder's versions are listed in reverse order, placed after the Latest entry.
             */
            private val PROVIDED_VERSIONS = KubernetesSpecHolder.PROVIDED_VERSIONS
                .reversed()
                .map { KubernetesApiVersion(it) }
            /**
             * Because this is a data class, an entry built from a null state value equals LATEST,
             * so the combo box can preselect Latest when nothing is stored.
             */
            val ALL_VERSIONS = listOf(LATEST) + PROVIDED_VERSIONS
        }
    }

    companion object {
        val DISPLAY_NAME = KubernetesBundle.message("kubernetes.settings")
        const val ID = "com.telsaria.ampintellij.kubernetes.settings"
    }

    private val stateComponent = KubernetesSettingsStateComponent.getInstance()
    private val state: KubernetesSettingsState = stateComponent.state

    private val graph = PropertyGraph()
    /**
     * Null settings become empty strings for the text fields, and the getters below turn blank
     * text back into null; for example, a null kubectlPath gives "", which reads back as null and
     * does not count as a change.
     */
    private val kubectlPathProp = graph.property(state.kubectlPath ?: "")
    private val helmPathProp = graph.property(state.helmPath ?: "")
    private val apiVersionProp = graph.property(KubernetesApiVersion(state.apiVersion))
    private val helmMainValuesFileProp = graph.property(state.helmMainValuesFile ?: "")
    private val helmValuesFilePatternProp = graph.property(state.helmValuesFilePattern ?: "")
    /**
     * Holds a working copy of the stored kubeconfig paths, so add and remove actions touch only
     * this model until apply.
     */
    private val kubeconfigListModel = DefaultListModel<String>().apply { addAll(state.kubeconfigFiles) }

    private fun getKubectlPath() = kubectlPathProp.get().takeIf { it.isNotBlank() }
    private fun getHelmPath() = helmPathProp.get().takeIf { it.isNotBlank() }
    private fun getApiVersion() = apiVersionProp.get().value
    private fun getHelmMainValuesFile() = helmMainValuesFileProp.get().takeIf { it.isNotBlank() }
    private fun getHelmValuesFilePattern() = helmValuesFilePatternProp.get().takeIf { it.isNotBlank() }
    /**
     * Keeps the model's order, though callers compare the result as a set.
     */
    private fun getKubeconfigFiles() = kubeconfigListModel.elements().toList()

    /**
     * Each edit of the Helm path starts a new version probe; until createComponent has run,
     * helmVersionPane is null and the probe's text is dropped.
     */
    init {
        helmPathProp.afterChange {
            updateHelmVersionLabel()
        }
    }

    private var helmVersionPane: JEditorPane? = null

    override fun createComponent() = panel {

        group(KubernetesBundle.message("kubernetes.settings.tools")) {
            row(KubernetesBundle.title("kubernetes.settings.kubectl.path")) {
                textFieldWithBrowseButton()
                        .bindText(kubectlPathProp)
                        .align(AlignX.FILL)
                        .applyToComponent {
                            emptyText.setText("kubectl")
                        }
            }
            row(KubernetesBundle.title("kubernetes.settings.helm.path")) {
                val cell = textFieldWithBrowseButton()
                        .bindText(helmPathProp)
                        .align(AlignX.FILL)
                        .comment("")
                        .applyToComponent {
                            emptyText.setText("helm")
                        }

                helmVersionPane = cell.comment

                // Runs one probe when the form is built, so the stored Helm path shows a version
                // line straight away.
                updateHelmVersionLabel()
            }
        }

        // The API version selector appears only when that plugin check returns false; otherwise
        // apiVersionProp keeps its loaded value and is saved unchanged.
        if (!DeploymentPluginUtils.isKubernetesPluginEnabled) {
            group(KubernetesBundle.message("kubernetes.settings.schema")) {
                row(KubernetesBundle.title("kubernetes.settings.apiVersion")) {
                    comboBox(KubernetesApiVersion.ALL_VERSIONS, object : ColoredListCellRenderer<KubernetesApiVersion>() {
                        override fun customizeCellRenderer(
                            list: JList<out KubernetesApiVersion>,
                            value: KubernetesApiVersion?,
                            index: Int,
                            selected: Boolean,
                            hasFocus: Boolean
                        ) {
                            // An entry with a value shows it as is, and the null entry shows
                            // "Latest" followed by the bundled version in gray italics.
                            value?.value
                                ?.let {
                                    append(it)
                                }
                                ?: run {
                                    append("Latest ")
                                    append("(" + KubernetesSpecHolder.LATEST_VERSION + ")",
                                            SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
                                }
                        }
                    })
                            .align(AlignX.FILL)
                            .bindItem(apiVersionProp)
                }
            }
        }

        group(KubernetesBundle.message("kubernetes.settings.helm")) {
            row(KubernetesBundle.title("kubernetes.settings.helm.mainValuesFile")) {
                textField()
                        .bindText(helmMainValuesFileProp)
                        .align(AlignX.FILL)
                        .applyToComponent {
                            emptyText.setText("values.yaml")
                        }
            }
            row(KubernetesBundle.title("kubernetes.settings.helm.additionalValuesFiles")) {
                textField()
                        .bindText(helmValuesFilePatternProp)
                        .align(AlignX.FILL)
                        .applyToComponent {
                            emptyText.setText("**/values*.yaml")
                        }
            }
        }

        group("Kubeconfig Files") {
            row {
                cell(createKubeconfigFilesList(kubeconfigListModel))
                        .align(AlignX.FILL)
            }
        }
    }

    /**
     * Runs the Helm call on the shared application executor. A null result shows the not-found
     * message; otherwise the pane shows the version text.
     */
    private fun updateHelmVersionLabel() {
        val promise = AsyncPromise<Unit>()

        AppExecutorUtil.getAppExecutorService()
                .execute {
                    try {
                        val version = tryGetHelmVersion()

                        if (version != null) {
                            helmVersionPane?.text = "Version: $version"
                        } else {
                            helmVersionPane?.text = "Helm executable not found on specified path"
                        }
                    } catch (t: Throwable) {
                        promise.setError(t)
                        return@execute
                    }

                    promise.setResult(Unit)
                }
    }

    private fun createKubeconfigFilesList(
            listModel: DefaultListModel<String>,
    ) : JPanel {
        val fileList = JBList(listModel)
        return ToolbarDecorator.createDecorator(fileList)
                .setAddAction {
                    // The six flags allow single files only, not folders or jar contents, and the
                    // last flag allows selecting several at once.
                    val descriptor = FileChooserDescriptor(true, false, false, false, false, true)
                            .apply {
                                title = "Select Kubeconfig File"
                                isForcedToUseIdeaFileChooser = true
                            }

                    // Converts each selection to an absolute path and skips paths the model
                    // already holds; choosing a listed file again together with a new one adds
                    // only the new path.
                    FileChooser.chooseFiles(descriptor, null, fileList, null) { files ->
                        files.map { it.toNioPath().toAbsolutePath().pathString }
                                .filter { path ->
                                    listModel.contains(path).not()
                                }
                                .forEach {
                                    listModel.addElement(it)
                                }
                    }
                }
                .setRemoveAction {
                    // Removes every selected row from the list model, so multi-row removal works.
                    ListUtil.removeSelectedItems(fileList)
                }
                .setPreferredSize(Dimension(-1, 75))
                .createPanel()
    }

    /**
     * Any exception from the Helm call yields null, and a blank path is passed on as null.
     */
    private fun tryGetHelmVersion(): String? {
        return runCatching { HelmCliExecutor.getInstance().executeHelmVersion(helmPath = getHelmPath()) }
                .getOrNull()
    }

    /**
     * Text settings are compared after blank-to-null mapping, and kubeconfig files are compared as
     * sets, so a reorder alone, such as [a, b] against [b, a], does not enable Apply.
     */
    override fun isModified() =
            state.kubectlPath != getKubectlPath()
                    || state.helmPath != getHelmPath()
                    || state.apiVersion != getApiVersion()
                    || state.helmMainValuesFile != getHelmMainValuesFile()
                    || state.helmValuesFilePattern != getHelmValuesFilePattern()
                    || state.kubeconfigFiles.toSet() != getKubeconfigFiles().toSet()


    override fun apply() {
        // Runs before any state field is written.
        fireApplied(this)

        // This must be computed before the fields below are overwritten, since afterwards the two
        // sets would always match; a reorder-only change leaves the stored list as it was.
        val kubeconfigFilesChanged = state.kubeconfigFiles.toSet() != getKubeconfigFiles().toSet()

        with(stateComponent.state) {
            kubectlPath = getKubectlPath()
            helmPath = getHelmPath()
            apiVersion = getApiVersion()
            helmMainValuesFile = getHelmMainValuesFile()
            helmValuesFilePattern = getHelmValuesFilePattern()
            if (kubeconfigFilesChanged) {
                kubeconfigFiles.clear()
                kubeconfigFiles.addAll(getKubeconfigFiles())
            }
        }

        // Only a real change in the kubeconfig set sends the reset event for the Helm contributor,
        // so other edits don't trigger it.
        if (kubeconfigFilesChanged) {
            ApplicationManager.getApplication()
                    .messageBus
                    .syncPublisher(ServiceEventListener.TOPIC)
                    .handle(ServiceEventListener.ServiceEvent.createResetEvent(HelmServiceViewContributor::class.java))
        }
    }

    override fun getDisplayName() = DISPLAY_NAME

    /**
     * The search and navigation code finds this page by the ID constant.
     */
    override fun getId() = ID
}
