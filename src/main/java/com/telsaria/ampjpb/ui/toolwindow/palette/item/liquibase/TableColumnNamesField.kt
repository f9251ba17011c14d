/*
 * A completion text field with a browse button for entering a comma-separated list of column
 * names. Subclasses supply the table name. Pressing the button looks up an entity class and the
 * join or collection table column names for that table, then opens ChooseTableColumnsEditor. The
 * columns chosen there are written back into the field as one joined string. selectedValuesList
 * parses that same text back into a list.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.HasTextCompletionProvider
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.ChooseTableColumnsEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiClass
import com.intellij.util.textCompletion.TextCompletionProvider

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

abstract class TableColumnNamesField(val project: Project) :
    ComponentWithBrowseButton<STextFieldWithCompletion>(
        STextFieldWithCompletion(
            project,
            LiquibaseColumnNamesCompletionProvider(project),
            false
        ), null
    ), HasTextCompletionProvider {

    val field: STextFieldWithCompletion = childComponent

    init {
        addActionListener(ChooseTableColumnAction())
        setButtonIcon(AllIcons.General.Ellipsis)
    }

    val selectedValuesList: List<String>
        get() {
            // Splits on commas, trims each part and drops blank entries, so "a, ,b," gives [a, b].
            return this.field.text.split(',').map { it.trim() }.filter { it.isNotBlank() }
        }

    override fun setText(text: String?) {
        field.text = text ?: ""
    }

    override fun getText(): String {
        return field.text
    }

    override fun getProvider(): TextCompletionProvider {
        return childComponent.provider
    }

    abstract fun getTableName(): String

    inner class ChooseTableColumnAction : ActionListener {
        override fun actionPerformed(event: ActionEvent?) {
            val tableName = getTableName()
            // Each lookup is wrapped by nonBlocking and awaited with executeSynchronously before
            // the handler moves on, so both results are ready when the dialog is built.
            val entityClass = nonBlocking { DomainEntitySearch.getInstance(project).findByTableName(tableName) }
                .executeSynchronously() as PsiClass?
            val allColumnNames =
                (nonBlocking { LiquibaseGeneratorManager.getInstance(project).getJoinOrCollectionTableColumnNames(tableName) }
                    .executeSynchronously() as List<String>)
            // With no column names and no entity class there is nothing to choose from, so no
            // dialog is shown.
            if (allColumnNames.isEmpty() && entityClass == null) {
                return
            }
            val dialog = ChooseTableColumnsEditor(project, entityClass, field.text, allColumnNames)
            if (dialog.showAndGet()) {
                // joinToString uses its default ", " separator, which the comma split in
                // selectedValuesList reads back.
                field.text = dialog.selectedColumns.joinToString()
            }
        }

    }
}
