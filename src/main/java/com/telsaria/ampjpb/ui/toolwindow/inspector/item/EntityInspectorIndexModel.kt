/*
 * Inspector model for one index declared through a PSI annotation and shown under indexName. It
 * holds a smart pointer to the annotation and leaves parsing of the Index and the choice of
 * navigation element to the IndexModelParser that was obtained for that annotation at
 * construction.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.Index
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class EntityInspectorIndexModel(
    val indexName: String,
    annotation: PsiAnnotation
) : InspectorModel {
    /**
     * The !! makes construction throw when getInstance returns no parser for this annotation.
     */
    private val indexParser: IndexModelParser = IndexModelParser.getInstance(annotation)!!
    val annotationPointer: SmartPsiElementPointer<PsiAnnotation> = SmartPointerManager.createPointer(annotation)

    override fun isExpired(): Boolean {
        return runReadAction { annotationPointer.element == null }
    }

    /**
     * Parsed again on every read; nothing is cached.
     */
    val index: Index?
        get() = indexParser.parseIndex(this)

    override fun getPsiElement(): PsiElement? {
        return indexParser.getPsiElement(this)
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(indexName, "Index", JpaIcons.Jpa.Index)
    }
}
