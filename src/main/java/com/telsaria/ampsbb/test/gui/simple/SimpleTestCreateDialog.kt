/*
 * Builds a dialog that only collects where a test class should go and what it should be called:
 * class name, package, a source root limited to test source roots, and a language when one is
 * offered. It creates no file itself, and callers read result() after it closes. The suggested
 * class name comes lazily from the first tested class and the project's test class name template.
 * Subclasses add rows through additionalSettings, which runs inside the same group.
 */
package com.telsaria.ampsbb.test.gui.simple

import com.telsaria.ampintellij.module.GradleHModule
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampintellij.module.MavenHModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getScaled
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.util.TemplateUtils
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.JComponent

open class SimpleTestCreateDialog(project: Project, classes: List<PsiClass>, targetDirectory: PsiDirectory) :
        ClassAndPackageCreationDialog<PsiFile>(
                project, targetDirectory, TestGenerationBundle.message("spring.test.simple.unit.dialog.title"),
                getTestSourceRoots(targetDirectory).map { it.virtualFile }) {
    // This is resolved on first use, which is when classNameCandidate is first read.
    private val springState: SpringProjectSharedState by lazy { SpringProjectSharedState.getInstance(project) }

    override fun getPreferredFocusedComponent(): JComponent? {
        return classNameField
    }

    override fun createResult(): PsiFile? = null

    override fun setupTopPanel() {
        // no top panel for this dialog
    }

    // Every subclass inherits this key, so they all share one recent-package history.
    override fun getPackageRecentKey(): String {
        return "MockMvcDialog.RecentKey"
    }

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("configuration.already.exists.error", "Test class")
    }

    override fun continuousValidation(): Boolean = true

    override fun createCenterPanel(): JComponent {
        setupComponents()
        setVisible("DESTINATION_FOLDER", true)
        return createDialogPanel()
    }

    private fun createDialogPanel() = panel {
                group(EntityResourceBundle.message("class"), false) {
                    // This runs on each panel build, so the field is reset to a name derived from
                    // the candidate and the current packageName.
                    classNameField.text = generateUniqueName(packageName, classNameCandidate.get())
                    row(SpringBundle.title("class.name")) {
                        cell(classNameField).align(AlignX.FILL)
                    }
                    row(SpringBundle.title("package")) {
                        cell(targetPackageField).align(AlignX.FILL)
                    }
                    row(EntityResourceBundle.title("source.root")) {
                        cell(sourceRootField).align(AlignX.FILL)
                    }
                    if (languageRadioButtonPanel.shouldBeAdded()) {
                        row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                            cell(languageRadioButtonPanel).align(AlignX.FILL)
                        }
                    }
                    // This is called last inside the group, so subclass rows appear below the
                    // standard ones.
                    additionalSettings(this)
                }
            }

    protected open fun additionalSettings(panel: Panel) {
    }

    // It reads the field values at call time, so it reflects what the user entered before closing.
    fun result(): NewClassInfo = NewClassInfo(className, selectedDirectory, languageRadioButtonPanel.sourceLanguage())

    private val propertyGraph = PropertyGraph()
    // Example: if the first class is OrderController and the template merge returns null, the name
    // is OrderControllerTest. With no classes at all, the name is Test.
    private val classNameCandidate: GraphProperty<String> = propertyGraph.lazyProperty {
        (classes.firstOrNull()?.name ?: "").let { className ->
            val defaultName = "${className}Test"
            TemplateUtils.mergeTemplate(
                mutableMapOf("className" to className),
                springState.testClassNameTemplate,
                project
            )?: defaultName
        }
    }

    // Property initializers run in textual order before this block, so propertyGraph and
    // classNameCandidate already exist when init() builds the panel. Moving this block above them
    // would leave them unset.
    init {
        init()
        contentPane.preferredSize = Dimension(600.getScaled(), -1)
    }

    companion object {
        private fun getTestSourceRoots(directory: PsiDirectory): List<PsiDirectory> {
            // This throws if the directory belongs to no module.
            val hModule = HModule.of(directory.module!!)
            val testSourceRoots = hModule.testSourceRoots
            if (testSourceRoots.isNotEmpty()) {
                return testSourceRoots
            }
            // For Gradle or Maven modules, an empty list is returned as it is, without the
            // project-wide fallback.
            if (hModule is GradleHModule || hModule is MavenHModule) {
                return testSourceRoots
            }
            // other module kinds fall back to the test roots of all project modules
            return HModuleManager.getInstance(hModule.project).modules.flatMap { hm ->
                hm.testSourceRoots
            }
        }
    }


}
