/*
 * Shows a dialog for creating a test configuration class in a test source root and, once
 * confirmed, generates it through TestConfigurationManager. The constructor offers test source
 * roots as destinations. The center panel lays out the class name, package, source root, an
 * optional language choice and a proxyBeanMethods checkbox. createResult turns those inputs into a
 * TestConfigurationModel and creates the class inside a write command. The checkbox state lives in
 * a PropertyGraph property that testConfigurationModel reads back.
 */
package com.telsaria.ampsbb.test.gui.testconfigurations

import com.telsaria.ampintellij.module.GradleHModule
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampintellij.module.MavenHModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.test.model.TestConfigurationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

class TestConfigurationCreateDialog(
        project: Project,
        targetDirectory: PsiDirectory,
        private val configurationPrefix: String = "Test",
        private val createResult: Boolean = true
) : ClassAndPackageCreationDialog<PsiFile>(
        project,
        targetDirectory,
        TestGenerationBundle.message("spring.test.context.model.context.configuration.dialog.caption"),
        getTestSourceRoots(targetDirectory).map { it.virtualFile }
) {
    private val graph = PropertyGraph()
    // Backs the proxyBeanMethods checkbox, starts as true, and is read by testConfigurationModel.
    private val proxyBeanMethods = graph.lazyProperty { true }

    init {
        // Width is scaled for screen DPI, and a height of -1 leaves the height to the layout.
        // init() then builds the center panel, which binds proxyBeanMethods, so the property
        // declarations above must stay before this block.
        setSize(JBUI.scale(600), -1)
        init()
    }

    private fun createDialogPanel(): DialogPanel = panel {
        createClassPanel(this)

        row {
            checkBox(TestGenerationBundle.message("spring.test.context.model.context.configuration.proxyBeanMethods"))
                    .bindSelected(proxyBeanMethods)
            contextHelp(TestGenerationBundle.message("spring.test.context.model.context.configuration.proxyBeanMethods.description"))
        }

    }

    private fun createClassPanel(panel: Panel) {
        panel.group(EntityResourceBundle.message("class"), indent = false) {
            // The proposed name is made unique within the package from the prefix plus
            // Configuration. The default prefix gives a base of TestConfiguration, and an empty
            // prefix gives just Configuration.
            classNameField.text = generateUniqueName(packageName, configurationPrefix + "Configuration")
            row(SpringBundle.title("class.name")) { cell(classNameField).align(AlignX.FILL) }
            row(SpringBundle.title("package")) { cell(targetPackageField).align(AlignX.FILL) }
            row(EntityResourceBundle.title("source.root")) { cell(sourceRootField).align(AlignX.FILL) }

            // The language row appears only when languageRadioButtonPanel says it should be added.
            if (languageRadioButtonPanel.shouldBeAdded()) {
                row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                    cell(languageRadioButtonPanel).align(AlignX.FILL)
                }
            }
        }.topGap(TopGap.NONE).bottomGap(BottomGap.NONE)
    }

    override fun createCenterPanel(): JComponent {
        setupComponents()
        setVisible("DESTINATION_FOLDER", true)
        return createDialogPanel()
    }

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    // Left empty, so this dialog contributes nothing to the top panel.
    override fun setupTopPanel() {
    }

    override fun getPackageRecentKey() = "TestConfigurationCreateDialog.RecentKey"

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("configuration.already.exists.error", "Test configuration class")
    }

    override fun createResult(): PsiFile? {
        // When createResult is false, nothing is generated and null is returned, even after OK.
        if (!createResult) return null
        val model = testConfigurationModel()
        val manager = project.service<TestConfigurationManager>()
        var result: PsiFile? = null
        // Creation runs as one write command so it may modify PSI and undo as a single step. The
        // var carries the file out of the Runnable and stays null if the manager returns no class.
        WriteCommandAction.runWriteCommandAction(project, "Create $className Test Configuration", null, Runnable {
            val psiClass = manager.createTestConfiguration(model)
            result = psiClass?.javaPsi?.containingFile
        })
        return result
    }

    fun testConfigurationModel(): TestConfigurationModel {
        val className = getClassName()
        // Throws IllegalArgumentException when no destination directory is selected.
        val selectedDirectory = requireNotNull(selectedDirectory)
        return TestConfigurationModel(
                classInfo = NewClassInfo(
                        className,
                        selectedDirectory,
                        languageRadioButtonPanel.sourceLanguage()
                ),
                proxyBeanMethods = proxyBeanMethods.get()
        )
    }

    companion object {
        /**
         * Picks the roots offered as destinations, and the !! on directory.module throws if the
         * directory belongs to no module.
         */
        private fun getTestSourceRoots(directory: PsiDirectory): List<PsiDirectory> {
            val hModule = HModule.of(directory.module!!)
            val testSourceRoots = hModule.testSourceRoots
            return when {
                testSourceRoots.isNotEmpty() -> testSourceRoots
                // Gradle and Maven modules with no test roots get that empty list instead of roots
                // from other modules.
                hModule is GradleHModule || hModule is MavenHModule -> testSourceRoots
                else -> {
                    // Other modules fall back to the test roots of all project modules
                    val hModules = HModuleManager.getInstance(hModule.project).modules
                    // For example, two project modules with one test root each yield both roots
                    // here.
                    hModules.flatMap { it.testSourceRoots }
                }
            }
        }
    }
}
