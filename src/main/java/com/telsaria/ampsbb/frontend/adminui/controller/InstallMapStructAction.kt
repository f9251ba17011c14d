/*
 * An IDE action that configures MapStruct for a build module and then tidies the generated mapper
 * classes. It first picks the build module: the one matching the view model's selected source root
 * module, or else one the user chooses from a popup. Once a module is chosen, a coroutine on the
 * EDT runs the language-specific MapStruct configurer inside a write command. It then refreshes
 * the module with the mapstruct artifact required and calls onSuccess in smart mode. Separately,
 * once org.mapstruct.Mapper resolves, it shortens references in the mapper classes of new
 * MapStruct DTO items.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.waitUntilClassAvailable
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.mapstruct.MapstructConfigurer
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.ui.components.JBLabel
import com.intellij.util.getApplication
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class InstallMapStructAction(
    private val vm: BaseCrudViewModel
) : AnAction(
    SpringFrontendMessageBundle.message("install.mapstruct"),
    SpringFrontendMessageBundle.message("configure.mapstruct"),
    AllIcons.Actions.IntentionBulb
) {

    /**
     * Assigned only by installMapStruct and never cleared, so it holds the most recently launched
     * job and isAlreadyRunning depends on that job's isActive.
     */
    private var installJob: Job? = null

    /**
     * False before any run and again once the last job completes or is cancelled.
     */
    val isAlreadyRunning: Boolean get() = installJob?.isActive == true

    override fun actionPerformed(e: AnActionEvent) {
        // The component is needed to derive the modality state; if it is missing,
        // IllegalArgumentException is thrown, and a component that is not a JComponent fails the
        // cast.
        val contextComponent = (e.dataContext.getData(PlatformDataKeys.CONTEXT_COMPONENT)
            ?: throw IllegalArgumentException("Internal error: no context JComponent")) as JComponent

        selectBuildSystemModuleThenRun(e) { module ->
            val state = ModalityState.stateForComponent(contextComponent)
            installMapStruct(state, module)
        }
    }

    private fun installMapStruct(modalityState: ModalityState, buildSystemModule: BuildSystemModule) {
        // Runs on the EDT with the invoking component's modality, so the coroutine can proceed
        // while that component's modal dialog is showing.
        installJob = vm.coroutineScope.launch(Dispatchers.EDT + modalityState.asContextElement()) {
            WriteCommandAction.runWriteCommandAction(vm.project) {
                // The configurer changes the module returned by mutate, and commit applies the
                // changes inside the same write command.
                val mutableModule = buildSystemModule.mutate()
                val element: PsiElement = mutableModule.config
                val service = LanguageServiceManager.getInstance(element.project)
                    .getService(element.language, MapstructConfigurer::class.java)
                // If no configurer is registered for the config element's language, an
                // IllegalArgumentException naming that language is thrown before anything is
                // changed.
                requireNotNull(service) { "Unsupported language '${element.language.displayName}'" }
                service.run(mutableModule)
                mutableModule.commit()
            }
            buildSystemModule.refresh(
                modalityState,
                onSuccessInSmartMode = false,
                needToAvailableArtifacts = listOf(CandidateDependencies.Misc.mapstruct.withoutVersion().toMavenCoordinates())
            ) {
                // onSuccess is deferred through smartInvokeLater, so it runs only outside dumb
                // mode and within the captured modality.
                DumbService.getInstance(vm.project).smartInvokeLater({ onSuccess() }, modalityState)
            }
            // Scheduled with the non-modal state, so it waits until modal dialogs close. It then
            // waits for org.mapstruct.Mapper to resolve in the selected source root module, then
            // for smart mode.
            getApplication().invokeLater({
                waitUntilClassAvailable(vm.selectedSourceRootModule, arrayOf("org.mapstruct.Mapper")).onProcessed {
                    DumbService.getInstance(vm.project).runWhenSmart {
                        // Only NewMapStruct items are processed; an item is skipped if it has no
                        // mapper model or mapper info, or if its class cannot be resolved.
                        vm.dtoItems.get()
                            .filterIsInstance<DtoItem.NewMapStruct>()
                            .forEach { dtoItem ->
                                dtoItem.model.mapperModel?.mapperInfo?.let { mapper ->
                                    Fqn(mapper.className, mapper.packageName).toPsiClass(vm.project)?.let { pc ->
                                        vm.project.write {
                                            // Runs inside the project write helper because it
                                            // edits the mapper class PSI.
                                            pc.shortenReferences()
                                        }
                                    }
                                }
                            }
                    }
                }
            }, ModalityState.nonModal())
        }
    }

    /**
     * Hook for subclasses that does nothing by default; it is called after the refresh callback,
     * in smart mode.
     */
    open fun onSuccess() {}

    /**
     * When the source root module already has a build module, onSelect runs immediately; otherwise
     * it runs only when the user picks an entry.
     */
    private fun selectBuildSystemModuleThenRun(e: AnActionEvent, onSelect: (BuildSystemModule) -> Unit) {
        val module = vm.selectedSourceRootModule
        val existingConfig = BuildSystemModuleProvider.getBuildSystemModule(module)
        if (existingConfig != null) {
            onSelect(existingConfig)
            return
        }
        val configs = BuildSystemModuleUtils.collectBuildSystemModules(vm.project)
            .sortedBy { it.module.name }
        if (configs.isEmpty()) {
            // With no build modules in the project, the user sees an error and onSelect never
            // runs.
            showBuildSystemNotFoundErrorDialog()
            return
        }

        val filterFieldPopup = JBPopupFactory.getInstance().createPopupChooserBuilder(configs)
            .setTitle(SpringFrontendMessageBundle.message("select.module.to.configure.mapstruct"))
            .setRenderer { _, value, _, _, _ ->
                JBLabel(value.module.name).apply {
                    icon = AllIcons.Actions.ModuleDirectory
                }
            }
            .setItemChosenCallback(onSelect)
            .createPopup()
        // If the popup is dismissed without a choice, onSelect is not called.
        filterFieldPopup.showInBestPositionFor(e.dataContext)
    }

    private fun showBuildSystemNotFoundErrorDialog() {
        Messages.showErrorDialog(
            vm.project,
            "Could not find build system module for installation",
            "Error"
        )
    }
}
