/*
 * Collects the element and attribute names of the Liquibase XML changelog format together with
 * small helpers built on them. isLiquibaseChangeLog recognises a changelog by its root element and
 * namespace. isMainChangeLog asks LiquibaseManager which file is the main changelog and compares
 * it with a given file. The remaining helpers map an element's local name to a tree icon or to
 * yes/no answers about preconditions and automatic rollback. The attribute-name arrays group
 * attributes by the kind of thing their value refers to: tables, columns, file paths or sequences.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import javax.swing.Icon
import kotlin.jvm.JvmStatic

/**
 * Stateless singleton; the tag and attribute constants are compile-time strings, so Kotlin callers
 * get them inlined.
 */
object LiquibaseConstant {

    /**
     * Fully qualified class name kept as plain text, so comparing against it needs no Liquibase
     * class loaded.
     */
    const val CUSTOM_CHANGE_FQN = "liquibase.change.custom.CustomChange"

    /**
     * isLiquibaseChangeLog requires the root element's namespace to equal this exact URI, so a
     * root element without this namespace is not treated as a changelog.
     */
    const val XMLNS = "http://www.liquibase.org/xml/ns/dbchangelog"

    /**
     * Local element names without any namespace prefix; getIconByTag(XmlTag) and the
     * classification helpers compare them against XmlTag.localName.
     */
    object Tag {
        const val CUSTOM_CHANGE = "customChange"
        const val TAG_DATABASE = "tagDatabase"

        const val SQL = "sql"
        const val SQL_FILE = "sqlFile"
        const val MERGE_COLUMNS = "mergeColumns"
        const val DELETE = "delete"
        const val UPDATE = "update"
        const val INSERT = "insert"
        const val LOAD_UPDATE_DATA = "loadUpdateData"
        const val LOAD_DATA = "loadData"

        const val MODIFY_DATA_TYPE = "modifyDataType"

        const val CREATE_TABLE = "createTable"

        /**
         * A changeSet holds change elements, and databaseChangeLog is the root element that
         * isLiquibaseChangeLog checks for.
         */
        const val CHANGE_SET = "changeSet"
        const val DATABASE_CHANGE_LOG = "databaseChangeLog"


        const val INCLUDE = "include"
        const val INCLUDE_ALL = "includeAll"
        const val PROPERTY = "property"
        const val PRE_CONDITIONS = "preConditions"
        const val COLUMN = "column"
        const val CONSTRAINTS = "constraints"

        const val DROP_TABLE = "dropTable"

        const val CREATE_VIEW = "createView"
        const val CREATE_INDEX = "createIndex"
        const val CREATE_SEQUENCE = "createSequence"
        const val CREATE_PROCEDURE = "createProcedure"

        const val ADD_COLUMN = "addColumn"
        const val ADD_AUTO_INCREMENT = "addAutoIncrement"
        const val ADD_DEFAULT_VALUE = "addDefaultValue"
        const val ADD_NOT_NULL_CONSTRAINT = "addNotNullConstraint"
        const val ADD_PRIMARY_KEY = "addPrimaryKey"
        const val ADD_UNIQUE_CONSTRAINT = "addUniqueConstraint"
        const val ADD_LOOKUP_TABLE = "addLookupTable"
        const val ADD_FOREIGN_KEY_CONSTRAINT = "addForeignKeyConstraint"

        const val DROP_ALL_FOREIGN_KEY_CONSTRAINTS = "dropAllForeignKeyConstraints"
        const val DROP_COLUMN = "dropColumn"
        const val DROP_DEFAULT_VALUE = "dropDefaultValue"
        const val DROP_FOREIGN_KEY_CONSTRAINT = "dropForeignKeyConstraint"
        const val DROP_INDEX = "dropIndex"
        const val DROP_NOT_NULL_CONSTRAINT = "dropNotNullConstraint"
        const val DROP_PRIMARY_KEY = "dropPrimaryKey"
        const val DROP_PROCEDURE = "dropProcedure"
        const val DROP_VIEW = "dropView"
        const val DROP_SEQUENCE = "dropSequence"

