/*
 * Builds a Liquibase snapshot of tables, views and sequences from the IDE's database model for the
 * data source matching a given store, and can also start a manual resync of that data source.
 * loadModel finds the data source, keeps objects that pass the store's schema and catalog filter,
 * and converts them to Liquibase objects. Each table gets its columns first, then its primary key,
 * foreign keys and indexes, which pick up those columns by name, so that order must hold. Foreign
 * keys first point at separate placeholder tables, and postInitForeignKeys then swaps these for
 * same-named tables in the result.
 */
package com.telsaria.ampjpb.db.re

import com.telsaria.ampjpb.db.isSame
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.re.DbSnapshotModel
import com.telsaria.ampjpb.re.UltimateDbSnapshotGenerator
import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.model.DasColumn
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasForeignKey
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.DasTypedObject
import com.intellij.database.model.MultiRef
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.LoaderContext
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable
import liquibase.GlobalConfiguration
import liquibase.structure.core.Column
import liquibase.structure.core.DataType
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.ForeignKeyConstraintType
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Relation
import liquibase.structure.core.Schema
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table
import liquibase.structure.core.View

/**
 * Stateless apart from the project; every call reads the data sources fresh.
 */
@Suppress("UnstableApiUsage")
class UltimateDbSnapshotGeneratorImpl(val project: Project) : UltimateDbSnapshotGenerator {

    /**
     * Uses the first stored data source for which isSame matches the store. If none matches, it
     * returns at once and the consumer is never called. Otherwise the consumer gets the sync's
     * exception, or null on success, on the UI thread under any modality.
     */
    override fun refreshDataSource(dataStore: AbstractRdbmsStore, refreshedConsumer: (Throwable?) -> Unit) {
        val dataSources = DataSourceStorage.getProjectStorage(project).dataSources
        val source = dataSources.firstOrNull { it.isSame(dataStore) } ?: return
        DataSourceUtil.performManualSyncTask(LoaderContext.selectGeneralTask(project, source))
                .whenComplete(AsyncUtil.getPoolExecutor()) { _, ex -> invokeLater(ModalityState.any()) { refreshedConsumer(ex) } }
    }

    override fun loadModel(dataStore: AbstractRdbmsStore): DbSnapshotModel {
        // Data sources from DbPsiFacade may be wrappers, so getRealDataSource unwraps each one
        // before comparing; one that cannot be unwrapped yields null and never matches.
        val source = DbPsiFacade.getInstance(project).dataSources.firstOrNull { getRealDataSource(it)?.isSame(dataStore) == true }
                ?: return DbSnapshotModel.EMPTY_MODEL
        // The same store filter is applied to tables and sequences, so both come from the same
        // schema and catalog.
        val dasTables = DasUtil.getTables(source).filter { filterDasObjectByDataStore(it as DasObject, dataStore) }
        val dasSequences = DasUtil.getSchemaElements(source, BasicSequence::class.java).filter { filterDasObjectByDataStore(it as DasObject, dataStore) }
        return runWithPluginClassLoader {
            GlobalConfiguration.INCLUDE_CATALOG_IN_SPECIFICATION.currentValue
            DbSnapshotModel(createRelations(dasTables), createSequences(dasSequences))
        }
    }

    /**
     * Returns the argument itself when it already is an AbstractDataSource, otherwise the delegate
     * of a DbDataSource when that delegate is one, and null in every other case.
     */
    private fun getRealDataSource(dasDataSource: DasDataSource): AbstractDataSource? {
        return if (dasDataSource is AbstractDataSource) {
            dasDataSource
        } else if (dasDataSource is DbDataSource) {
            dasDataSource.delegate as? AbstractDataSource
        } else {
            null
        }
    }

    /**
     * Only a CustomDataStore narrows the objects, by its customSchemaName and ideaDbName; any
     * other store accepts every object.
     */
    private fun filterDasObjectByDataStore(dasObject: DasObject, dataStore: AbstractRdbmsStore) =
            if (dataStore is CustomDataStore) {
                with (dataStore) {
                    filterDasObjectByDataStore(dasObject, customSchemaName, ideaDbName)
                }
            } else {
                true
            }

    /**
     * A null or blank name means no restriction on that level; otherwise the names must be exactly
     * equal. For example, schemaName "sales" rejects an object in schema "public" whatever dbName
     * is.
     */
    private fun filterDasObjectByDataStore(dasObject: DasObject, schemaName: String?, dbName: String?): Boolean {
        val objectSchemaName = DasUtil.getSchema(dasObject)
        if (!schemaName.isNullOrBlank() && schemaName != objectSchemaName) {
            return false
        }
        val objectCatalogName = DasUtil.getCatalog(dasObject)
        if (!dbName.isNullOrBlank() && dbName != objectCatalogName) {
            return false
        }
        return true
    }

