/*
 * Writes Liquibase changelogs in formatted-SQL form into IDE files, supplying the SQL-specific
 * hooks of ChangeLogDeserializerWriter: Liquibase's FormattedSqlChangeLogSerializer, the SQL file
 * type and a stub file name per database. writeToFile runs inside a named write command. With no
 * existing file it hands the new file to storeFile; otherwise it appends the new file's content to
 * the existing one. It returns the resulting file in a SqlChangeLogCreationResult.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.formattedsql.FormattedSqlChangeLogSerializer

class SQLChangeLogWriter(project: Project) : ChangeLogDeserializerWriter(project) {

    val generator: JsonElementGenerator = JsonElementGenerator(project)

    override fun writeToFile(
        existingFile: PsiFile?,
        changeLogModel: ChangeLogModel,
        newFile: PsiFile,
        propertyTags: List<XmlTag>,
        changeSource: String
    ): ChangeLogCreationResult<*> {

        val result = SqlChangeLogCreationResult()

        return WriteCommandAction
            .writeCommandAction(project)
            .withName("Writing Changelog File")
            .compute<ChangeLogCreationResult<*>, Throwable> {

                val file: PsiFile?

                if (existingFile == null) {
                    file = this.storeFile(changeLogModel, newFile)
                } else {
                    // A whitespace-only existing file counts as empty and receives the new content
                    // with its header. A file with content gets the new content with the header
                    // stripped first.
                    if (existingFile.text.trim().isNotEmpty()) {
                        // Append the new content without repeating the header comment
                        val fileWithoutComment =
                            createFileFromContent(
                                changeLogModel,
                                newFile.text.substringAfter(SQL_COMMENT)
                            )
                        // For new text "-- liquibase formatted sql\n--changeset a:1 ..." the
                        // appended content starts at the newline after the header. If the header
                        // is absent, substringAfter returns the whole text.
                        existingFile.add(fileWithoutComment.firstChild)
                    } else {
                        existingFile.add(newFile.firstChild)
                    }
                    file = existingFile
                }

                // The cast throws if storeFile returned null, and that exception leaves compute
                // and the write command.
                result.file = file as PsiFile

                return@compute result
            }
    }

    override fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile {
        // The file is named from the model's fileName plus ".sql" and typed as plain text, so its
        // content is held without SQL parsing.
        return PsiFileFactory.getInstance(project).createFileFromText(
            "${changeLogModel.fileName}.sql",
            PlainTextFileType.INSTANCE,
            content
        )
    }

    override fun getChangeLogSerializer(): ChangeLogSerializer {
        return FormattedSqlChangeLogSerializer()
    }

    override fun supportedFileType(): LiquibaseFileType {
        return LiquibaseFileType.SQL
    }

    override fun collectChangeSetSource(changeSetNode: DefaultMutableTreeNode): String {
        return ""
    }

    override fun getDummyFileName(db: Database): String {
        // For a database whose shortName is mysql, this yields "stub.mysql.sql".
        return "stub.${db.shortName}.sql"
    }

    class SqlChangeLogCreationResult(
        override var file: PsiFile? = null,
        override var includeInfo: IncludeInfo? = null
    ) : ChangeLogCreationResult<PsiFile>

    companion object {

        const val SQL_COMMENT: String = "-- liquibase formatted sql"

    }

}
