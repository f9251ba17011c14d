/*
 * Shows a dialog where the user picks a class and reviews how each parameter of its constructor
 * will be supplied, then returns the class with those choices as an ObjectWithMocks. When a test
 * class is passed in, the classes it tests are looked up and the first one pre-fills the class
 * field and the table. Each later change of the class field reloads the MockTable rows, and an
 * unresolved class shows a validation error.
 */
package com.telsaria.ampsbb.test.palette.ui

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.test.mock.ObjectWithMocks
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.testIntegration.TestFinderHelper
import com.intellij.ui.EditorTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

class MockDialog(val module: Module, psiTestClass: PsiClass? = null) : HDialogWrapper(module.project) {
    private val mockTable = MockTable(module.project)

    /**
     * Runs under a read action because it walks PSI; results that are not classes, or that have no
     * qualified name, are dropped.
     */
    private fun findClasses(psiClass: PsiClass): List<String> = runReadAction {
        TestFinderHelper
            .findClassesForTest(psiClass)
            .mapNotNull {
                val pc = it.toLightElement() as? PsiClass
                pc?.qualifiedName
            }
    }

    /**
     * Null when no test class was given or none of its tested classes resolved, which leaves the
     * field empty and the table unfilled.
     */
    private val initClassValue: String? = psiTestClass?.let { findClasses(it).firstOrNull() }

    /**
     * Accepts every class, shows no help tooltip, and leaves the editor as created.
     */
    private val classField = object : PojoBeanField(project, psiTestClass?.containingFile?.containingDirectory) {
        override fun isVisiblePojoClass(declaration: PsiClass) = true

        override fun getFieldHelpTooltip() = null

        override fun customizeEditor(field: EditorTextField) {
        }
    }

    private fun updateTable() {
        classField.pojoPsiClass?.let { mockTable.update(it) }
    }

    init {
        title = TestGenerationBundle.message("spring.unit.test.dialog.title")
        setSize(500, 300)

        classField.text = initClassValue ?: ""
        if (initClassValue != null) {
            updateTable()
        }

        classField.addItemListener {
            updateTable()
        }

        // Called after the field is filled and the listener attached, so the panel that init
        // builds starts from the pre-filled state.
        init()
    }

    override fun createCenterPanel(): DialogPanel = panel {
        row(MainResourceBundle.title("class")) {
            cell(classField)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .validationInfo {
                        // This error belongs to the validation builder and returns a
                        // ValidationInfo instead of throwing.
                        if (classField.pojoPsiClass == null) error("Class not found") else null
                    }
        }
        row {
            text(text = TestGenerationBundle.title("spring.unit.tests.constrargs"))
        }
        row {
            scrollCell(mockTable)
                .align(Align.FILL)
                .resizableColumn()
        }
        .resizableRow()
    }

    override fun getPreferredFocusedComponent() = classField.editorTextField

    fun showAndGetResult(): ObjectWithMocks? {
        return if (showAndGet()) {
            ObjectWithMocks(classField.pojoPsiClass!!, mockTable.model.data)
        } else null
    }

    override fun commit() {
        applyFields()
    }
}
