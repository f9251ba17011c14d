/*
 * Turns a Liquibase change-set dialog into SQL text and inserts it into an open SQL file.
 * actionPerformed builds an in-memory databaseChangeLog tag and lets the palette item bind a
 * dialog to it. It may add a database-type combo, which is preselected from the file's dialect,
 * the last used type or the first configured data store. Once the user confirms,
 * LiquibaseSqlGenerator renders the filled changelog to SQL, and insertSql writes it at the caret
 * or at the end, padding it with line breaks. The chosen type id is saved in project config so
 * that getInitDbType can offer it next time.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.CreateTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasDbType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameViewDialog
import com.intellij.notification.NotificationType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.ui.TextAccessor
import liquibase.structure.core.DataType

/**
 * One instance per project, obtained through getInstance; it holds no state beyond the project and
 * its PSI document manager.
 */
@Service(Service.Level.PROJECT)
class SqlItemHelper(val project: Project) {
    private val documentManager = PsiDocumentManager.getInstance(project)

    /**
     * Returns silently if the temporary changelog cannot be built or the item's dialog is not a
     * change-set dialog; the user then sees nothing.
     */
    fun actionPerformed(item: LiquibaseItem<*>, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val dbChangeLogElement = createDbChangeLogElement() ?: return
        val dialog = item.createLiquibaseDialog(project, dbChangeLogElement) as? LiquibaseChangeSetDialog ?: return
        // The extra type combo is added only when the dialog supplies neither its own database
        // type nor a data-store choice, so typeField is null for those dialogs.
        val typeField = if (dialog is HasDbType || dialog is HasDataStoreField)
            null
        else
            addDbTypeField(dialog, psiFile)
        // addDbTypeField has already registered its form-builder callback, so it has to stay ahead
        // of this call.
        dialog.init()
        dialog.title = item.captionWithCategory
        // Validation reads the combo's current selection, so with a null typeField the handler
        // never reports an error.
        dialog.validationHandler = SqlValidationHandler(dialog, typeField)
        if (dialog is DbTypeFieldInitialize) {
            dialog.setDbTypeField(typeField)
        }
        // Cancel ends here, and neither config nor the file is touched.
        if (!dialog.showAndGet()) return
        // At this point the dialog has written its change set into the temporary changelog tag,
        // which is the input for SQL generation.
        val dbChangeLogRootXml = dbChangeLogElement.xmlTag 
            ?: throw IllegalStateException("DatabaseChangeLog xmlTag is null")
        val dbProperties = dialog.createDbProperties(typeField)
        // Remembered only when the properties carry a type, and getInitDbType reads it back.
        dbProperties.type?.id?.let {
            JpaBuddyIdeaProjectConfig.getInstance(project).ddlActionDbTypeId = it
        }
        
        val sqlString = LiquibaseSqlGenerator.getInstance(project).generateOnlySql(dbChangeLogRootXml, dbProperties)
        // An empty result gives a warning notification instead of inserting anything.
        if (sqlString.isEmpty()) {
            HNotificationManager.getInstance(project).showNotification(FlywayResourceBundle.message("sql.empty"), NotificationType.WARNING)
            return
        }
        val sqlFileDocument = documentManager.getDocument(psiFile) ?: return
        insertSql(sqlFileDocument, sqlString, insertToCaretPosition)
    }

    /**
     * Rejects dialog and database pairs that this SQL path refuses, returning at most one message.
     * MySQL is refused for the sequence dialogs and CreateTableDialog, and HSQL variants are
     * refused for renaming a sequence or a view.
     */
    class SqlValidationHandler(
        private val liquibaseDialog: LiquibaseChangeSetDialog,
        private val dbTypeField: DbTypeField?
    ): LiquibaseDialog.ValidationHandler {
        override fun doValidateAll(): List<ValidationInfo> {
            dbTypeField?.getSelectedItemTyped<DbType?>()
                ?.let {
                    if ((it == DbType.MYSQL || it == DbType.MYSQL_51)
                        && (liquibaseDialog is CreateSequenceDialog || liquibaseDialog is DropSequenceDialog
                                || liquibaseDialog is RenameSequenceDialog || liquibaseDialog is CreateTableDialog)) {
                        return listOf(
                            ValidationInfo(
                                FlywayResourceBundle.message("mysql.unsupported.sequence")
                            )
                        )
                    }
                    if (it == DbType.HSQL || it == DbType.HSQL_FILE || it == DbType.HSQL_INMEMORY) {
                        if (liquibaseDialog is RenameSequenceDialog) {
                            return listOf(ValidationInfo(FlywayResourceBundle.message("hsql.unsupported.rename.sequence")))
                        }
                        if (liquibaseDialog is RenameViewDialog) {
                            return listOf(ValidationInfo(FlywayResourceBundle.message("hsql.unsupported.rename.view")))
                        }
                    }
                }
            return emptyList()
        }
    }

