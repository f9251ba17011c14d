/*
 * Carries out the action of a marker comment above an entity field: the user picks a database type
 * and a Java type for the field's SQL column type. The handler locates the commented field and
 * reads the SQL type from its column definition. It then applies the chosen type and converter to
 * the attribute model and writes the attribute back to the class. Finally it records the
 * SQL-to-Java mapping in the project's reverse-engineering config. Java and non-Java classes take
 * different write paths, and for non-Java classes the field is moved into the class before the
 * dialog opens.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.config.ReDatabaseInfo
import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.config.ReverseEngineeringConfig
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.ui.re.ColumnMappingJavaTypeDialog
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiMember
import com.intellij.psi.codeStyle.JavaCodeStyleManager

class MappingJavaTypeHandler : EntityAttrCommentHandler() {
    override fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange? {
        // The localized message is captured as a group and must be followed by " | " in the
        // comment text.
        val regexText = "(${EntityResourceBundle.message("defined.target.java.type")}) \\| "
        return ActionReference.getTextRangeFromComment(commentText, regexText)
    }

    override fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass) {

        var commentedField = getCommentedField(entityClass, psiComment)
        val project = entityClass.project
        val isJavaLanguage = entityClass.language == JavaLanguage.INSTANCE
        // For non-Java classes, the commented field gets shortened class references and is added
        // to the class, and the comment is deleted, all in one write command. commentedField then
        // refers to the added member.
        if (!isJavaLanguage) {
            WriteCommandAction.runWriteCommandAction(project) {
                val processedField = JavaCodeStyleManager.getInstance(project).shortenClassReferences(commentedField) as PsiMember
                commentedField = TemplateHelper.getInstance(entityClass)?.addFieldToClass(entityClass, processedField)!!
                psiComment.delete()
            }
        }
        val commentedAttr = EntityAttributePsi.getInstance(commentedField)
        val columnDefinition = commentedAttr.columnDefinition
        // Without a column definition there is no SQL type to map, so the user is notified and the
        // attribute is left unchanged.
        if (columnDefinition.isNullOrBlank()){
            HNotificationManager.getInstance(project).showNotification(EntityResourceBundle.message("column.definition.not.found"))
            return
        }

        // "varchar(255) not null" gives "varchar", and "jsonb NOT NULL" gives "jsonb".
        val sqlType = extractSqlType(columnDefinition)

        val dialog = ColumnMappingJavaTypeDialog(entityClass, sqlType)
        // Cancelling stops here, but any changes already made for non-Java classes remain.
        if(!dialog.showAndGet())
            return

        val modelAttr = commentedAttr.model

        val generator = ReverseEngineeringGenerator(project, dialog.getDbType())

        // The first element of the pair becomes the attribute type. The second becomes the
        // converter and may be null.
        val basicDatatype = generator.getBasicDatatype(dialog.getJavaType().canonicalText)
        modelAttr.type = basicDatatype.first
        modelAttr.converter = basicDatatype.second
        modelAttr.isReadOnly = false
        // On the Java path, the attribute and the comment are handled by
        // addEntityAttributeAndDeleteComment. On the other path the comment is already gone, so
        // only the attribute is committed into the field.
        if (isJavaLanguage) {
            addEntityAttributeAndDeleteComment(entityClass, modelAttr, psiComment)
        } else {
            WriteCommandAction.runWriteCommandAction(project) {
                EntityWriter.getInstance(entityClass).commitAttributeToPsi(EntityPsi.getInstance(entityClass), modelAttr, commentedField)
            }
        }
        val state = ReverseEngineeringConfig.getInstance(project).state

        val dbType = dialog.getDbType()
        // Database infos are looked up by dbms id, and a new one is created and appended when none
        // matches.
        var dbInfo = state.databaseInfos.firstOrNull { it.dbmsId == dbType.id }
        if (dbInfo == null) {
            dbInfo = ReDatabaseInfo().apply {
                this.dbmsId = dbType.id
            }
            state.databaseInfos.add(dbInfo)
        }

        // A mapping is added only when none exists for this SQL type, compared ignoring case, so
        // an existing mapping is never overwritten. The stored Java class is the converter's type
        // class name when a converter was chosen, and the type's fqn otherwise.
        if (dbInfo.mappingTypes.none{ sqlType.equals(it.sqlType, ignoreCase = true) }) {
            dbInfo.mappingTypes.add(ReMappingType().apply {
                this.sqlType = sqlType
                javaClass = (if (basicDatatype.second != null) basicDatatype.second?.typeClass?.qualifiedName else basicDatatype.first.fqn)
                useColumnDefinition = true
            })
        }
    }

    /**
     * The text is cut at "(" first, so size info goes before "not null" is searched for.
     */
    private fun extractSqlType(columnDefinition: String): String {
        // Retrieve only the part of the sql type from ColumnDefinition and remove size info
        return columnDefinition.substringBefore("(").substringBeforeIgnoreCase("not null").trim()
    }

    /**
     * Matches the delimiter ignoring case and returns the whole string when the delimiter is
     * absent.
     */
    private fun String.substringBeforeIgnoreCase(delimiter: String): String {
        val index = indexOf(delimiter, ignoreCase = true)
        return if (index == -1) this else substring(0, index)
    }

}
