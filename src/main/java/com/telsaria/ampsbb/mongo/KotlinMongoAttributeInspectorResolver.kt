/*
 * Resolves the Mongo attribute under the caret in a Kotlin file into an inspector model. It first
 * checks that the focused class is a Mongo document. It then finds the Java PSI member behind the
 * property or constructor parameter at the caret. That member is wrapped in MongoAttributePsi and
 * then in SpringMongoAttributeInspectorModel.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.MongoAttributeInspectorResolver
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.SpringMongoAttributeInspectorModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.getAccessorLightMethods
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.uast.toUElement

class KotlinMongoAttributeInspectorResolver : MongoAttributeInspectorResolver {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
       // Used only as a gate, and the returned class is discarded. Files whose focused class is
       // not a Mongo document yield no model.
       findContainingClass(editor, psiFile) ?: return null
       val focusedElement = psiFile.getElementAtOffset(editor) ?: return null
       return findAttribute(focusedElement)
    }

    private fun findAttribute(element: PsiElement): SpringMongoAttributeInspectorModel? {
        // A KtProperty may be the element itself, while the parameter search excludes it. The
        // property is mapped through UAST to its Java PSI. A constructor parameter declaring a
        // property has no KtProperty, so its light accessors' backing field is used instead.
        val attributePsi =
            PsiTreeUtil.getParentOfType(element, KtProperty::class.java, false).toUElement()?.javaPsi
                ?: PsiTreeUtil.getParentOfType(element, KtParameter::class.java, true)
                    ?.getAccessorLightMethods()?.backingField

        // Anything that is not a PsiMember, such as a plain parameter, gives null.
        return (attributePsi as? PsiMember)?.let {
            val attributeFromField = MongoAttributePsi.getInstance(it)
            SpringMongoAttributeInspectorModel(attributeFromField)
        }
    }

    /**
     * Returns the Mongo document class focused by [editor].
     */
    private fun findContainingClass(editor: Editor, file: PsiFile): PsiClass? {
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(file, editor) ?: return null
        // Rejects focused classes that are not Mongo documents.
        if (!PojoBeanUtils.isMongoDocument(focusedPsiClass)) {
            return null
        }

        return focusedPsiClass
    }
}