    companion object {
        /**
         * Evaluated once when the companion is initialised. The schema location embeds the
         * Liquibase schema version, read under the plugin class loader.
         */
        val TEMP_CHANGE_LOG_TAG_SOURCE = runWithPluginClassLoader {
            """
            <databaseChangeLog
                    xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                    xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                                  http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-${XMLChangeLogSAXParser.getSchemaVersion()}.xsd"
                    objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS">

            </databaseChangeLog>
        """.trimIndent()
        }

        fun getInstance(project: Project) = project.service<SqlItemHelper>()
    }

    /**
     * Parses the skeleton text into a tag and takes the changelog DOM from its containing file;
     * returns null if that file is not XML.
     */
    private fun createDbChangeLogElement(): DatabaseChangeLog? {
        val tag: XmlTag = XmlElementFactory.getInstance(project).createTagFromText(TEMP_CHANGE_LOG_TAG_SOURCE)
        val file = tag.containingFile as? XmlFile ?: return null
        return DatabaseChangeLogService.getRootChangeLog(file)
    }

    /**
     * Precedence: a selected RDBMS data store's real properties, then the dialog's own dbType,
     * then the combo selection, then HSQL. For example, a dialog without a data store or HasDbType
     * and with nothing selected in the combo yields MockDbProperties(DbType.HSQL).
     */
    private fun LiquibaseDialog.createDbProperties(typeField: DbTypeField?): DbProperties {
        if (this is HasDataStoreField) {
            (getSelectedDataSource() as? AbstractRdbmsStore)?.let {
                return it.dbProperties
            }
        }
        val dbType: DbType? = when {
            this is HasDbType -> this.dbType
            typeField != null -> typeField.getSelectedItemTyped()
            else -> null
        }
        return MockDbProperties(dbType ?: DbType.HSQL)
    }

    private fun addDbTypeField(liquibaseDialog: LiquibaseChangeSetDialog, sqlFile: PsiFile): DbTypeField {
        val dbTypeField = DbTypeField()
        // The field is added through the post-init callback as a labelled row rather than
        // directly.
        liquibaseDialog.postInitFormBuilderCallback = {
            it.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
        }
        selectDbType(sqlFile, dbTypeField)
        return dbTypeField
    }

    /**
     * The file's dialect wins; otherwise the remembered or data-store type is used, and if both
     * are null the field's selection is left unchanged.
     */
    fun selectDbType(psiFile: PsiFile?, dbTypeField: DbTypeField) {
        val fileDbType = psiFile
            ?.let { SqlFileHelper.getInstance(project)?.getDbType(it) }
        if (fileDbType == null) {
            val initDbType = getInitDbType()
            initDbType?.let {
                dbTypeField.setSelectedItem(initDbType)
            }
        } else {
            dbTypeField.setSelectedItem(fileDbType)
        }
    }

    /**
     * Wraps the SQL so it sits on its own lines. For text "abc" at offset 3 the left check finds
     * 'c' and gives "\nSQL"; at offset 0 the right check finds 'a' and gives "SQL\n".
     */
    private fun processSql(document: Document, sql: String, offset: Int): String {
        val documentText = document.text
        return when {
            offset <= 0 -> sql +
                    getRightAdditionalText(documentText, offset)
            offset >= documentText.length -> getLeftAdditionalText(documentText, offset) +
                    sql
            else -> getLeftAdditionalText(documentText, offset) + 
                    sql + 
                    getRightAdditionalText(documentText, offset)
        }
    }
    
    // Returns a line break when non-whitespace text precedes the offset on the same line
    private fun getLeftAdditionalText(text: String, offset: Int): String {
        if (offset < 0 || offset > text.length) return ""
        if (text.isBlank()) return ""
        // A document already ending in a line break needs no leading break at the end.
        if (offset == text.length && isNewLineChar(text.last())) return ""
        var currIdx = offset
        while (true) {
            // Pre-decrement reads the character before the offset. It stays in range because the
            // blank-text check means a non-empty text, and processSql calls this only for offsets
            // above zero.
            val currChar = text[--currIdx]
            if (!StringUtil.isWhiteSpace(currChar)) break
            // Reaching the start of the text or a line break through whitespace alone means the
            // SQL already begins a line.
            if (currIdx <= 0 || isNewLineChar(text[currIdx])) return ""
        }
        return "\n"
    }
    
