/*
 * Adapts the shared audit palette item to MongoDB classes. It shows the MongoDB icon and resolves
 * the target class through MongoDbUtils from the file and editor. After the base item creates the
 * audit attribute, it annotates the new field with Spring Data MongoDB's Field annotation.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampintellij.util.getDoubleQuoted
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampsbb.palette.audit.SpringAuditItem
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.telsaria.ampsbb.util.MongoDbUtils
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElementOfType
import javax.swing.Icon

class SpringMongoAuditItem : SpringAuditItem() {

    override fun getIcon(): Icon
        = JpaIcons.MongoDb.MongoDb

    override fun findPsiClass(psiFile: PsiFile, editor: Editor) =
            with(MongoDbUtils) { psiFile.getSelectedMongoDocumentOrFirst(editor) }

    override fun createAttribute(entityClass: PsiClass, entityAttribute: EntityAttribute, caretOffset: Int): PsiElement? {
        // Each step returns null when it cannot go on. The annotation is added only when the base
        // item created an element that converts to a UAST field whose Java PSI is a PsiField.
        val createdAttribute = super.createAttribute(entityClass, entityAttribute, caretOffset) ?: return null

        val psiField = createdAttribute.toUElementOfType<UField>() ?: return null
        val sourcePsi = psiField.javaPsi as? PsiField ?: return null

        // Map the audit attribute to a MongoDB document field with the same name
        val writer = AnnotationWriter.getInstance(entityClass)
        // The attribute name goes through getDoubleQuoted and becomes the annotation's single
        // argument.
        val annotationFqn = "org.springframework.data.mongodb.core.mapping.Field(${entityAttribute.name.getDoubleQuoted()})"
        // If getInstance yields null, the attribute is still returned, just without the Field
        // annotation.
        writer?.addAnnotation(sourcePsi as PsiModifierListOwner, annotationFqn)

        return createdAttribute
    }
}
