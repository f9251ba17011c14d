/*
 * Runs when the user asks to create a new JDBC table class from the editor. It resolves the entity
 * class and its directory under a read action, shows the creation dialog, and generates the class
 * with a creator for the language picked in the dialog. It then writes the new class's qualified
 * name into the type field. The action ends quietly at any step that yields nothing: a stale
 * pointer, a missing file or directory, a cancelled dialog, or no creator.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.jdbc.JdbcTableCreationDialog
import com.telsaria.ampsbb.jdbc.JdbcTableCreator
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.SmartPsiElementPointer
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultComboBoxModel

class CreateJdbcTableListener(
        val entityPointer: SmartPsiElementPointer<PsiClass>,
        val field: JdbcEditorTypeField) : ActionListener {

    override fun actionPerformed(e: ActionEvent?) {
        // PSI is read only inside a read action. A null from any lookup makes the whole block
        // return null, so the Elvis return skips the destructuring.
        val (table, psiDirectory) = ReadAction.compute<Pair<PsiClass, PsiDirectory>?, RuntimeException> {
            val table = entityPointer.element ?: return@compute null
            val containingFile = table.containingFile ?: return@compute null
            val psiDirectory = containingFile.containingDirectory ?: return@compute null

            Pair(table, psiDirectory)
        } ?: return

        val project = table.project
        val dialog = JdbcTableCreationDialog(project, psiDirectory)

        val entityDomainModel = dialog.showAndGetResult() ?: return
        val language = dialog.generationLanguage

        // Creators are looked up per language, so a language with no registered creator stops here
        // before anything is written.
        val tableCreator = JdbcTableCreator.getInstance(project, language.language) ?: return
        // The new class is created and its name read under a write command action; if creation
        // returns no file or the file has no class with a qualified name, the field is left
        // unchanged.
        val name = WriteCommandAction.writeCommandAction(project).compute<String?, RuntimeException> {
            val file = tableCreator.create(entityDomainModel, dialog.getSelectedDirectory()) ?: return@compute null
            file.firstClass?.qualifiedName
        } ?: return

        // The name is always selected, but it is added to the list only when the model is a
        // DefaultComboBoxModel.
        field.selectedItem = name
        (field.model as? DefaultComboBoxModel<Any?>)?.addElement(name)
    }

}
