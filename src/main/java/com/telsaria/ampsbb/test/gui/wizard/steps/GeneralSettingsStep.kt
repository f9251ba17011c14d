/*
 * Builds the general-settings form of the test generation wizard and, on commit, writes the chosen
 * class name, target directory, scaffolding language and test context into the
 * TestGenerationModel. The class name and package are GraphProperty values bound to form fields,
 * so the name check, the default name and _commit all read what the user last entered. The default
 * class name is the preset name, or the preset name with the first numeric suffix that no project
 * class in the package already uses. Validators are attached to the panel in init and run through
 * validateAll. _commit resolves or creates the package directory under the selected source root.
 */
package com.telsaria.ampsbb.test.gui.wizard.steps

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanel
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.TestContextComboboxWithBrowseButton
import com.telsaria.ampsbb.test.help.SpringTestHelpConstants
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.util.bind
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * UI step for generating Spring tests.
 * Allows user to select different options like test class name, scaffolding language, source root etc.
 *
 */
class GeneralSettingsStep(
        context: TestGenerationContext,
        private val classInfo: NewClassInfo,
        val model: TestGenerationModel,
        filter: ((List<TestContextProvider<*>>) -> List<TestContextProvider<*>>)? = null
) : TestGenerationStep(context) {

    /**
     * Computed on first read from the directory the wizard was opened on; the not-null assertion
     * requires that directory to map to a package.
     */
    private val packageName: GraphProperty<String> = graph.lazyProperty { classInfo.psiDirectory.getPackage()!! }
    /**
     * Computed on first read with the package value at that moment; e.g. if FooTest and FooTest1
     * already exist there, the default becomes FooTest2.
     */
    private val className: GraphProperty<String> = graph.lazyProperty { generateUniqueName(packageName.get(), classInfo.className) }

    // only test source roots are offered as destinations
    private val sourceRootField = SourceRootField(
            project,
            JavaProjectRootsUtil.getSuitableDestinationSourceRoots(project)
                    .filter { ProjectRootManager.getInstance(project).fileIndex.isInTestSourceContent(it) },
            classInfo.psiDirectory)

    protected val languageRadioButtonPanel: SourceLanguageRadioButtonPanel = SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project)
    /**
     * The optional filter is handed to the combobox unchanged.
     */
    private val testContextCombobox = TestContextComboboxWithBrowseButton.create(project, filter)

    private val panel: DialogPanel = panel {
        row(TestGenerationBundle.title("spring.test.wizard.steps.general.className")) {
            // Bound to className, so typed text becomes the value _commit uses.
            textField().bindText(className).mandatory()
                    .validationOnApply {
                        when {
                            // Reads packageName when the check runs, so changing the package
                            // re-checks the same name in the new package.
                            !nameIsAvailable(packageName.get(), it.text)
                            -> ValidationInfo(TestGenerationBundle.message("spring.test.wizard.steps.general.className.alreadyExists"), it)
                            else -> null
                        }
                    }
                    .align(AlignX.FILL)
                    .focused()
        }

        row(TestGenerationBundle.title("spring.test.wizard.steps.general.packageName")) {
            // Starts from the current package value and is bound back to packageName, so a
            // selection here is seen by the name check and by _commit.
            cell(SPackageNameReferenceEditorCombo(packageName.get(), project, "com.telsaria.ampsbb.test.gui.wizard.steps.GeneralSettingsStep.package",
                    TestGenerationBundle.message("spring.test.wizard.steps.general.packageName.dialogTitle")).bind(packageName))
                    .align(AlignX.FILL)
        }

        row(TestGenerationBundle.title("spring.test.wizard.steps.general.sourceRoot")) {
            cell(sourceRootField).align(AlignX.FILL)
        }

        // The language row is shown only when the panel asks for it; if no language is selected,
        // _commit falls back to JAVA.
        if (languageRadioButtonPanel.shouldBeAdded()) {
            row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                cell(languageRadioButtonPanel)
            }
        }

        row(TestGenerationBundle.title("spring.test.wizard.steps.general.testContext")) {
            cell(testContextCombobox).align(AlignX.FILL)
        }
    }

    override fun getComponent(): JComponent = panel

    override fun getCaption(): String = TestGenerationBundle.message("spring.test.wizard.steps.general.title")

    override fun getHelpId(): String = SpringTestHelpConstants.test

    /**
     * Property initializers and init blocks run in source order, so this block must stay below
     * panel, which is already built here; the step itself is passed to registerValidators.
     */
    init {
        panel.registerValidators(this)
    }

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Returns the preset unchanged when it is free, otherwise tries preset+1, preset+2 and so on,
     * returning the first free name.
     */
    private fun generateUniqueName(packageFqn: String, presetElementName: String): String {
        if (nameIsAvailable(packageFqn, presetElementName)) {
            return presetElementName
        }

        var i = 1
        // Post-increment uses 1 for the first candidate and leaves i at 2 for the next one.
        var name = presetElementName + i++
        while (!nameIsAvailable(packageFqn, name)) {
            name = presetElementName + i++
        }

        return name
    }

    /**
     * A name counts as available when no class with that qualified name is found in project scope;
     * library classes are not searched.
     */
    private fun nameIsAvailable(packageFqn: String, elementName: String): Boolean {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)

        // The lookup runs inside a read action and the caller waits for its result.
        return ReadAction.nonBlocking<Boolean> {
            javaPsiFacade.findClass(StringUtil.getQualifiedName(packageFqn, elementName), GlobalSearchScope.projectScope(project)) == null
        }.executeSynchronously()
    }

    override fun getPreferredFocusedComponent(): JComponent? =
            panel.preferredFocusedComponent

    override fun _commit(finishChosen: Boolean) {
        // A source root has to be selected before commit.
        val sourceRoot = sourceRootField.selectedDirectory!!
        // An empty package means the default package, so the class goes directly into the source
        // root; otherwise the package directories are found or created under it.
        val directory = if (packageName.get().isEmpty()) sourceRoot
        else DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName.get())!!

        val scaffoldingLanguage = languageRadioButtonPanel.selectedItem ?: SourceLanguage.JAVA
        model.classInfo = NewClassInfo(className.get(), directory, scaffoldingLanguage)

        val contextProvider = testContextCombobox.getSelectedItem()
        // No selected provider leaves the model without a test context; otherwise the model gets
        // the provider's default model.
        model.testContext = if (contextProvider != null)
            contextProvider.defaultModel()
        else {
            null
        }
    }
}
