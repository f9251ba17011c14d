/*
 * Gives implementers a Java type-entry editor field whose drop-down arrow opens the class browser
 * they supply through getBrowser.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.intellij.execution.configuration.BrowseModuleValueActionListener
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorTextField
import com.intellij.ui.ExtendableEditorSupport
import com.intellij.ui.components.fields.ExtendableTextComponent

interface AssociatedFieldCreator {

    fun getBrowser(): BrowseModuleValueActionListener<*>

    fun createClassEditorField(directory: PsiDirectory, scope: GlobalSearchScope? = null): EditorTextField {
        val project = directory.project
        // For the default project, a plain field is returned with no type document and no browse
        // extension.
        if (project.isDefault) {
            return EditorTextField()
        }
        // The field's document is a type code fragment created for the given directory, and the
        // optional scope is passed through unchanged.
        val document = HCodeFragmentFactory.getInstance(project).createTypeCodeDocument(
                directory, scope, null)

        val field = EditorTextField(document, project, JavaFileType.INSTANCE)
        // The browser is fetched once per field and reused by every click on the drop-down arrow.
        val browser = getBrowser()

        field.addSettingsProvider { editor ->
            val extension = ExtendableTextComponent.Extension.create(
                    AllIcons.General.ArrowDown, AllIcons.General.ArrowDown, dropDownTooltip) {
                // Clicks on a disabled field are ignored, and the browser is invoked with a null
                // event.
                if (field.isEnabled()) {
                    browser.actionPerformed(null)
                }
            }
            ExtendableEditorSupport.setupExtension(editor, field.background, extension)
        }

        return field;
    }

    private val dropDownTooltip: String
        get() = "Choose class"

}
