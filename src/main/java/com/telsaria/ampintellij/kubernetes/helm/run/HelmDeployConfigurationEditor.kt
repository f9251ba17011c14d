/*
 * Builds the Helm deploy run-configuration editor as a list of fragments. Each fragment pairs a
 * Swing component with a reset lambda, which copies the configuration's options into the
 * component, and an apply lambda, which writes the component back into the options. One Kubernetes
 * context combo box is shared between the context and namespace fragments, so the namespace
 * placeholder follows the selected context. The release name and chart fragments throw
 * ConfigurationException from their validations. Values files are held in a list as
 * project-relative strings and turned back into absolute canonical paths when applied.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.ui.KubernetesContextComboBox
import com.intellij.execution.ui.CommonParameterFragments
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.setEmptyState
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.ui.ListUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import java.awt.Dimension
import java.io.File
import java.util.Collections
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JPanel

class HelmDeployConfigurationEditor(
    configuration: HelmDeployRunConfiguration,
    val project: Project
) : FragmentedSettingsEditor<HelmDeployRunConfiguration>(configuration) {

    /**
     * The combo box is built once and passed to two fragments so that both react to the same
     * selection. listOfNotNull removes the null that createNamespaceTag returns, so the
     * create-namespace tag is simply left out on older or undetected Helm versions.
     */
    override fun createFragments(): MutableCollection<SettingsEditorFragment<HelmDeployRunConfiguration, out JComponent>> {
        val contextComboBox = KubernetesContextComboBox(project)
        return listOfNotNull(
                CommonParameterFragments.createHeader("Deploy"),
                contextFragment(contextComboBox),
                releaseNameFragment(),
                chartFragment(),
                namespaceFragment(contextComboBox),
                createNamespaceTag(),
                valuesFilesFragment()
        ).toMutableList()
    }

    private fun contextFragment(comboBox: KubernetesContextComboBox) =
            SettingsEditorFragment<HelmDeployRunConfiguration, LabeledComponent<KubernetesContextComboBox>>(
                    "helm.context",
                    "Kubernetes context",
                    "Deploy",
                    LabeledComponent.create(comboBox, "Kubernetes context:", BorderLayout.WEST),
                    SettingsEditorFragmentType.EDITOR,
                    { c, component ->
                        component.component.selectItem(
                                c.options.kubeconfigPath,
                                c.options.context
                        )
                    },
                    { c, component ->
                        val selectedContext = component.component.selectedItem as? KubernetesContext
                        // If nothing is selected, or the selection is not a KubernetesContext, the
                        // safe calls store null for both the kubeconfig path and the context name.
                        c.options.kubeconfigPath = selectedContext?.configFilePath
                        c.options.context = selectedContext?.name
                    },
                    { true }
            ).apply {
                // A non-removable fragment cannot be hidden by the user, so this field is always
                // on the form.
                isRemovable = false
            }


    private fun releaseNameFragment() =
            SettingsEditorFragment<HelmDeployRunConfiguration, LabeledComponent<JBTextField>>(
                    "helm.releaseName",
                    "Release Name",
                    "Deploy",
                    LabeledComponent.create(JBTextField(), "Release name:", BorderLayout.WEST),
                    SettingsEditorFragmentType.EDITOR,
                    { c, component -> component.component.text = c.options.releaseName },
                    { c, component -> c.options.releaseName = component.component.text },
                    { true },
            ).apply {
                isRemovable = false
            }.addValidation {
                // The check reads the options after apply has run. Whitespace-only names fail just
                // like null or empty ones.
                if (it.options.releaseName.isNullOrBlank()) throw ConfigurationException("Release name should not be empty")
            }

    private fun chartFragment(): SettingsEditorFragment<HelmDeployRunConfiguration, LabeledComponent<out TextFieldWithBrowseButton>> {
        // The !! throws while the editor is being built if the project has no guessable directory.
        val rootDir = project.guessProjectDir()!!
        val textField = textFieldWithDirectoryBrowse(project).withRelativePathRenderer(rootDir)

        return SettingsEditorFragment<HelmDeployRunConfiguration, LabeledComponent<out TextFieldWithBrowseButton>>(
                "helm.chart",
                "Chart",
                "Deploy",
                LabeledComponent.create(textField, "Chart:", BorderLayout.WEST),
                SettingsEditorFragmentType.EDITOR,
                { c, component -> component.component.text = c.options.chart ?: "" },
                { c, component -> c.options.chart = component.component.text },
                { true }
        ).apply {
            isRemovable = false
        }.addValidation {
            val chart = it.options.chart
            when {
                chart.isNullOrBlank() -> throw ConfigurationException("Chart should not be empty")
                // Only values that start with "." are resolved against the project directory, for
                // example "./charts/app". Any other non-blank value passes without a check.
                chart.startsWith(".") -> {
                    // A safe call is used here, so a missing project directory produces the "no
                    // Helm chart" error rather than an exception.
                    val chartDir = project.guessProjectDir()?.findFileByRelativePath(chart)
                    if (chartDir == null || !chartDir.isHelmChartDirectory()) {
                        throw ConfigurationException("Specified directory has no Helm chart")
                    }
                }
            }
        }
    }

    private fun namespaceFragment(context: KubernetesContextComboBox) =
            SettingsEditorFragment<HelmDeployRunConfiguration, LabeledComponent<JBTextField>>(
                    "helm.namespace",
                    "Namespace",
                    "Deploy",
                    LabeledComponent.create(
                            JBTextField().apply {
                                // The placeholder shows the default namespace of the selected
                                // context when the field is left empty. The listener refreshes it
                                // on every item event from the shared combo box, and Swing fires
                                // these for both deselection and selection.
                                setEmptyState(context.defaultNamespaceForSelected())
                                context.addItemListener {
                                    setEmptyState(context.defaultNamespaceForSelected())
                                }
                            },
                            "Namespace:",
                            BorderLayout.WEST
                    ),
                    SettingsEditorFragmentType.EDITOR,
                    { c, component -> component.component.text = c.options.namespace },
                    { c, component -> c.options.namespace = component.component.text },
                    { true }
            ).apply {
                isRemovable = false
            }

    private fun createNamespaceTag(): SettingsEditorFragment<HelmDeployRunConfiguration, TagButton>? {
        // The version is queried each time fragments are created and can be null. For example,
        // 3.1.x fails the 3.2.0 check and 3.2.0 passes it; in both the null and the failing case
        // no tag is added.
        val version = HelmCliExecutor.getInstance().getHelmVersion()

        if (version != null && version.isGreaterOrEqualThan(3, 2, 0)) {
            return SettingsEditorFragment.createTag(
                    "helm.createNamespace",
                    "Create the release namespace if not present",
                    "Deploy",
                    { it.options.createNamespace },
                    { configuration, value -> configuration.options.createNamespace = value }
            )
        } else return null
    }

    @Suppress("unused")
    private fun renderSubchartNotes() = SettingsEditorFragment.createTag<HelmDeployRunConfiguration>(
            "helm.renderSubchartNotes",
            "Render subchart notes",
            "Deploy",
            { it.options.renderSubchartNotes },
            { configuration, value -> configuration.options.renderSubchartNotes = value }
    )

    // Values files are stored as absolute paths and shown relative to the project directory.
    private fun valuesFilesFragment() = SettingsEditorFragment<HelmDeployRunConfiguration, ValuesFileList>(
            "helm.valuesFiles",
            "Additional values files",
            "Deploy",
            ValuesFileList("Values files:", project),
            SettingsEditorFragmentType.EDITOR,
            { c, component ->
                component.listModel.clear()
                // Stored absolute paths are shown relative to the project directory. For example,
                // /work/app/values/dev.yaml under /work/app becomes "values/dev.yaml". If no
                // project directory is found, mapNotNull drops every entry.
                component.listModel.addAll(
                        c.options.valuesFiles.mapNotNull { project.guessProjectDir()?.toNioPath()?.relativize(File(it).toPath())?.toCanonicalPath() }
                )
            },
            { c, component ->
                c.options.valuesFiles = Collections.list(component.listModel.elements()).mapNotNull {
                    // Each list entry is resolved against the project directory. Entries that no
                    // longer resolve to a file are dropped, and distinct removes duplicates. The
                    // last lambda makes the fragment start visible only when the configuration
                    // already has values files.
                    project.guessProjectDir()?.findFileByRelativePath(it)?.toNioPath()?.toAbsolutePath()?.toCanonicalPath()
                }.distinct().toMutableList()
            },
            { !it.options.valuesFiles.isNullOrEmpty() }
    )

    /**
     * A labeled panel wrapping a toolbar-decorated list. Its entries are the project-relative
     * strings that the fragment's reset and apply lambdas convert.
     */
    private class ValuesFileList(
            text: String,
            val project: Project
    ) : LabeledComponent<JPanel>() {

        // This model is the only data that the fragment lambdas read and write. The JBList just
        // displays it.
        val listModel = DefaultListModel<String>()

        val list = JBList(listModel)

        // The decorator supplies add and remove buttons that are wired to the two private handlers
        // below.
        val listPanel = ToolbarDecorator.createDecorator(list)
                .setAddAction { addFileItems() }
                .setRemoveAction { removeFileItem() }
                .setPreferredSize(Dimension(-1, 75))
                .createPanel()

        init {
            // The decorated panel becomes the labeled component, and the label is placed above it
            // instead of beside it.
            component = listPanel
            setText(text)
            labelLocation = BorderLayout.NORTH
        }

        private fun addFileItems() {
            // The positional flags allow plain files only, with no folders or jars, and allow
            // several files to be selected at once.
            val chooser = FileChooserDescriptor(
                    true, false, false, false, false, true
            ).apply {
                title = "Select Values Files"
                isForcedToUseIdeaFileChooser = true
            }
            // The !! throws if the project has no guessable directory, before the chooser opens.
            val rootDir = project.guessProjectDir()!!
            // The chosen files are made relative to the project root. Any that are already listed
            // are skipped, so picking the same file twice does not duplicate it.
            FileChooser.chooseFiles(chooser, project, list, null) { files ->
                files.map { rootDir.toNioPath().relativize(it.toNioPath()).toCanonicalPath() }
                        .filter { !listModel.contains(it) }
                        .forEach { listModel.addElement(it) }
            }
        }

        private fun removeFileItem() {
            // Every selected entry is removed from the model. The options change only when the
            // fragment's apply lambda next runs.
            ListUtil.removeSelectedItems(list)
        }
    }
}
