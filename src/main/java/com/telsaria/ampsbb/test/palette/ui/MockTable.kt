/*
 * Displays one row per constructor parameter of a chosen class, with a read-only name and a mock
 * type the user can switch through a combo box. update fills the model from the constructor
 * MockitoUtil picks, choosing New or Mock for each parameter with the language template helpers
 * built once at construction.
 */
package com.telsaria.ampsbb.test.palette.ui

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.swing.StudioTable
import com.telsaria.ampsbb.test.mock.MockType
import com.telsaria.ampsbb.test.mock.MockedClassField
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.components.JBLabel
import javax.swing.DefaultCellEditor
import javax.swing.table.TableCellRenderer

class MockTable(val project: Project) : StudioTable<MockTableModel, MockedClassField>(MockTableModel()) {
    /**
     * Languages without a language object or without a template helper are skipped.
     */
    private val templateHelpers = SourceLanguageUtil.getSupportedLanguages(project).mapNotNull { it.language?.let { lang -> TemplateHelper.getInstance(project, lang) } }

    init {
        columnModel.getColumn(1).apply {
            val rendererLabel = JBLabel()
            // One label is reused for every cell, and its text is the value after a leading space.
            cellRenderer = TableCellRenderer { _, value, _, _, _, _ ->
                rendererLabel.also {
                    it.text = " $value"
                }
            }
            cellEditor = object: DefaultCellEditor(ComboBox(EnumComboBoxModel(MockType::class.java))) { }
        }
    }

    // Parameters whose type has a default value in any supported language are created directly, others are mocked
    fun update(psiClass: PsiClass) = apply {
        MockitoUtil.getSuitableMocksConstructor(psiClass)?.parameterList?.parameters?.map { param ->
            MockedClassField(param.name, param.type, if (templateHelpers.any { it.getDefaultValueOrNull(project, param.type) != null }) MockType.New else MockType.Mock)
        }?.also {
            // When no suitable constructor is found, the previous rows stay in the model.
            model.setData(it)
        }
    }
}