        const val DROP_UNIQUE_CONSTRAINT = "dropUniqueConstraint"

        const val RENAME_COLUMN = "renameColumn"
        const val RENAME_SEQUENCE = "renameSequence"
        const val RENAME_VIEW = "renameView"
        const val RENAME_TABLE = "renameTable"

        const val ALTER_SEQUENCE = "alterSequence"
        const val WHERE = "where"
        const val SET_TABLE_REMARKS = "setTableRemarks"
        const val SET_COLUMN_REMARKS = "setColumnRemarks"
        const val ROLLBACK = "rollback"


        /**
         * Names of precondition elements, the children of preConditions; NOT wraps other
         * conditions to negate them.
         */
        const val NOT = "not"
        const val COLUMN_EXISTS = "columnExists"
        const val FK_EXISTS = "foreignKeyConstraintExists"
        const val INDEX_EXISTS = "indexExists"
        const val PK_EXISTS = "primaryKeyExists"
        const val SEQUENCE_EXISTS = "sequenceExists"
        const val TABLE_EXISTS = "tableExists"
        const val UNIQUE_CONSTRAINT_EXISTS = "uniqueConstraintExists"
        const val VIEW_EXISTS = "viewExists"

    }

    /**
     * Attribute names. Several are also grouped below by what their value refers to.
     */
    object Attr {


        const val OBJECT_QUOTING_STRATEGY = "objectQuotingStrategy"
        const val UNIQUE_CONSTRAINT_NAME = "uniqueConstraintName"
        const val NOT_NULL_CONSTRAINT_NAME = "notNullConstraintName"
        const val FOREIGN_KEY_NAME = "foreignKeyName"
        const val TYPE = "type"
        const val DBMS = "dbms"
        const val CLASS = "class"
        const val NEW_DATA_TYPE = "newDataType"
        const val PRIMARY_KEY = "primaryKey"
        const val PRIMARY_KEY_NAME = "primaryKeyName"
        const val RELATIVE_TO_CHANGELOG_FILE = "relativeToChangelogFile"
        const val CHANGE_LOG_FILE = "changeLogFile"
        const val VALUE_BLOB_FILE = "valueBlobFile"
        const val VALUE_CLOB_FILE = "valueClobFile"
        const val LOGICAL_FILE_PATH = "logicalFilePath"
        const val RUN_IN_TRANSACTION = "runInTransaction"
        const val VALUE = "value"
        const val CREATED = "created"
        const val RUN_ORDER = "runOrder"

        const val OLD_COLUMN_NAME = "oldColumnName"


        const val DEFAULT_NULL_VALUE = "defaultNullValue"
        const val COLUMN_DATA_TYPE = "columnDataType"
        const val PATH = "path"
        const val FILE = "file"
        const val TABLE_NAME = "tableName"
        const val COLUMN_NAME = "columnName"
        const val COLUMN_NAMES = "columnNames"
        /**
         * FIRST_COLUMN_NAME and COLUMN_1_NAME hold the same string, as do SECOND_COLUMN_NAME and
         * COLUMN_2_NAME. ALL_COLUMN_ATTR_NAMES lists the COLUMN_1/COLUMN_2 pair.
         */
        const val FIRST_COLUMN_NAME = "column1Name"
        const val SECOND_COLUMN_NAME = "column2Name"
        const val INDEX_NAME = "indexName"
        const val VIEW_NAME = "viewName"
        const val NAME = "name"
        const val ID = "id"
        const val AUTHOR = "author"
        const val CONTEXT = "context"
        const val LABELS = "labels"
        const val SEQUENCE_NAME = "sequenceName"
        const val START_VALUE = "startValue"
        const val INCREMENT_BY = "incrementBy"
        const val PROCEDURE_NAME = "procedureName"
        const val EXISTING_TABLE_NAME = "existingTableName"
        const val EXISTING_COLUMN_NAME = "existingColumnName"
        const val EXISTING_TABLE_SCHEMA_NAME = "existingTableSchemaName"
        const val NEW_TABLE_NAME = "newTableName"
        const val NEW_TABLE_SCHEMA_NAME = "newTableSchemaName"
        const val OLD_TABLE_NAME = "oldTableName"
        const val NEW_COLUMN_NAME = "newColumnName"


