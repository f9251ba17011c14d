/*
 * Picks the field or parameter under the caret inside a class and wraps it in a
 * `BeanVariableInspectorModel`. Parameters are skipped in classes that count as controllers,
 * fields are always accepted.
 */
package com.telsaria.ampsbb.inspector.impl.bean.variable

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiVariable
import com.intellij.psi.util.parentsOfType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUastParentOfType

open class BeanVariableInspectorModelProvider(private val project: Project) : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val selectedElement = psiFile.findElementAt(editor.caretModel.offset) ?: return null

        // A caret outside any class yields no model, even on a variable.
        val uClass = psiFile.findElementAt(editor.caretModel.offset)?.getUastParentOfType(UClass::class.java) ?: return null
        // Checked through inheritance, so a class annotated indirectly is also treated as a
        // controller.
        val isController = SpringAnnotationUtil.isAnnotatedByInheritance(uClass, "org.springframework.stereotype.Controller")

        // `&&` binds tighter than `||`, so this reads as: a parameter in a non-controller class,
        // or any field; the nearest such variable wins.
        val psiVariable = selectedElement.parentsOfType<UVariable>(true)
                .filter { it is UParameter && !isController || it is UField }
                .firstOrNull()
                ?.javaPsi as? PsiVariable ?: return null

        return BeanVariableInspectorModel(psiVariable)
    }
}
