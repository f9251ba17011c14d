/*
 * Supplies dropdown suggestions for an index annotation's column-names attribute. It puts the
 * user's current text into a scratch copy of the annotation, then asks a column-name reference
 * provider for completion variants against the entity's table name. The results are returned as
 * distinct lookup strings.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.reference.provider.AnnotationColumnNamesReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.IndexItem
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiExpression

import javax.swing.JTextField

class JpaEntityColumnNamesEditor(project: Project) : ComboBoxEditor.WithMultipleValues(project) {
    override fun prepareTextVariants(): List<String> {
       // Returns no suggestions unless the edited property is an index item whose annotation
       // pointer still resolves.
       val indexItem = myPropertyItem as? IndexItem<*> ?: return emptyList()
       val annotation = (indexItem.model as EntityInspectorIndexModel).annotationPointer.element ?: return emptyList()

        // Working on a copy means setting the typed text never alters the real annotation in the
        // source file.
        val valueCopy = annotation.copy() as? PsiAnnotation ?: return emptyList()
        // The field's raw text is wrapped by AnnotationHelper before it is parsed as an expression
        // in the copy's context.
        val typedExpression = AnnotationHelper.wrap((editorComponent as JTextField).text)
        val expression = PsiElementFactory.getInstance(annotation.project)
                .createExpressionFromText(typedExpression, valueCopy.context)
        val attributeValue = valueCopy.setDeclaredAttributeValue(indexItem.attrName, expression as PsiAnnotationMemberValue) as PsiExpression?

        val containingClass = annotation.getContainingClass()
        // The entity name from the annotation is used when it is non-blank; when it is null or
        // blank, EntityUtil.getTable supplies the name.
        val tableName = EntityUtil.getInstance(annotation.project).getEntityNameFromAnnotation(containingClass).let {
            if (it == null || it.isBlank())
                EntityUtil.getTable(containingClass)
            else
                it
        }
        // Variants from every reference are flattened, non-LookupElement variants are dropped, and
        // repeated lookup strings keep only their first occurrence.
        return AnnotationColumnNamesReferenceProvider(tableName).createReferences(attributeValue!!)
                .asSequence()
                .flatMap { it.variants.asSequence() }
                .filterIsInstance<LookupElement>()
                .map { it.lookupString }
                .distinct()
                .toList()
    }
}