        const val BASE_TABLE_NAME = "baseTableName"

        const val BASE_COLUMN_NAMES = "baseColumnNames"

        const val BASE_TABLE_SCHEMA_NAME = "baseTableSchemaName"
        const val CONSTRAINT_NAME = "constraintName"
        const val REFERENCED_TABLE_NAME = "referencedTableName"
        const val REFERENCED_COLUMN_NAMES = "referencedColumnNames"
        const val REFERENCED_TABLE_SCHEMA_NAME = "referencedTableSchemaName"
        const val FOREIGN_KEY_TABLE_NAME = "foreignKeyTableName"
        /**
         * Same values as FIRST_COLUMN_NAME and SECOND_COLUMN_NAME above, so either constant
         * matches the same attribute.
         */
        const val COLUMN_1_NAME = "column1Name"
        const val COLUMN_2_NAME = "column2Name"
        const val FINAL_COLUMN_NAME = "finalColumnName"
        const val FINAL_COLUMN_TYPE = "finalColumnType"

        const val CHANGE_SET_PATH = "changeSetPath"

        const val UNIQUE = "unique"

        const val OLD_SEQUENCE_NAME = "oldSequenceName"
        const val NEW_SEQUENCE_NAME = "newSequenceName"

        const val NEW_VIEW_NAME = "newViewName"
        const val OLD_VIEW_NAME = "oldViewName"

        const val SCHEMA_NAME = "schemaName"
        const val TAG = "tag"

        const val JOIN_STRING = "joinString"

        const val REMARKS = "remarks"

        const val RUN_ON_CHANGE = "runOnChange"
        const val FAIL_ON_ERROR = "failOnError"

        const val NULLABLE = "nullable"
        const val AUTO_INCREMENT = "autoIncrement"
        const val DEFAULT_VALUE_SEQUENCE_NEXT = "defaultValueSequenceNext"

        const val IGNORE = "ignore"
        const val CONTEXT_FILTER = "contextFilter"


    }

    /**
     * Accepts null and returns false for it. It also returns false for any non-XML file, such as a
     * YAML changelog, and for an XML file with no root tag. Both the local name and the namespace
     * must match, so <databaseChangeLog> in another namespace gives false.
     */
    @JvmStatic
    fun isLiquibaseChangeLog(psiFile: PsiFile?): Boolean {
        if (psiFile !is XmlFile) {
            return false
        }
        val rootTag = psiFile.rootTag ?: return false
        return (rootTag.localName == Tag.DATABASE_CHANGE_LOG) && (rootTag.namespace == XMLNS)
    }

    /**
     * Property keys under which a changelog location may be configured, newer and older spelling.
     * The default path below is what isMainChangeLog falls back to.
     */
    const val SPRING_LIQUIBASE_CHANGE_LOG_PROP = "spring.liquibase.change-log"
    const val OLD_LIQUIBASE_CHANGE_LOG_PROP = "liquibase.change-log"
    const val DEFAULT_LIQUIBASE_MASTER_CHANGELOG = "db/changelog/db.changelog-master.yaml"

    fun isMainChangeLog(changeLogFile: PsiFile): Boolean {
        val project = changeLogFile.project
        val liquibaseManager = LiquibaseManager.getInstance(project)
        // Returns null when no main changelog could be found this way, which triggers the fallback
        // below.
        var file = liquibaseManager.findMainChangeLogFileBySpringProperty() //Try to search spring property;

        if (file == null) {
            file = liquibaseManager.getSpringChangeLogFile(DEFAULT_LIQUIBASE_MASTER_CHANGELOG) ?: return false
        }


        // Compares VirtualFile objects. A PsiFile with no virtual file yields null here, which
        // never equals the non-null file found above, so the result is false.
        return file == changeLogFile.virtualFile

    }