    /**
     * The start value is left null and only the increment is copied from the sequence identity.
     */
    private fun createSequences(basicSequences: JBIterable<out BasicSequence>): Set<Sequence> {
        return basicSequences.map {
            Sequence().also { s ->
                s.name = it.name
                s.startValue = null
                s.incrementBy = it.sequenceIdentity.increment
            }
        }.toSet()
    }

    private fun createRelations(dasTables: JBIterable<out DasTable>): Set<Relation> {
        // Plain tables become Table, views and materialized views become View, and every other
        // kind is dropped.
        val relations = dasTables.mapNotNull { dasTable ->
            when (dasTable.kind) {
                ObjectKind.TABLE -> createTable(dasTable)
                ObjectKind.VIEW, ObjectKind.MAT_VIEW -> createView(dasTable)
                else -> null
            }
        }.toSet()
        // Runs only after every relation is built, so each referenced table that passed the filter
        // can be found.
        postInitForeignKeys(relations.filterIsInstance<Table>())
        return relations
    }

    /**
     * Replace primary keys columns and primary key tables from foreign keys to columns and tables exists in model,
     * matched by name.
     */
    private fun postInitForeignKeys(tables: List<Table>) {
        // Foreign keys with no referenced table are left unchanged. Tables match by name alone, so
        // with two same-named tables in different schemas the first in the list wins.
        tables.forEach {
            it.outgoingForeignKeys.forEach { fk ->
                if (fk.primaryKeyTable != null) {
                    fk.primaryKeyTable = findLiquibaseTable(tables, fk.primaryKeyTable)
                    fk.primaryKeyColumns = findLiquibaseColumns(fk.primaryKeyTable, fk.primaryKeyColumns)
                }
            }
        }
    }

    /**
     * Keeps the size and order of the input; each column becomes the same-named column of the
     * table, or stays as it is when the table has none.
     */
    private fun findLiquibaseColumns(table: Table, columns: List<Column>): MutableList<Column> {
        return columns.map { column ->
            val existedColumn = table.columns.find { it.name == column.name }

            existedColumn ?: column
        }.toMutableList()
    }

    /**
     * Falls back to the given placeholder table when no table in the list has its name.
     */
    private fun findLiquibaseTable(tables: List<Table>, foreignKeyTable: Table): Table {
        val existedPrimaryKeyTable = tables.find { it.name == foreignKeyTable.name }
        return existedPrimaryKeyTable ?: foreignKeyTable
    }

    private fun createView(dasTable: DasTable): View {
        return View().apply { initRelation(this, dasTable) }
    }

    /**
     * Columns are added in initRelation first, since the key and index steps after it look up
     * columns on the table.
     */
    private fun createTable(dasTable: DasTable): Table {
        return Table().also {
            initRelation(it, dasTable)
            initPrimaryKeys(it, dasTable)
            initForeignKeys(it, dasTable)
            initIndexes(it, dasTable)
        }
    }

    private fun initRelation(relation: Relation, dasTable: DasTable) {
        relation.name = dasTable.name
        val schemaObject = DasUtil.getSchemaObject(dasTable)
        // The schema is marked default only when the model schema is a BasicSchema flagged as
        // current.
        relation.schema = Schema(DasUtil.getCatalog(dasTable),
                DasUtil.getName(schemaObject))
                .also { it.isDefault = schemaObject.let { s -> if (s is BasicSchema) s.isCurrent else false } }
        relation.remarks = dasTable.comment
        initColumns(dasTable, relation)
    }

    private fun initPrimaryKeys(table: Table, dasTable: DasTable) {
        // A table without a primary key keeps primaryKey unset.
        val primaryKey = DasUtil.getPrimaryKey(dasTable) ?: return

        table.primaryKey = PrimaryKey().also {
            it.name = primaryKey.name
            it.table = table
            // Columns come in the table's column order, not the key's declared order.
            it.columns.addAll(getLiquibaseColumns(table, primaryKey.columnsRef))
        }
    }

    private fun initIndexes(table: Table, dasTable: DasTable) {
        val dasIndexes = DasUtil.getIndices(dasTable)
        // Index columns are resolved the same way, so their order also follows the table, not the
        // index definition.
        table.indexes.addAll(dasIndexes.map { Index().also { i ->
            i.name = it.name
            i.isUnique = it.isUnique
            i.columns = getLiquibaseColumns(table, it.columnsRef)
        } })
    }

