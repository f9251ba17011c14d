/*
 * Maps the caret position in a Java editor to an inspector model for JPA code: a repository or one
 * of its methods, a named index or unique constraint, a named query, or an entity attribute. Each
 * lookup starts from the PSI element or annotation at the caret offset and walks up the PSI tree
 * to the enclosing field, method or class. Annotation checks compare qualified names against JPA
 * names resolved for the file's project and module rather than fixed strings. A lookup returns
 * null when the caret is not on something it recognises.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.parentOfType

class JpaJavaInspectorModelResolver : InspectorModelResolver() {

    /**
     * Returns null unless the class around the caret passes RepositorySearch.isRepository. A caret
     * inside one of its methods then yields a method model; otherwise the whole repository is the
     * model.
     */
    override fun findRepository(psiFile: PsiFile, editor: Editor): InspectorModel? {
        val repositoryClass = findContainingClass(editor, psiFile, false) ?: return null
        if (!RepositorySearch.isRepository(repositoryClass)) {
            return null
        }

        // The method lookup runs only after the repository check, so methods of other classes
        // never produce a model here.
        psiFile.getElementAtOffset(editor)?.findMethod()?.let {
            return RepositoryMethodPsi.getInstance(it)
        }

        return RepositoryPsi.getInstance(repositoryClass)
    }

    /**
     * An index or unique constraint is only shown when its annotation has a string name attribute,
     * because the model is built from that name; an unnamed index annotation at the caret gives
     * null.
     */
    override fun findIndex(editor: Editor, psiFile: PsiFile): InspectorModel? {
        val index = psiFile.getElementOfType<PsiAnnotation>(editor)
            ?: return null
        val module = psiFile.module()

        if (index.qualifiedName == getJpaFqn(psiFile.project, module, JpaEntityAnnotation.Index)
            || index.qualifiedName == getJpaFqn(psiFile.project, module, JpaEntityAnnotation.UniqueConstraint)) {
            AnnotationUtil.getStringAttributeValue(index, "name")?.let {
                return EntityInspectorIndexModel(
                    it,
                    index
                )
            }
        }

        return null
    }

    /**
     * Follows the same pattern as findIndex for named queries: the annotation at the caret must
     * match and carry a name, otherwise the result is null.
     */
    override fun findNamedQuery(editor: Editor, psiFile: PsiFile): InspectorModel? =
        psiFile.getElementOfType<PsiAnnotation>(editor)?.let {
            if (it.qualifiedName == getJpaFqn(psiFile.project, psiFile.module(), JpaEntityAnnotation.NamedQuery)) {
                AnnotationUtil.getStringAttributeValue(it, "name")?.let { name ->
                    EntityNamedQueryModel(
                        name,
                        it
                    )
                }
            } else {
                null
            }
        }

    /**
     * Only elements inside an entity class qualify. A field around the caret takes precedence over
     * a method. For a method, its own attribute annotations win; otherwise the backing field found
     * by PropertyUtil is used, so a caret on an unannotated getter resolves to its field.
     */
    override fun findAttribute(psiFile: PsiFile, editor: Editor): InspectorModel? {
        val element = psiFile.getElementAtOffset(editor) ?: return null

        val field = element.parentOfType<PsiField>(withSelf = true)
        if (EntityUtil.isEntity(element.parentOfType<PsiClass>(withSelf = true))) {
            if (field != null) return getAttributeFromField(field)
            val method = element.findMethod()
            if (method != null) {
                val entityAttr = EntityAttributePsi.getInstance(method)
                if (EntityUtil.isMemberHaveAttributeAnnotations(method)) {
                    return entityAttr
                }
                PropertyUtil.findPropertyFieldByMember(method)?.let {
                    return getAttributeFromField(it)
                }
            }
        }
        return null
    }

    // Falls back to the getter when only the getter carries the attribute annotations
    private fun getAttributeFromField(field: PsiField): EntityAttributePsi? {
        // The field model is the default result and is replaced only when the field has no
        // attribute annotations and its getter does.
        val entityAttr = findAttribute(field)
        if (EntityUtil.isMemberHaveAttributeAnnotations(field)) {
            return entityAttr
        }
        val getter = PropertyUtil.findGetterForField(field)
        if (getter != null && EntityUtil.isMemberHaveAttributeAnnotations(getter)) {
            return EntityAttributePsi.getInstance(getter)
        }
        // When neither member is annotated, the plain field attribute is still returned rather
        // than null.
        return entityAttr
    }

    /**
     * Resolves the nearest field at or above the element; anything outside a field, such as a
     * method body, gives null.
     */
    override fun findAttribute(element: PsiElement): EntityAttributePsi? {
        val field = element.parentOfType<PsiField>(withSelf = true)
        return if (field != null) EntityAttributePsi.getInstance(field) else null
    }

    /**
     * Checks the element itself, then its direct parent, then the nearest method ancestor, and
     * returns null if none is found.
     */
    private fun PsiElement.findMethod(): PsiMethod? {
        return when (this) {
            is PsiMethod -> this
            else -> parent as? PsiMethod ?: parentOfType<PsiMethod>()
        }
    }
}
