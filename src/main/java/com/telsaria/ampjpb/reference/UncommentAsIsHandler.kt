/*
 * Brings a commented-out entity attribute back as a real field. getTextRangeFromJpabComment
 * locates the "uncomment as is" label in a marker comment. actionPerformed builds the field from
 * the comment before any write and then, in a single write command, inserts it, deletes the
 * comment and adds accessors. Accessors are generated only for Java classes, as source text parsed
 * into methods, and getters or setters are skipped according to the entity's Lombok and
 * immutability flags.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.AttributeUtil
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMember
import com.intellij.psi.codeStyle.JavaCodeStyleManager

class UncommentAsIsHandler : EntityAttrCommentHandler() {

    override fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange? {
        // The localized label is captured as a group and must be followed by the literal " | ", so
        // a comment whose label is "X" matches on "X | ".
        val regexText = "(" + EntityResourceBundle.message("uncomment.as.is") + ") \\| "
        return ActionReference.getTextRangeFromComment(commentText, regexText)
    }

    override fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass) {
        val project = entityClass.project

        // The field is read from the comment before the write command starts, while the comment
        // still exists.
        val createdField = getCommentedField(entityClass, psiComment)
        val entity = EntityPsi.getInstance(entityClass)

        WriteCommandAction.runWriteCommandAction(project, Runnable {
            val processedField = JavaCodeStyleManager.getInstance(project).shortenClassReferences(createdField) as PsiMember
            val addedField = TemplateHelper.getInstance(entityClass)?.addFieldToClass(entityClass, processedField)

            // The comment is deleted even when no TemplateHelper instance is found and nothing was
            // added; accessors are generated only when a field came back.
            psiComment.delete()
            if (addedField != null) {
                addAccessMethods(addedField, entity)
            }
        })
    }

    private fun addAccessMethods(addedField: PsiMember, entity: EntityPsi) {
        val entityClass = entity.psiClass
        // Only Java classes get accessors; for any other language the field is added without them.
        if (entityClass.language != JavaLanguage.INSTANCE) {
            return
        }

        val newMethods = ArrayList<String>()

        val name = addedField.name
        val type = AttributeUtil.getMemberType(addedField)?.canonicalText

        if (name == null || type == null) {
            return
        }

        val upped = StringUtil.capitalize(name)

        if (!entity.isLombokGetter) {
            // The canonical type is fully qualified, so a field "name" of type java.lang.String
            // yields "public java.lang.String getName() { return name; }" and a matching setName
            // setter; addMethodsToClass later shortens the qualified names.
            newMethods.add(String.format("public %3\$s get%1\$s() { return %2\$s; }", upped, name, type))
        }

        // A setter is added only when the entity is mutable and Lombok does not already generate
        // setters.
        if (!entity.isImmutable && !entity.isLombokSetter) {
            newMethods.add(String.format("public void set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; }", upped, name, type))
        }

        if (newMethods.isNotEmpty()) {
            addMethodsToClass(entityClass, newMethods)
        }
    }


    private fun addMethodsToClass(dtoClass: PsiClass, newMethods: List<String>) {
        val project = dtoClass.project
        for (newMethod in newMethods) {
            val factory = PsiElementFactory.getInstance(project)
            // The trim removes all leading and trailing characters up to and including space, and
            // the class context is used for resolving names in the parsed text.
            val method = factory.createMethodFromText(newMethod.trim { it <= ' ' }, dtoClass.context)
            val insertedMethod = dtoClass.add(method)
            // References are shortened after insertion, because imports can only be added once the
            // method is part of the file.
            JavaCodeStyleManager.getInstance(project).shortenClassReferences(insertedMethod)
        }
    }
}
