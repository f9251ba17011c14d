/*
 * Adds a menu action that creates a bean-validation constraint annotation and its validator.
 * actionPerformed first checks the project libraries for any known ConstraintValidator class. When
 * none is found, it offers to add the Spring validation dependency to a chosen build module and
 * opens the creation dialog only from the refresh success callback. The dialog edits a mutable
 * ValidatorModel; a Java or Kotlin template then creates the files inside a write command, and the
 * result is either announced and opened or reported in an error dialog.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.SpringBuddyNotifications
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.bean.navigation.navigate
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.ui.SbCreateActionEvent
import com.intellij.CommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel

class NewValidatorAction : AnAction() {

    companion object {
        /**
         * The same dependency supplies the artifactId shown to the user and the Maven coordinates
         * passed to the refresh.
         */
        private val validationDependency = CandidateDependencies.Spring.validation
    }

    init {
        templatePresentation.text = SpringBundle.message("newValidatorAnnotation.action.title")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val createActionEvent = SbCreateActionEvent.fromActionEvent(e)
        val project = createActionEvent.project
        // A match on any one of the possible names counts, so the project needs only one of them.
        val hasValidationLibrary = JavaEeClasses.Validation.ConstraintValidator.getAllPossibleFqns()
            .any { HProjectUtils.isClassAvailableInLibraries(project, null, it) }
        if (!hasValidationLibrary) {
            // showDialog is passed as the callback, and the early return keeps it from also
            // running now; if the user declines or no module is chosen, no dialog appears at all.
            suggestToAddValidationLibrary(project) { showDialog(createActionEvent, project) }
            return
        }
        showDialog(createActionEvent, project)
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = e.isGlobalActionPlace() || e.isUnderJavaPackage()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT makes the platform call update on a background thread rather than the UI thread.
        return ActionUpdateThread.BGT
    }

    private fun suggestToAddValidationLibrary(project: Project, doAfterRefresh: () -> Unit) {
        val okInstall = MessageDialogBuilder
            .yesNo(
                "No Validation Library",
                "<html>Would you like to add <code>${validationDependency.artifactId}</code> dependency into the project?"
            )
            .noText(CommonBundle.getCancelButtonText())
            .ask(project)
        if (!okInstall) return

        // Production modules without a build-system counterpart are dropped by mapNotNull.
        val buildSystemModules = ModuleProvider.getInstance(project).productionModules
            .mapNotNull { BuildSystemModuleProvider.getBuildSystemModule(it) }

        val module: BuildSystemModule?
        when (buildSystemModules.size) {
            0 -> {
                Messages.showErrorDialog(project, "No build modules found in the project", "Error")
                return
            }

            1 -> {
                module = buildSystemModules.first()
            }

            else -> {
                var selectedModule: BuildSystemModule? = buildSystemModules.first()
                val okSelect = DialogBuilder()
                    .title("Add Validation Library")
                    .centerPanel(
                        panel {
                            row("Module:") {
                                comboBox(
                                    buildSystemModules,
                                    SimpleListCellRenderer.create<BuildSystemModule> { label, value, _ ->
                                        label.text = value.module.name
                                        label.icon = AllIcons.Nodes.Module
                                    }
                                )
                                    .bindItem({ selectedModule }, { selectedModule = it })
                            }
                        }
                    )
                    .resizable(true)
                    .showAndGet()
                // Cancelling the picker yields null, which the check below turns into an early
                // return.
                module = if (okSelect) selectedModule else null
            }
        }
        if (module == null) return

        // The change is committed before the refresh starts; refresh receives the dependency's
        // Maven coordinates and calls doAfterRefresh as its success callback.
        val mutable = module.mutate()
        mutable.addDependency(validationDependency)
        mutable.commit()
        mutable.refresh(
            needToAvailableArtifacts = listOf(validationDependency.toMavenCoordinates()),
            onSuccess = doAfterRefresh
        )
    }

    private fun showDialog(createActionEvent: SbCreateActionEvent, project: Project) {
        val selectedPackage = createActionEvent.selectedPackage
        // Fails with IllegalStateException when the event carries no source root.
        val selectedSourceRoot = checkNotNull(createActionEvent.selectedSourceRoot) { "No source root found" }
        // The model starts from the selected package, source root and language, with
        // java.lang.String and blank strings in the remaining slots.
        val uiValidatorModel = ValidatorModel.Mutable.Impl(
            "",
            selectedPackage,
            "",
            selectedPackage,
            "java.lang.String",
            "",
            selectedSourceRoot,
            createActionEvent.language
        )
        val panel = ValidatorPanel(
            project, uiValidatorModel, createActionEvent.availableSourceRoots, createActionEvent.availableLanguages
        )
        val ok = DialogBuilder(project)
            .title(SpringBundle.message("newValidatorAnnotation.title"))
            .centerPanel(panel.panel)
            .dimensionKey("com.telsaria.ampsbb.mvc.validator.NewValidatorAction")
            .resizable(true)
            .showAndGet()
        if (!ok) return
        val model = panel.model
        // Only JAVA and KOTLIN have templates. Any other language throws
        // UnsupportedOperationException, which is outside runCatching and so is not shown in the
        // error dialog.
        val template = when (model.language) {
            SourceLanguage.JAVA -> JavaValidatorTemplate(model)
            SourceLanguage.KOTLIN -> KtValidatorTemplate(model)
            else -> throw UnsupportedOperationException()
        }
        // Anything thrown while the files are created is caught here and shown to the user instead
        // of propagating.
        val result = runCatching {
            WriteCommandAction.writeCommandAction(project).withName("Create MVC Validator").compute<List<PsiElement>, Throwable> {
                template.create()
            }
        }
        result.onSuccess { elements ->
            if (elements.size > 1) {
                SpringBuddyNotifications.showCreatedFilesNotification(project, elements)
            }
            elements.firstOrNull()?.let { it.navigate(true) }
        }.onFailure { e ->
            Messages.showErrorDialog(project, "Can not create validator annotation: ${e.message}", "Error")
        }
    }
}
