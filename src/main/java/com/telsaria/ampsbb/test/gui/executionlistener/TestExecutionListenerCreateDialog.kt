/*
 * A dialog that collects a class name, package, test source root and, optionally, a language, then
 * creates a test execution listener class through TestExecutionListenerManager. The roots offered
 * come from the module of the target directory, as resolved by getTestSourceRoots. The form
 * pre-fills the name from configurationPrefix. On OK, createResult builds a NewClassInfo from the
 * fields and runs the creation inside a write command. It returns the new class's file, or null
 * when the manager produces nothing.
 */
package com.telsaria.ampsbb.test.gui.executionlistener

import com.telsaria.ampintellij.module.GradleHModule
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampintellij.module.MavenHModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestExecutionListenerManager
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

class TestExecutionListenerCreateDialog(project: Project, targetDirectory: PsiDirectory, private val configurationPrefix: String = "Test") :
    ClassAndPackageCreationDialog<PsiFile>(
        project,
        targetDirectory,
        TestGenerationBundle.message("spring.test.context.model.context.executionlistener.dialog.caption"),
        getTestSourceRoots(targetDirectory).map { it.virtualFile },
    ) {

    init {
        // Width is scaled by JBUI so the dialog keeps its size on scaled displays.
        setSize(JBUI.scale(600), -1)
        init()
    }

    override fun getPackageRecentKey(): String {
        return "TestExecutionListenerCreateDialog.RecentKey"
    }

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("configuration.already.exists.error", "Test configuration class")
    }

    override fun createResult(): PsiFile? {
        // The form values are read before the write action, so the lambda only does PSI work.
        val model = NewClassInfo(getClassName(), selectedDirectory, languageRadioButtonPanel.sourceLanguage())
        val manager = project.service<TestExecutionListenerManager>()

        // This is a var because the lambda assigns it. It stays null if the manager returns null
        // or the class has no containing file.
        var psiFile: PsiFile? = null
        // PSI changes must run in a write command. The command name is what undo shows.
        WriteCommandAction.runWriteCommandAction(project, "Create ${getClassName()} Test Execution Listener", null, {
            val configuration = manager.createTestExecutionListener(model)
            psiFile = configuration?.javaPsi?.containingFile
        })
        return psiFile
    }

    override fun createCenterPanel(): JComponent {
        setupComponents()
        setVisible("DESTINATION_FOLDER", true)
        return createDialogPanel()
    }

    private fun createDialogPanel(): DialogPanel {
        return panel {
            createClassPanel(this)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent? = classNameField

    private fun createClassPanel(panel: Panel) {
        panel.group(EntityResourceBundle.message("class"), indent = false) {
            // With the default prefix the base name is "TestExecutionListener", passed with the
            // current package to generateUniqueName.
            classNameField.text = generateUniqueName(packageName, "${configurationPrefix}ExecutionListener")
            row(SpringBundle.title("class.name")) {
                cell(classNameField).align(AlignX.FILL)
            }
            row(SpringBundle.title("package")) {
                cell(targetPackageField).align(AlignX.FILL)
            }
            row(EntityResourceBundle.title("source.root")) {
                cell(sourceRootField).align(AlignX.FILL)
            }
            // The language row is added only when the radio panel reports that it should be.
            if (languageRadioButtonPanel.shouldBeAdded()) {
                row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                    cell(languageRadioButtonPanel).align(AlignX.FILL)
                }
            }
        }.apply {
            // Both gaps are removed so the group sits flush with the dialog edges.
            topGap(TopGap.NONE)
            bottomGap(BottomGap.NONE)
        }
    }

    // Overridden as a no-op so the dialog has no top panel.
    override fun setupTopPanel() = Unit

    companion object {
        // Modules that are neither Gradle nor Maven fall back to the test roots of all project modules
        private fun getTestSourceRoots(directory: PsiDirectory): List<PsiDirectory> {
            // The !! throws if the directory belongs to no module.
            val hModule = HModule.of(directory.module()!!)
            val roots: List<PsiDirectory> = hModule.testSourceRoots
            if (!roots.isEmpty()) {
                return roots
            } else {
                // For Gradle and Maven modules an empty list is returned as is, so no roots are
                // offered.
                if (hModule is GradleHModule || hModule is MavenHModule)
                    return roots
                // For example, with modules A and B holding one test root each, both roots are
                // offered.
                return HModuleManager.getInstance(hModule.project).modules.flatMap { it.testSourceRoots }
            }
        }
    }
}
