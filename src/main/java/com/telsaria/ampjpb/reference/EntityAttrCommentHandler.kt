/*
 * Shared steps for comment handlers that turn a commented-out entity attribute back into code. One
 * step rebuilds the field declaration written below the comment's action list. The other adds an
 * attribute to the entity and deletes the comment.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiMember

abstract class EntityAttrCommentHandler : CommentHandler() {

    protected fun getCommentedField(entityClass: PsiClass, psiComment: PsiComment): PsiMember {
        val commentText = psiComment.text
        val lines = StringUtil.splitByLines(commentText, true)
        val fieldSource = StringBuilder()
        var foundActionsLine = false
        var line: String
        for (lineText in lines) {
            line = lineText
            if (foundActionsLine) {
                fieldSource.append(line.substringBefore("*/")).append("\n")
            } else {
                if (line.trim().startsWith("Available actions:", true)) {
                    foundActionsLine = true
                }
            }
        }
        // The field is parsed by the TemplateHelper for the class's language; an entity class in a
        // language without a helper throws.
        val templateHelper = TemplateHelper.getInstance(entityClass)
                ?: throw IllegalStateException("Unsupported entity class language: ${entityClass.language}")
        return templateHelper.createFieldFromText(fieldSource.toString(), entityClass)
    }

    protected fun addEntityAttributeAndDeleteComment(entityClass: PsiClass, modelAttr: EntityAttributeModel?, psiComment: PsiComment) {
        val project = entityClass.project
        val entity = EntityPsi.getInstance(entityClass)
        // Adding the attribute and deleting the comment run inside one write command, so they form
        // a single undoable edit.
        WriteCommandAction.runWriteCommandAction(project) {
            val entityWriter = EntityWriter.getInstance(entityClass)
            entityWriter.addAttribute(entity.model, entityClass, modelAttr, -1)
            psiComment.delete()
        }
    }
}
