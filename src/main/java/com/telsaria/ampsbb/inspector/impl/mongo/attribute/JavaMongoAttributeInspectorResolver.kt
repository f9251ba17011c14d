/*
 * Builds an inspector model for the Mongo attribute under the caret in a Java file. It requires
 * the focused class to be a Mongo document, then resolves the attribute from the enclosing field
 * or, failing that, the enclosing method. When that member has no attribute annotations, it looks
 * at the paired getter or property field instead. Any lookup that finds nothing yields null.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiTreeUtil

class JavaMongoAttributeInspectorResolver : MongoAttributeInspectorResolver {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val elementAtOffset = psiFile.getElementAtOffset(editor) ?: return null
        // Non-strict search, so a caret directly on the field element still counts as inside the
        // field.
        val psiField = PsiTreeUtil.getParentOfType(elementAtOffset, PsiField::class.java, false)
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null
        // Classes that are not Mongo documents give no model, even when the caret is on a field.
        if (!PojoBeanUtils.isMongoDocument(psiClass)) return null

        if (psiField != null) {
            return getAttributeFromField(psiField)?.let { SpringMongoAttributeInspectorModel(it) }
        } else {
            val foundMethod = findMethod(elementAtOffset) ?: return null
            val entityAttribute = MongoAttributePsi.getInstance(foundMethod)
            val haveAnnotations = EntityUtil.isMemberHaveAttributeAnnotations(foundMethod)
            if (haveAnnotations) {
                return SpringMongoAttributeInspectorModel(entityAttribute)
            } else {
                // An unannotated accessor is resolved through its backing field, which may in turn
                // prefer the getter's annotations.
                val field = PropertyUtil.findPropertyFieldByMember(foundMethod)
                field ?: return null
                return getAttributeFromField(field)?.let { SpringMongoAttributeInspectorModel(it) }
            }
        }
    }

    /**
     * Prefers the field when it is annotated, then an annotated getter, and otherwise still
     * returns the unannotated field's attribute.
     */
    private fun getAttributeFromField(field: PsiField): MongoAttributePsi? {
        val attr = findAttribute(field)
        val haveAnnotations = EntityUtil.isMemberHaveAttributeAnnotations(field)
        return if (haveAnnotations) {
            attr
        } else {
            val psiMethod = PropertyUtil.findGetterForField(field)
            if (psiMethod != null && EntityUtil.isMemberHaveAttributeAnnotations(psiMethod)) {
                MongoAttributePsi.getInstance(psiMethod)
            } else {
                attr
            }
        }
    }

    private fun findMethod(element: PsiElement): PsiMethod? {
        if (element is PsiMethod) return element

        // Checks the direct parent first, then a strict ancestor search that skips the element
        // itself.
        return (element.parent as? PsiMethod) ?: PsiTreeUtil.getParentOfType(element, PsiMethod::class.java, true)
    }

    private fun findAttribute(element: PsiElement): MongoAttributePsi? {
        val parentOfType = PsiTreeUtil.getParentOfType(element, PsiField::class.java, false)
        return parentOfType?.run {
            MongoAttributePsi.getInstance(parentOfType)
        }
    }
}
