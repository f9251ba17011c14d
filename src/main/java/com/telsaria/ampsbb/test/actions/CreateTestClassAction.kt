package com.telsaria.ampsbb.test.actions

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.configurer.SpringTestConfigurer
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationWizard
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateTestClassAction : SbbElementCreationAction(TestGenerationBundle.message("spring.test.action.create"), TestIcons.newTestIcon) {

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // Returns an empty array, with no wizard, when the directory has no module or no main
        // module.
        val module = directory.module?.let { HModule.of(it) }?.mainModule ?: return arrayOf()

        val context = TestGenerationContext(module, directory)

        val wizard = TestGenerationWizard(context)
        if (wizard.showAndGet()) {
            val initialContext = wizard.model
            // The configurer runs only when the wizard is confirmed, using the model it collected.
            SpringTestConfigurer(initialContext, HModule.of(module)).configure()
        }
        // Always empty, because the configurer does its own file changes.
        return arrayOf()
    }

    override fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean {
        // Treated as an unsupported project while unit-test generation is switched off in the
        // registry.
        return super.isIncorrectProject(project, e) || !SpringBuddyRegistryKeys.isEnabledUnitTestGeneration
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        super.customUpdate(e, project)

        // Can only narrow the base decision, never enable an action the base hid.
        if (e.presentation.isEnabledAndVisible) {
            val view = LangDataKeys.IDE_VIEW.getData(e.dataContext)
            var enabled = false
            if (view != null) {
                val directoryService = JavaDirectoryService.getInstance()
                val projectFileIndex = ProjectRootManager.getInstance(project).fileIndex
                // Enabled if at least one selected directory is test source that maps to a
                // package.
                view.directories.forEach { dir ->
                    if (projectFileIndex.isInTestSourceContent(dir.virtualFile) && directoryService.getPackage(dir) != null) {
                        enabled = true
                    }
                }
            }
            e.presentation.isEnabledAndVisible = enabled
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
