/*
 * Builds the wizard step that asks for a new Helm chart's name and target directory. Both fields
 * are bound to the view model's graph properties, so edits flow straight into HelmChartViewModel.
 * The name check reads the directory from that same view model, so it sees whatever directory is
 * chosen when the dialog is applied. The step reports no previous or next step id.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.textField

import javax.swing.JComponent

open class HelmChartDialogMainStep<T : HelmChartViewModel>(
    protected val project: Project,
    protected val viewModel: T
) : AbstractDeploymentWizardStep() {

    companion object {
        const val ID = "HelmChartDialogMainStep"
    }

    override fun createComponent(): JComponent = panel {
        nameRow()
        dirRow()
    }

    /**
     * These are protected Panel extensions, so subclasses can place the rows in their own panels.
     */
    protected fun Panel.nameRow(): Row =
        row(KubernetesBundle.title("helm.chart.create.dialog.name")) {
            textField()
                .bindText(viewModel.nameProp)
                .validationOnApply {
                    // The checks run in order and the first match wins: blank, then any
                    // whitespace, then a clash. For example, "my chart" fails on whitespace before
                    // any lookup.
                    when {
                        it.text.isBlank() -> error(KubernetesBundle.message("helm.chart.create.dialog.name.validation.empty"))
                        it.text.contains(Regex("""\s""")) -> error(KubernetesBundle.message("helm.chart.create.dialog.name.validation.spaces"))
                        // A clash is a child named exactly the name or the name plus .yaml, so
                        // "app" is refused beside app.yaml. With no directory, both lookups yield
                        // null and the check passes.
                        viewModel.dir?.findChild(it.text) != null || viewModel.dir?.findChild("${it.text}.yaml") != null -> error(
                            KubernetesBundle.message(
                                "helm.chart.create.dialog.name.validation.exists",
                                it.text
                            )
                        )
                        else -> null as ValidationInfo?
                    }
                }
                .align(AlignX.FILL)
        }

    protected fun Panel.dirRow(): Row =
        row(KubernetesBundle.title("helm.chart.create.dialog.directory")) {
            textFieldWithDirectoryBrowse(project)
                .bindVirtualFile(viewModel.dirProp)
                .validateExisting()
                .align(AlignX.FILL)
        }


    override fun getStepId() = ID

    override fun getNextStepId(): Any? = null

    override fun getPreviousStepId() = null
}
