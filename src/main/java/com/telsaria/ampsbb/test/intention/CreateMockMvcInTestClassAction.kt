/*
 * Controls when the create-MockMvc action appears for a selected controller or Spring test class.
 * It hides the action first and passes the final decision to the parent action's update only when
 * the class and module qualify.
 */
package com.telsaria.ampsbb.test.intention

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateMockMvcInTestClassAction : CreateMockMvcAction() {

    companion object {
        const val ID: String = "com.telsaria.ampsbb.test.intention.CreateMockMvcInTestClassAction"
    }

    /**
     * Enabled for controllers, and for Spring test classes when the file is in a test context.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Starts hidden so that every early return below leaves the action unavailable; here only
        // the parent update can show it.
        e.presentation.isEnabledAndVisible = false

        val psiFile: PsiFile = ActionUtils.getPsiFile(e) ?: return
        val module = ActionUtils.getModule(e) ?: return

        val selectedClass = ActionUtils.getSelectedPsiClass(e) ?: return

        if (selectedClass.isController) {
            // For a controller, a module with a build system or a web MVC test dependency is
            // enough. The registry flag and the test root are not checked on this branch.
            if (BuildSystemModuleUtils.hasBuildSystem(module) || hasTestDependency(module)) {
                super.customUpdate(e, project)
            }

        } else if (selectedClass.isWebMvcTest || selectedClass.isSpringBootTest || selectedClass.isDataJpaTest) {
            if (!isTestContext(module, psiFile)) return
            super.customUpdate(e, project)
        }
    }

    /**
     * True only when unit-test generation is on in the registry, the file lies under a test root,
     * and the module's test classpath offers web MVC test support.
     */
    private fun isTestContext(module: Module, psiFile: PsiFile): Boolean {
        if (!SpringBuddyRegistryKeys.isEnabledUnitTestGeneration) return false
        if (!psiFile.isInTestRoot()) return false
        return hasTestDependency(module)
    }
}
