/*
 * Turns the caret position in a Kotlin editor into an inspector model: an entity attribute, a
 * repository or one of its methods, an index or unique constraint, or a named query. Each finder
 * takes the PSI element at the caret and climbs to the nearest Kotlin node of the kind it needs:
 * the element itself, its parent or an ancestor. It then maps that node to its Java or light PSI
 * view and checks it against JPA annotation names resolved for the file's project and module. Any
 * failed step returns null instead of a partial model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.backend.kotlin.findDeclaredStringArgument
import com.telsaria.ampjpb.backend.kotlin.getCallFqn
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.getAccessorLightMethods
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.uast.toUElement

class JpaKtInspectorModelResolver : InspectorModelResolver() {

    override fun findAttribute(psiFile: PsiFile, editor: Editor): InspectorModel? {
        // When findContainingClass gives null, no attribute is looked up; the class itself is not
        // used again.
        val clazz = findContainingClass(editor, psiFile, true)
        if (clazz == null) {
            return null
        }
        // The return inside let leaves findAttribute directly, and a missing caret element yields
        // null through the safe call.
        return psiFile.getElementAtOffset(editor)?.let { el ->
            return findAttribute(el)
        }
    }

    override fun findAttribute(element: PsiElement): EntityAttributePsi? {
        // Strict is false, so an element that is itself a KtProperty counts; its UAST Java view
        // becomes the candidate field.
        val property = PsiTreeUtil.getParentOfType(element, KtProperty::class.java, false).toUElement()
        var field: PsiElement? = property?.javaPsi
        if (field == null) {
            // Falls back to a constructor parameter declared as a property and takes the backing
            // field of its accessor light methods; strict is true here, so only ancestors of the
            // element are checked.
            val parameter = PsiTreeUtil.getParentOfType(element, KtParameter::class.java, true) as KtParameter?
            val lightMethods = parameter?.getAccessorLightMethods()
            field = lightMethods?.backingField
            if (field == null) {
                return null
            }
        }

        // A candidate that is not a PsiMember gives null instead of an attribute.
        return EntityAttributePsi.getInstance(field as? PsiMember ?: return null)
    }

    override fun findRepository(psiFile: PsiFile, editor: Editor): InspectorModel? {
        val element: PsiElement? = psiFile.getElementAtOffset(editor)
        // Uses the caret element if it is a KtClass, else its parent if that is one, else the
        // nearest KtClass ancestor.
        val ktClass = element?.let { e ->
            if (e is KtClass) {
                e
            } else if (e.parent is KtClass) {
                e.parent
            } else {
                PsiTreeUtil.getParentOfType(e, KtClass::class.java, true)
            }
        }
        // The class needs a PsiClass view and must be accepted by RepositorySearch, or nothing is
        // shown.
        val psiClass = ktClass.toUElement()?.javaPsi as? PsiClass ?: return null
        if (!RepositorySearch.isRepository(psiClass)) {
            return null
        }

        // Inside a repository, the caret picks a method model when it sits in a function and the
        // class model otherwise.
        val method: KtFunction? = psiFile.getElementAtOffset(editor)?.let {e ->
            findMethod(e)
        }

        val actualMethod = method?.toUElement()?.javaPsi as? PsiMethod

        // For example, a caret on a function name inside a repository interface gives a
        // RepositoryMethodPsi, while a caret on the interface name gives a RepositoryPsi.
        return if (actualMethod == null) {
            RepositoryPsi.getInstance(psiClass)
        } else {
            RepositoryMethodPsi.getInstance(actualMethod)
        }
    }

    override fun findIndex(editor: Editor, psiFile: PsiFile): EntityInspectorIndexModel? {
        val annotation: KtAnnotationEntry? = psiFile.getElementAtOffset(editor)?.let { e ->
            if (e is KtAnnotationEntry) {
                e
            } else if (e.parent is KtAnnotationEntry) {
                e.parent as KtAnnotationEntry
            } else {
                PsiTreeUtil.getParentOfType(e, KtAnnotationEntry::class.java, true)
            }
        }
        if (annotation == null) {
            return null
        }
        val indexCall: KtCallElement? = psiFile.getElementAtOffset(editor)?.let { e ->
            if (e is KtCallElement) {
                e
            } else if (e.parent is KtCallElement) {
                e.parent as KtCallElement
            } else {
                PsiTreeUtil.getParentOfType(e, KtCallElement::class.java, true)
            }
        }
        if (indexCall == null) {
            return null
        }

        // The index and unique-constraint names come from getJpaFqn for this project and module,
        // so the check follows whichever JPA package it resolves.
        val callFqn = indexCall.getCallFqn()
        val module = psiFile.module()
        val project = psiFile.project
        val indexAnnFqn = getJpaFqn(project, module, JpaEntityAnnotation.Index)
        val uniqueConstraintAnnFqn =  getJpaFqn(project, module, JpaEntityAnnotation.UniqueConstraint)
        val annotationFqns = listOf(indexAnnFqn, uniqueConstraintAnnFqn)
        if (!annotationFqns.contains(callFqn)) {
            return null
        }
        // Only a name argument written in the call counts; an Index without an explicit name gives
        // null.
        val indexNameValue = indexCall.findDeclaredStringArgument("name")
        if (indexNameValue == null) {
            return null
        }
        val ktAnnotationEntry = annotation.toUElement()
        val ampAnnotation : PsiAnnotation? = ktAnnotationEntry?.javaPsi as? PsiAnnotation

        return if (ampAnnotation == null) {
            null
        } else {
            EntityInspectorIndexModel(indexNameValue, ampAnnotation)
        }
    }

    override fun findNamedQuery(editor: Editor, psiFile: PsiFile): InspectorModel? {
        val annotationEntryEl = psiFile.getElementAtOffset(editor)?.let { e ->
            if (e is KtAnnotationEntry) {
                e
            } else if (e.parent is KtAnnotationEntry) {
                e.parent
            } else {
                PsiTreeUtil.getParentOfType(e, KtAnnotationEntry::class.java, true)
            }
        }
        if (annotationEntryEl == null) {
            return null
        }
        // The outer annotation entry must map to a light PsiAnnotation before its qualified name
        // can be compared.
        val ktAnnotationEntry = annotationEntryEl.toLightElement()
        val namedQueriesAnnotation = ktAnnotationEntry as? PsiAnnotation
        if (namedQueriesAnnotation == null) {
            return null
        }

        val project = psiFile.project
        val module = psiFile.module()

        val namedQueriesAnnFqn = JpaEntityAnnotation.NamedQueries.getFqn(project, module)
        if (namedQueriesAnnotation.qualifiedName != namedQueriesAnnFqn) {
            return null
        }

        val namedQueryCallElement = psiFile.getElementAtOffset(editor)?.let { e ->
            if (e is KtCallElement) {
                e
            } else if (e.parent is KtCallElement) {
                e.parent as KtCallElement
            } else {
                PsiTreeUtil.getParentOfType(e, KtCallElement::class.java, true)
            }
        }
        if (namedQueryCallElement == null) {
            return null
        }

        val namedQueryCallFqn = namedQueryCallElement.getCallFqn()
        val namedQueryAnnFqn = getJpaFqn(project, module, JpaEntityAnnotation.NamedQuery)
        if (namedQueryCallFqn != namedQueryAnnFqn) {
            return null
        }

        // Among the light annotations in the value array, picks the one whose Kotlin origin is the
        // call under the caret, which ties the PSI call to its annotation view.
        val namedQueryAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(namedQueriesAnnotation, "value")
        val foundNamedQueryAnn = namedQueryAnnotations
            .firstOrNull { (it as? KtLightElement<*, *>)?.kotlinOrigin == namedQueryCallElement }
            ?: return null

        val queryName = AnnotationUtil.getStringAttributeValue(foundNamedQueryAnn, "name")
        // A missing or blank query name produces no model.
        if (queryName.isNullOrBlank()) {
            return null
        }

        return EntityNamedQueryModel(queryName, foundNamedQueryAnn)
    }

    /**
     * Returns the function itself, its parent if that is a function, or the nearest strict
     * KtFunction ancestor.
     */
    private fun findMethod(element: PsiElement): KtFunction? =
        if (element is KtFunction)
            element
        else
            element.parent as? KtFunction ?: PsiTreeUtil.getParentOfType(element, KtFunction::class.java, true)

}