    private fun initForeignKeys(table: Table, dasTable: DasTable) {
        val foreignKeys = DasUtil.getForeignKeys(dasTable)
        // A foreign key whose referenced table name is null or blank is dropped: return@mapNotNull
        // leaves the whole mapNotNull lambda with null.
        table.outgoingForeignKeys.addAll(foreignKeys.mapNotNull {
            fk -> ForeignKey().also {
                it.name = fk.name
                it.foreignKeyTable = table
                it.foreignKeyColumns = getLiquibaseColumns(table, fk.columnsRef)

                it.primaryKeyTable = with(fk.refTableName) {
                    val refTableName = this
                    if (refTableName.isNullOrBlank()) {
                        return@mapNotNull null
                    }
                    // An empty referenced catalog falls back to the owning table's catalog; for
                    // example, "" with an owning catalog "db1" gives "db1".
                    val refTableCatalog = fk.refTableCatalog.ifEmpty { table.schema.catalog.name }
                    val refTableSchema = fk.refTableSchema
                    // The placeholder is a new Table that is not in the result; it gets columns
                    // and a primary key only when the referenced table resolves in the model.
                    Table().setName(refTableName).apply { schema = Schema(refTableCatalog, refTableSchema) }.also { primaryKeyTable ->
                        fk.refTable?.also { initialedPK ->
                            initColumns(initialedPK, primaryKeyTable)
                            initPrimaryKeys(primaryKeyTable, initialedPK)
                        }
                    }
                }

                // These are new Column objects named after the referenced columns and tied to the
                // placeholder; postInitForeignKeys later swaps them for real columns where names
                // match.
                it.primaryKeyColumns = fk.refColumns.names().map { column ->
                    Column(column).also { c -> c.relation = it.primaryKeyTable }
                }

                it.deleteRule = convertDeleteRule(fk.deleteRule)
            }
        })
    }

    /**
     * Null stays null, and each of the five rule actions maps to the Liquibase constant of the
     * same name.
     */
    private fun convertDeleteRule(deleteRule: DasForeignKey.RuleAction?): ForeignKeyConstraintType? {
        return when (deleteRule) {
            null -> null
            DasForeignKey.RuleAction.CASCADE -> ForeignKeyConstraintType.importedKeyCascade
            DasForeignKey.RuleAction.RESTRICT -> ForeignKeyConstraintType.importedKeyRestrict
            DasForeignKey.RuleAction.SET_NULL -> ForeignKeyConstraintType.importedKeySetNull
            DasForeignKey.RuleAction.NO_ACTION -> ForeignKeyConstraintType.importedKeyNoAction
            DasForeignKey.RuleAction.SET_DEFAULT -> ForeignKeyConstraintType.importedKeySetDefault
        }
    }

    private fun getLiquibaseColumns(
        table: Table,
        columnsRef: MultiRef<out DasTypedObject>
    ): List<Column> {
        // Names in the reference that the table lacks are silently left out, so the result can be
        // shorter than the reference.
        val columnRefNames = columnsRef.names()
        return table.columns.filter { columnRefNames.contains(it.name) }
    }

    private fun initColumns(dasTable: DasTable, relation: Relation) {
        val dasColumns = DasUtil.getColumns(dasTable)
        relation.columns.addAll(dasColumns.map {
            Column().also { c ->
                c.name = it.name
                c.relation = relation
                c.type = createDataType(it)
                // Only a default wrapped in single quotes loses them: "'N'" becomes "N", while "0"
                // or "now()" stays as it is.
                c.defaultValue = it.default?.let {  d -> if (d.startsWith("'") && d.endsWith("'")) d.substring(1, d.length - 1) else d }
                c.isNullable = !it.isNotNull
                c.isCertainDataType = false
                c.autoIncrementInformation = null
                if (DasUtil.isAutoGenerated(it)) {
                    c.autoIncrementInformation = Column.AutoIncrementInformation(1, 1)
                } else {
                    val autoIncrementInformation = LiquibaseDasUtil.getAutoIncrementInformation(it)
                    if (autoIncrementInformation != null) {
                        c.autoIncrementInformation = autoIncrementInformation
                    }
                }
                c.remarks = it.comment
            }
        })
    }

    /**
     * For timestamp types the full specification text is kept as the type; every other type is
     * built from its name plus "[]" only when the suffix is exactly "[]", and size and scale are
     * copied from the type.
     */
    private fun createDataType(dasColumn: DasColumn): DataType {
        with (dasColumn.dasType.toDataType()) {
            return if ("timestamp".equals(typeName, ignoreCase = true)) {
                DataType(specification)
            } else {
                DataType(typeName + (if (suffix == "[]") "[]" else "")).also {
                    it.columnSize = length.toInt()
                    // For example, a length of -1 gives a column size of 0.
                    if (it.columnSize < 0) {
                        // a negative length is treated as unspecified
                        it.columnSize = 0
                    }
                    it.decimalDigits = scale.toInt()
                }
            }
        }
    }

}
