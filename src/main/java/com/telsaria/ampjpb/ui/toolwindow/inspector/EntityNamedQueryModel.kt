/*
 * Inspector item for one named query, holding its declaring annotation through a smart pointer so
 * it keeps tracking the annotation as the PSI changes. The item counts as expired once the pointer
 * no longer resolves, checked inside a read action. The query is rebuilt from the annotation on
 * every read of namedQuery, so it follows the current source.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.NamedQuery
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class EntityNamedQueryModel(private val namedQueryName: String,
                            annotation: PsiAnnotation
): InspectorModel {

    val annotationPointer: SmartPsiElementPointer<PsiAnnotation> = SmartPointerManager.createPointer(annotation)

    override fun isExpired(): Boolean {
        return ReadAction.compute<Boolean, RuntimeException> { annotationPointer.element == null }
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        // The title is the query name, with a fixed type label and icon.
        return InspectorModel.InfoPresentation(
                namedQueryName, "Named Query", JpaIcons.SpringData.FindCollection)
    }

    /**
     * Recomputed on each access; when the annotation is gone, a null element is passed to the
     * converter.
     */
    val namedQuery: NamedQuery?
        get() {
            return EntityUtil.convertAnnotationToNamedQuery(annotationPointer.element)
        }

    override fun getPsiElement(): PsiAnnotation? {
        return annotationPointer.element
    }
}