    /**
     * Delegates on the local name, so a namespace prefix on the element does not change the icon.
     */
    @JvmStatic
    fun getIconByTag(tag: XmlTag): Icon {
        val localName = tag.localName
        return getIconByTag(localName)
    }

    /**
     * Returns a non-null icon for every input. Names not listed, including changes such as
     * dropView or mergeColumns, get the generic tag icon. Several names share an icon:
     * addPrimaryKey, addForeignKeyConstraint, addNotNullConstraint and addUniqueConstraint all map
     * to CreateConstraint, and the five drop-constraint style names, including dropPrimaryKey, map
     * to DropConstraint. Matching is exact and case-sensitive, so "CreateTable" falls through to
     * the default.
     */
    @JvmStatic
    fun getIconByTag(tagName: String): Icon {
        return when (tagName) {
            Tag.CREATE_SEQUENCE -> JpaIcons.Liquibase.CreateSequence
            Tag.SQL_FILE -> JpaIcons.Liquibase.SqlFile
            Tag.DATABASE_CHANGE_LOG -> JpaIcons.Liquibase.Changelog
            Tag.DROP_FOREIGN_KEY_CONSTRAINT -> JpaIcons.Liquibase.DropConstraint
            Tag.CONSTRAINTS -> AllIcons.Nodes.Constant
            Tag.DROP_NOT_NULL_CONSTRAINT -> JpaIcons.Liquibase.DropConstraint
            Tag.DROP_ALL_FOREIGN_KEY_CONSTRAINTS -> JpaIcons.Liquibase.DropConstraint
            Tag.COLUMN -> JpaIcons.Tree.Column
            Tag.DROP_UNIQUE_CONSTRAINT -> JpaIcons.Liquibase.DropConstraint
            Tag.ADD_PRIMARY_KEY -> JpaIcons.Liquibase.CreateConstraint
            Tag.DROP_INDEX -> JpaIcons.Liquibase.DropIndex
            Tag.DROP_TABLE -> JpaIcons.Liquibase.DropTable
            Tag.CREATE_INDEX -> JpaIcons.Liquibase.CreateIndex
            Tag.CREATE_TABLE -> JpaIcons.Liquibase.CreateTable
            Tag.ADD_FOREIGN_KEY_CONSTRAINT -> JpaIcons.Liquibase.CreateConstraint
            Tag.RENAME_COLUMN -> JpaIcons.Liquibase.RenameColumn
            Tag.ADD_COLUMN -> JpaIcons.Liquibase.CreateColumn
            Tag.RENAME_TABLE -> JpaIcons.Liquibase.RenameTable
            Tag.SQL -> JpaIcons.Liquibase.Sql
            Tag.DROP_PRIMARY_KEY -> JpaIcons.Liquibase.DropConstraint
            Tag.DROP_COLUMN -> JpaIcons.Liquibase.DropColumn
            Tag.INCLUDE_ALL -> AllIcons.Nodes.Folder
            Tag.RENAME_SEQUENCE -> JpaIcons.Liquibase.RenameSequence
            Tag.ADD_NOT_NULL_CONSTRAINT -> JpaIcons.Liquibase.CreateConstraint
            Tag.ADD_UNIQUE_CONSTRAINT -> JpaIcons.Liquibase.CreateConstraint
            Tag.CHANGE_SET -> JpaIcons.Liquibase.Changeset
            Tag.DROP_SEQUENCE -> JpaIcons.Liquibase.DropSequence
            Tag.INCLUDE -> JpaIcons.Liquibase.Include
            else -> AllIcons.Nodes.Tag
        }
    }

    /**
     * Attributes whose value names a table, whatever element carries them. Arrays are mutable, so
     * callers must not modify them.
     */
    val ALL_TABLE_ATTR_NAMES = arrayOf(
            Attr.TABLE_NAME,
            Attr.BASE_TABLE_NAME,
            Attr.EXISTING_TABLE_NAME,
            Attr.NEW_TABLE_NAME,
            Attr.REFERENCED_TABLE_NAME,
            Attr.OLD_TABLE_NAME,
            Attr.FOREIGN_KEY_TABLE_NAME
    )