    // Returns a line break when non-whitespace text follows the offset on the same line
    private fun getRightAdditionalText(text: String, offset: Int): String {
        // An offset on the last character or beyond gives no trailing break.
        if (offset < 0 || offset >= text.length - 1) return ""
        var currIdx = offset
        while (true) {
            val currChar = text[currIdx++]
            if (!StringUtil.isWhiteSpace(currChar)) break
            // The check is on the character just consumed, so a line break right after the offset
            // ends the scan with no extra break.
            if (currIdx >= text.length || isNewLineChar(text[currIdx - 1])) return ""
        }
        return "\n"
    }
    
    private fun isNewLineChar(c: Char) = c in arrayOf('\n', '\r')
    
    private fun insertSql(document: Document, sql: String, insertInCaretPosition: Boolean) {
        // Without caret insertion the SQL is appended at the document end. Otherwise the caret
        // comes from the selected text editor, and a non-text selected editor aborts the insert.
        val offset = if (!insertInCaretPosition) {
            document.textLength
        } else {
            val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
            editor.editor.caretModel.offset
        }
        val processedSql = processSql(document, sql, offset)
        // Document changes need a write action, and wrapping it as a named command makes the
        // insertion a single undoable step.
        WriteCommandAction.writeCommandAction(project)
            .withName("Append Changes to Sql File")
            .run<Throwable> {
                document.replaceString(offset, offset, processedSql)
            }
    }

    /**
     * Uses only the first selected file in the editor; with no file or no PSI for it, the field
     * keeps its selection.
     */
    fun selectDbTypeByFileDialect(dbTypeField: DbTypeField) {
        val sqlFile = FileEditorManager.getInstance(project).selectedFiles.firstOrNull() ?: return
        val sqlFilePsi = PsiManager.getInstance(project).findFile(sqlFile) ?: return
        selectDbType(sqlFilePsi, dbTypeField)
    }
    
    /**
     * Tries the remembered id among the unique main types first. Failing that it takes the first
     * distinct main type among custom RDBMS data stores, and returns null when there are none.
     */
    fun getInitDbType(): DbType? {
        val lastSelectedDbTypeId = JpaBuddyIdeaProjectConfig.getInstance(project).ddlActionDbTypeId
        val lastSelectedDbType = DbType.getUniqueMainTypes().firstOrNull { it.id == lastSelectedDbTypeId }
        if (lastSelectedDbType != null) {
            return lastSelectedDbType
        }
        val dataStores = DataSourceLoader.getInstance(project).customDataStores
        val availableDbTypes = dataStores
            .filterIsInstance<AbstractRdbmsStore>()
            .map { DbType.getMainType(it.dbProperties.type) }
            .distinct()
        return availableDbTypes.firstOrNull()
    }
}

/**
 * Resolves the Liquibase data type of the column named in the dialog. It finds the entity mapped
 * to the table field, matches an attribute by the physical naming strategy's column comparison,
 * and converts that attribute's Java type through the generator for dbType. It returns null when
 * the entity or column is not found or the conversion throws.
 */
fun HasTableAndColumnDialog.getLiquibaseDbType(project: Project, dbType: DbType): DataType? {
    val foundEntity = findEntityByTableName(tableField as TextAccessor) ?: return null
    val attributes = LiquibaseGeneratorManager.getInstance(project).getTableAttributes(foundEntity, dbType)
    val namingStrategy = PhysicalNamingStrategy.getInstance(project)
    val columnName = columnField.text.trim()
    val foundAttr = attributes!!
        .firstOrNull {
            namingStrategy.compareColumn(it.column, columnName)
        } ?: return null
    val generationContext: JpaLiquibaseGenerationContext =
        JpaLiquibaseGenerationContext(project, dbType, emptyList())
    val generator: AbstractLiquibaseGenerator = generationContext.getGenerator(dbType)
    return try { 
        generator.getJavaType(foundEntity, foundAttr).toLiquibaseDataType(generationContext)
    } catch (e: Exception) {
        null
    }
}
