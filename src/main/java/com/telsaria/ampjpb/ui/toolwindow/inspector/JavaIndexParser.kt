/*
 * Reads index definitions for the Java inspector from the annotation held by an
 * EntityInspectorIndexModel. parseIndex compares the annotation's qualified name with the
 * UniqueConstraint name resolved for its project and module. On a match it is parsed as a unique
 * constraint, otherwise as a plain index.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.IndexModelParser
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement

class JavaIndexParser : IndexModelParser() {

    override fun getPsiElement(model: EntityInspectorIndexModel): PsiElement? {
        return model.annotationPointer.element
    }

    override fun parseIndex(model: EntityInspectorIndexModel): Index? {
        // The model's element must be a PsiAnnotation; a null or any other element makes this cast
        // throw.
        val annotation = model.psiElement as PsiAnnotation
        if (annotation.hasQualifiedName(getJpaFqn(annotation.project, annotation.module(), JpaEntityAnnotation.UniqueConstraint))) {
            return EntityUtil.getUniqueConstraint(annotation)
        }
        return EntityUtil.getIndex(annotation)
    }

}