    /**
     * Attributes whose value names a column. columnNames and baseColumnNames are not included,
     * since their values may list several columns.
     */
    val ALL_COLUMN_ATTR_NAMES = arrayOf(
            Attr.COLUMN_NAME,
            Attr.EXISTING_COLUMN_NAME,
            Attr.NEW_COLUMN_NAME,
            Attr.OLD_COLUMN_NAME,
            Attr.COLUMN_1_NAME,
            Attr.COLUMN_2_NAME,
            Attr.FINAL_COLUMN_NAME
    )

    /**
     * Attributes whose value is a path to a file or directory, used by include, includeAll,
     * sqlFile, loadData and similar elements.
     */
    val ALL_FILE_PATH_ATTR_NAMES = arrayOf(
            Attr.FILE,
            Attr.LOGICAL_FILE_PATH,
            Attr.VALUE_BLOB_FILE,
            Attr.VALUE_CLOB_FILE,
            Attr.CHANGE_LOG_FILE,
            Attr.PATH,
            Attr.CHANGE_SET_PATH

    )

    /**
     * Lowercase database identifiers as written in the dbms attribute, for example
     * dbms="postgresql". Comparing against them is case-sensitive.
     */
    val ALL_SUPPORTED_DBMS = arrayOf(
            "mysql",
            "mariadb",
            "postgresql",
            "oracle",
            "mssql",
            "sybase",
            "asany",
            "db2",
            "derby",
            "hsqldb",
            "h2",
            "informix",
            "firebird",
            "sqlite",
            "vertica",
            "maxdb",
            "snowflake"

    )

    /**
     * Attributes whose value names a sequence, covering createSequence, alterSequence and the old
     * and new names of renameSequence.
     */
    val ALL_SEQUENCE_ATTR_NAMES = arrayOf(
            Attr.SEQUENCE_NAME,
            Attr.NEW_SEQUENCE_NAME,
            Attr.OLD_SEQUENCE_NAME
    )


    /**
     * Works as a deny-list: every name not listed returns true, including unknown names or
     * non-change elements such as column. For example, sql gives false and createTable gives true.
     */
    @JvmStatic
    fun isPreconditionAvailable(tagName: String): Boolean {
        return when (tagName) {
            Tag.DROP_NOT_NULL_CONSTRAINT -> false
            Tag.SQL_FILE -> false
            Tag.PRE_CONDITIONS -> false
            Tag.PROPERTY -> false
            Tag.INCLUDE -> false
            Tag.INCLUDE_ALL -> false
            Tag.CUSTOM_CHANGE -> false
            Tag.SQL -> false
            Tag.TAG_DATABASE -> false
            Tag.CREATE_PROCEDURE -> false
            Tag.DROP_PROCEDURE -> false
            else -> true
        }
    }

    /**
     * Works as an allow-list, the reverse of isPreconditionAvailable: any name not listed returns
     * false. For example, createTable gives true while dropTable and insert give false, so those
     * need an explicit rollback element.
     */
    @JvmStatic
    fun isAutoRollbackSupported(tagName: String): Boolean {
        return when (tagName) {
            Tag.ADD_COLUMN -> true
            Tag.TAG_DATABASE -> true
            Tag.ADD_DEFAULT_VALUE -> true
            Tag.ADD_NOT_NULL_CONSTRAINT -> true
            Tag.ADD_PRIMARY_KEY -> true
            Tag.ADD_UNIQUE_CONSTRAINT -> true
            Tag.ADD_LOOKUP_TABLE -> true
            Tag.CREATE_SEQUENCE -> true
            Tag.DROP_NOT_NULL_CONSTRAINT -> true
            Tag.RENAME_COLUMN -> true
            Tag.RENAME_VIEW -> true
            Tag.RENAME_TABLE -> true
            Tag.RENAME_SEQUENCE -> true
            Tag.ADD_FOREIGN_KEY_CONSTRAINT -> true
            Tag.CREATE_TABLE -> true
            Tag.CREATE_INDEX -> true
            Tag.CREATE_VIEW -> true
            else -> false
        }
    }
}
