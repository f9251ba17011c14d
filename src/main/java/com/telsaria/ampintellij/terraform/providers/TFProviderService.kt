/*
 * Adds a Terraform provider block to a configuration, optionally asking the user first for an
 * alias and provider-specific settings in a dialog. The PSI entry point opens a change on the
 * configuration that contains the file and builds the provider through the shared private path. It
 * then commits that change inside a write command and navigates to the new block. The private path
 * computes an alias when the provider's source is already declared without one, and builds a view
 * model and dialog only when an alias or a configurable provider calls for it.
 */
package com.telsaria.ampintellij.terraform.providers

import com.telsaria.ampdepl.structurepanel.DeploymentTreeRefresher
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.startChange
import com.telsaria.ampintellij.terraform.model.hcl.psiElement
import com.telsaria.ampintellij.terraform.model.utils.addProvider
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.model.utils.getProviderByRef
import com.telsaria.ampintellij.terraform.model.utils.getProvidersByName
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

@Service(Service.Level.APP)
class TFProviderService {

    companion object {
        /**
         * Resolves the single application-level instance registered by the annotation above.
         */
        fun getInstance(): TFProviderService = ApplicationManager.getApplication().service()
    }

    fun addProvider(psiFile: PsiFile, providerBean: TerraformProviderBean) {
        val project = psiFile.project
        // Returns early, changing nothing, if the file does not belong to a configuration.
        val tfModule = TFConfigurationPsi.containingFile(psiFile) ?: return
        // Edits are made on this change object and reach the file only through commitChanges
        // below, so an early return skips that commit.
        val tfModuleChange = tfModule.startChange()
        // Passed on as the target file name instead of the default "providers"; for example,
        // main.tf gives "main".
        val origProviderName: String = psiFile.virtualFile.nameWithoutExtension
        val provider: TFProvider = addProvider(project, tfModuleChange, providerBean, origProviderName) ?: return
        // The reference is captured before the commit so that the committed block can be looked up
        // again afterwards.
        val providerRef = provider.ref ?: return

        WriteCommandAction.writeCommandAction(psiFile.project).withName("Add ${providerBean.displayName} provider").run<Throwable> {
            tfModuleChange.commitChanges()

            // Re-reads the provider from the committed configuration, and navigates and selects it
            // in the tree only when its PSI element is Navigatable.
            val psi = tfModule.getProviderByRef(providerRef)?.block?.psiElement()
            if (psi is Navigatable) {
                psi.navigate(true)
                DeploymentTreeRefresher.selectInTree(psi)
            }
        }
    }

    /**
     * Interactive variant: because a project is passed, a dialog is shown whenever an alias or
     * configuration is needed.
     */
    fun addProvider(project: Project, tfModel: TFConfiguration, provider: TerraformProviderBean, fileName: String = "providers"): TFProvider? =
        addProvider(project, tfModel, provider, fileName, null)

    /**
     * Non-interactive variant: the null project suppresses the dialog, and a caller-supplied view
     * model can preset its values.
     */
    fun addProviderSilently(tfModel: TFConfiguration, provider: TerraformProviderBean, viewModel: TerraformProvider.ConfigurableViewModel?, fileName: String = "providers"): TFProvider? =
        addProvider(null, tfModel, provider, fileName, viewModel)

    private fun addProvider(project: Project?, tfConfiguration: TFConfiguration, providerBean: TerraformProviderBean, fileName: String, initialViewModel: TerraformProvider.ConfigurableViewModel?): TFProvider? {
        // Holds the name under which this source is already declared, or null if it is not
        // declared; the set below collects the alias, or else the name, of each of those
        // instances.
        val existingProviderName = tfConfiguration.findProviderName(providerBean.source)
        val providerInstances = if (existingProviderName != null) tfConfiguration.getProvidersByName(existingProviderName).map { it.alias ?: it.name }.toSet() else emptySet()
        // provider is already declared: pick the first free "<name>-N" alias
        val alias: String? = if (existingProviderName in providerInstances) {
            // Suffixes start at 2 and skip taken ones; for example, with {aws, aws-2} declared,
            // the alias becomes aws-3.
            var aliasIdx = 2
            while (providerInstances.contains("$existingProviderName-$aliasIdx")) aliasIdx++
            "$existingProviderName-$aliasIdx"
        } else null

        // This is null unless the provider implementation offers a configuration view model.
        val providerSupport = providerBean.instance as? TerraformProvider.WithConfigurable
        // If no alias is needed and there is nothing to configure, the provider is added directly,
        // without an alias or a dialog.
        if (alias == null && providerSupport == null) {
            return tfConfiguration.addProvider(providerBean, null, fileName)
        }

        // The view model is chosen in this order: the caller's, then the provider's own, then a
        // plain base model.
        val viewModel = initialViewModel ?: providerSupport?.createConfigurableViewModel(tfConfiguration) ?: TerraformProvider.ConfigurableViewModel(tfConfiguration)
        // Prefills the computed alias so that the dialog shows it and createProvider uses it
        // unless the user edits it.
        alias?.let { viewModel.aliasProp.set(it) }

        // A cancelled dialog returns null, so nothing is added and the caller does not commit.
        if (project != null && !showAndGetProviderDialog(project, providerBean, providerSupport, viewModel, alias != null)) return null
        return viewModel.createProvider(providerBean, fileName)
    }

    /**
     * The alias row appears only when an alias was computed; the configurable may be null, in
     * which case only that row, if any, is shown.
     */
    private fun showAndGetProviderDialog(project: Project, provider: TerraformProviderBean, providerSupport: TerraformProvider.WithConfigurable?, viewModel: TerraformProvider.ConfigurableViewModel, showAlias: Boolean = true): Boolean {
        val configurable = providerSupport?.createConfigurable(project, viewModel)
        val dialog = object : HDialogWrapper(project) {
            init {
                title = "Add ${provider.displayName} provider"
                init()
            }

            override fun createCenterPanel(): DialogPanel = panel {
                if (showAlias) {
                    row("Alias:") {
                        // The binding writes the user's edits back into aliasProp, which
                        // createProvider later reads.
                        textField().bindText(viewModel.aliasProp).align(AlignX.FILL)
                    }
                }
                @Suppress("UnstableApiUsage")
                configurable?.configurePanel()?.invoke(this)
            }
        }
        // Returns true only when the user confirms the dialog.
        return dialog.showAndGet()
    }
}
