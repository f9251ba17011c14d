/*
 * Dialog that collects two classes to create together, an interface and its implementation, each
 * with its own package but sharing one source root and one language. Typing in the interface name
 * field rewrites the implementation name as that text plus implClassSuffix. Validation checks the
 * interface first, then the base dialog's checks, then implClassExtraValidation, and returns only
 * the first stage that fails. createResult pairs the interface info with the implementation info,
 * in that order.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.ui.DocumentAdapter
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.module
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

class CreateInterfaceAndImplDialog(
    project: Project,
    defaultPsiDirectory: PsiDirectory,
    title: String,
    private val defaultInterfaceName: String,
    private val interfaceNameFieldCaption: String = EntityResourceBundle.title("interface.class.caption"),
    private val implClassSuffix: String,
    private val implNameFieldCaption: String = EntityResourceBundle.title("implementation.class.caption"),
    sourceRoots: List<VirtualFile>? = null,
    private val implClassExtraValidation: (text: String, component: JBTextField) -> List<ValidationInfo> = { _, _ -> emptyList() },
) :
    ClassAndPackageCreationDialog<Pair<NewClassInfo, NewClassInfo>>(
        project, defaultPsiDirectory, title, sourceRoots
    ) {

    companion object {
        /**
         * Separate keys are given to the interface and implementation package combos, so each
         * combo gets its own key.
         */
        const val INTERFACE_PACKAGE_KEY = "CreateInterfaceAndImplDialog.interfacePackage"
        const val IMPL_PACKAGE_KEY = "CreateInterfaceAndImplDialog.implPackage"
    }

    // Assigned in setupInterfaceFields; reading interfacePackageName before that throws
    // UninitializedPropertyAccessException.
    lateinit var interfaceTargetPackageField: SPackageNameReferenceEditorCombo

    // Keeps the implementation class name in sync with the interface name
    val interfaceClassNameField = JBTextField().apply {
        // Every edit overwrites the implementation name, so a manual change to it is lost on the
        // next interface edit; e.g. "Foo" with suffix "Impl" gives "FooImpl".
        document.addDocumentListener(DocumentAdapter {
            classNameField.text = it.document.getText(0, it.document.length) + implClassSuffix
        })
    }

    // This block follows the field initializers in declaration order, so interfaceClassNameField
    // and its listener already exist when init() runs.
    init {
        isAddSeparator = false
        init()
    }

    // Interface fields come before implementation fields because setupImplFields reads the
    // interface name that setupInterfaceFields fills in.
    override fun setupComponents() {
        setupSourceRoot()
        setupInterfaceFields()
        setupImplFields()
        addLanguageSelectIfNeeded()
    }

    private fun setupSourceRoot() {
        suitableDestinationSourceRoots = SourceRootField.filterSourceRoots(
            suitableDestinationSourceRoots, project, checkModuleForSourceRoot()
        )

        sourceRootField = SourceRootField(project, suitableDestinationSourceRoots, directory)
        // A root change prepends the new package name only to the implementation package combo,
        // not the interface one; the lambda runs after setupImplFields has assigned
        // targetPackageField.
        sourceRootField.addChangeRootPackageListener { packageQualifiedName ->
            targetPackageField.prependItem(packageQualifiedName)
        }

        val currentModule = directory.module

        // Keeps only roots whose directory is in the same module as the starting directory; a
        // wrapper with no directory is kept only if that module is null.
        @Suppress("UNCHECKED_CAST")
        val filteredModules = (sourceRootField.model as CollectionComboBoxModel<DirectoryChooser.ItemWrapper>).items.filter {
            it.directory?.module == currentModule
        }

        val currentItem = sourceRootField.getSelectedItemTyped<DirectoryChooser.ItemWrapper>()
        sourceRootField.model = CollectionComboBoxModel(filteredModules, currentItem)

        addComponent(EntityResourceBundle.title("source.root"), sourceRootField, "DESTINATION_FOLDER")
        // The row is hidden when exactly one suitable root remains; this count is taken before the
        // module filter above.
        setVisible("DESTINATION_FOLDER", suitableDestinationSourceRoots.size != 1)
    }

    private fun setupInterfaceFields() {
        interfaceTargetPackageField = SPackageNameReferenceEditorCombo(
            findPackageName(), project, INTERFACE_PACKAGE_KEY, getPackageChooserDialogCaption()
        )
        addComponent(EntityResourceBundle.title("interface.package.caption"), interfaceTargetPackageField)

        addComponent(interfaceNameFieldCaption, interfaceClassNameField)
        // Needs interfaceTargetPackageField assigned first, since interfacePackageName reads it;
        // setting the text also fires the listener that fills the implementation name.
        interfaceClassNameField.text = generateUniqueName(interfacePackageName, defaultInterfaceName)
    }

    private fun setupImplFields() {
        targetPackageField = SPackageNameReferenceEditorCombo(
            findPackageName(), project, IMPL_PACKAGE_KEY, getPackageChooserDialogCaption()
        )
        addComponent(EntityResourceBundle.title("implementation.package.caption"), targetPackageField, "TARGET_PACKAGE")

        addComponent(implNameFieldCaption, classNameField)
        classNameField.text = interfaceClassNameField.text + implClassSuffix
    }

    // Left empty; the source root and package rows are added by setupSourceRoot and
    // setupImplFields instead.
    override fun addSourceRootAndPackage() {
        // do nothing
    }

    // Each interface check returns a single-item list, so at most one interface error is shown at
    // a time; the extra check receives only the implementation name text.
    override fun doValidateAll(): List<ValidationInfo> {
        validateClassName(interfaceClassName, interfaceClassNameField)?.let { return mutableListOf(it) }
        validatePackage(interfacePackageName, interfaceTargetPackageField.childComponent)?.let { return mutableListOf(it) }
        super.doValidateAll().let {
            if (it.isNotEmpty()) return it
        }

        implClassExtraValidation(classNameField.text, classNameField).let {
            if (it.isNotEmpty()) return it
        }

        return emptyList()
    }

    // Trimmed, unlike interfaceClassName, which is returned exactly as typed.
    val interfacePackageName: String
        get() = interfaceTargetPackageField.text.trim()

    val interfaceClassName: String
        get() = interfaceClassNameField.text

    // Resolves the interface package under the currently selected source root, creating its
    // directory if it is missing; it throws when the selection is not a
    // DirectoryChooser.ItemWrapper.
    val interfaceSelectedDirectory: PsiDirectory
        get() {
            val selectedItem = sourceRootField.selectedItem
            if (selectedItem is DirectoryChooser.ItemWrapper) {
                return DirectoryUtil.findOrCreatePackageDirectory(selectedItem.directory!!, interfacePackageName)
            }
            throw IllegalStateException("Fail to find or create package: $directory + $interfacePackageName")
        }

    // Both classes use the single language chosen in the radio panel; the implementation goes to
    // the base dialog's selectedDirectory.
    override fun createResult(): Pair<NewClassInfo, NewClassInfo> {
        return NewClassInfo(
            interfaceClassName, interfaceSelectedDirectory, languageRadioButtonPanel.sourceLanguage()
        ) to NewClassInfo(classNameField.text, selectedDirectory, languageRadioButtonPanel.sourceLanguage())
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("interface.already.exists")
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return interfaceClassNameField
    }

    override fun setupTopPanel() = Unit

    override fun getPackageRecentKey(): String = "CreateInterfaceAndImplDialog.Dialog"
}
