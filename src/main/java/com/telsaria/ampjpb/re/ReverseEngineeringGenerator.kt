/*
 * Converts Liquibase snapshot relations (tables and views) into entity models: primary keys become
 * a basic or embedded id, columns become basic attributes, outgoing foreign keys become
 * associations, and other tables' foreign keys become inverse associations. `createEntity` names
 * the class and quoted table, then `createAttributesWithProcessedId` adds attributes in a fixed
 * order: id, then `@MapsId` associations, then the remaining columns, then duplicate names are
 * renamed. `createAttribute` handles a single column and chooses between the association path and
 * `processJavaType`, which maps the type through `ReMappingSettings`. Tables referenced by foreign
 * keys are resolved through `getOrCreateEntityType`, which tries project entities, then the
 * in-memory search, then builds a new model. A `processedForeignKeys` set is shared across one
 * batch of columns, so a multi-column foreign key yields one attribute.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality.MANY_TO_MANY
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_MANY
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_ONE
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.SizeConstraint
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import liquibase.statement.DatabaseFunction
import liquibase.structure.core.Column
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.ForeignKeyConstraintType
import liquibase.structure.core.Relation
import liquibase.structure.core.Table
import liquibase.structure.core.View

/**
 * Holds the project-level helper services and the mapping settings for one database type. It keeps
 * no per-table state, so separate calls only affect each other through the objects passed in.
 */
class ReverseEngineeringGenerator(val project: Project, val dbType: DbType) {
    private val reverseEngineeringHelper: JpaReverseEngineeringHelper = JpaReverseEngineeringHelper.getInstance(project)
    private val entitySearch = DomainEntitySearch.getInstance(project)
    private val entityDesignHelper = EntityDesignHelper.getInstance(project)

    /**
     * Supplies the column-to-Java type mapping, the quote character, the dialect's reserved words,
     * column definitions and the decimal precision cap used throughout this class.
     */
    val mappingSettings = ReMappingSettings.getInstance(project, dbType)


    /**
     * Only a `Table` can have a primary key. A view, or a table with no primary key, yields null.
     */
    fun createIdAttribute(relation: Relation, entity: Entity, idNodes: List<DbColumnTreeNode> = emptyList(),
                          entityType: DomainEntityType = DomainEntityType.JPA): EntityAttributeModel? {
        if (relation !is Table) {
            return null
        }
        val pk = relation.primaryKey
        val columns = pk?.columns ?: return null

        return createIdAttribute(entity, columns, idNodes, entityType)
    }

    /**
     * Chooses the shape of the id. If any id node carries a suitable parent attribute, no id is
     * built. A single column goes through `createAttribute`. Several columns give an embedded id
     * unless the type is JDBC, and a composite JDBC key gives null. Example: a JPA entity `Order`
     * with key (order_id, line_no) gets an EMBEDDED attribute `id` typed `OrderId`.
     */
    fun createIdAttribute(entity: Entity, columns: List<Column>, idNodes: List<DbColumnTreeNode> = emptyList(),
        entityType: DomainEntityType = DomainEntityType.JPA): EntityAttributeModel? {
        if (columns.isEmpty()) {
            return null
        }
        val anyNodeHasParent = idNodes.any { it.suitableParentAttribute != null }
        val idAttr = when {
            anyNodeHasParent -> null
            columns.size == 1 -> createAttribute(columns.first(), entity.packageName)
            entityType != DomainEntityType.JDBC -> createEmbeddedIdAttribute(columns, entity)
            else -> null
        }
        idAttr?.isId = true

        return idAttr
    }

    /**
     * Builds an embeddable class named after the entity plus "Id", in the same package, and wraps
     * it in a mandatory, persistent EMBEDDED attribute named "id". Each key column becomes one
     * field of that class.
     */
    private fun createEmbeddedIdAttribute(columns: List<Column>, entity: Entity) : EntityAttributeModel{
        val embdCompKeyEntity = EntityModel()
        embdCompKeyEntity.setClassName(entity.className + "Id")
        embdCompKeyEntity.isEmbeddable = true
        embdCompKeyEntity.setPackageName(entity.packageName)
        embdCompKeyEntity.name = entityDesignHelper.generateEntityName(embdCompKeyEntity.className)

        val idAttr = EntityAttributeModel("id", embdCompKeyEntity, EntityAttribute.MappingType.EMBEDDED, "", null)
        idAttr.isId = true
        idAttr.isMandatory = true
        idAttr.isPersistent = true

        columns.forEach {
            // Passing `isEmbeddedIdAttr = true` makes `createAttribute` skip primary-key and
            // foreign-key detection, so each component stays a basic field even when the column is
            // also a foreign key.
            val compIdAttr = createAttribute(it, embdCompKeyEntity.packageName, true)
            if (compIdAttr != null) embdCompKeyEntity.attributes.add(compIdAttr)
        }

        // A class used as a composite key needs `equals`/`hashCode` so that JPA can compare key
        // instances.
        EntityDesignHelper.addEqualsAndHashCodeMethods(embdCompKeyEntity)
        return idAttr
    }

    /**
     * Finds every foreign key in `allRelations` that points at this table and turns each one into
     * an inverse association on `entity`. Keys the entity already covers through its join columns
     * or join table are skipped. A non-table relation yields an empty list. The work runs inside
     * `runWithPluginClassLoader`.
     */
    fun createIncomingRefAttributes(relation: Relation, entity: Entity, allRelations: Collection<Relation>,
                                    inMemoryEntitySearch: InMemoryEntitySearch? = null,
                                    entityType: DomainEntityType = DomainEntityType.JPA): List<EntityAttributeModel> {
        return runWithPluginClassLoader {
            if (relation !is Table) {
                return@runWithPluginClassLoader emptyList()
            }
            // Computed once before the scan, so every candidate key is checked against the same
            // set of existing attributes.
            val existIncomingAttributes = findIncomingAttributes(entity)
            allRelations
                .mapNotNull { currTable ->
                    if (currTable !is Table) return@mapNotNull null
                    // Keeps only the keys whose referenced table is this relation. A deserialized
                    // element that is not a `ForeignKey` raises `SnapshotDeserializationException`
                    // instead of being skipped.
                    currTable.outgoingForeignKeys.orEmpty().filter { fk ->
                        when (fk) {
                            !is ForeignKey -> throw SnapshotDeserializationException("Incorrect Foreign key = $fk")
                            else -> fk.primaryKeyTable == relation
                        }
                    }
                }
                .flatten()
                .mapNotNull { fk -> createIncomingAttr(fk, entity, existIncomingAttributes, inMemoryEntitySearch, entityType) }
        }
    }

    /**
     * Builds the inverse side of a foreign key. `columnPhysical` is null because this table holds
     * no column for it. The type is the entity of the table on the other side. The name comes from
     * that table's name. Returns null when an existing attribute already maps the same join
     * columns or join table.
     */
    private fun createIncomingAttr(foreignKey: ForeignKey, entity: Entity,
                                   existIncomingAttributes: List<IncomingAttrModel>,
                                   inMemoryEntitySearch: InMemoryEntitySearch?,
                                   entityType: DomainEntityType = DomainEntityType.JPA): EntityAttributeModel? {
        val attribute = EntityAttributeModel()
        attribute.isPersistent = true
        attribute.columnPhysical = null
        attribute.mappingType = EntityAttribute.MappingType.ASSOCIATION

        // For a pure join table the target is the table the other foreign key points to, not the
        // join table itself.
        val typeTableModel = getTypeTableAndCardinality(foreignKey, entityType)
        attribute.cardinality = typeTableModel.cardinality
        reverseEngineeringHelper.initFetchType(attribute)
        val typeTable = typeTableModel.table
        attribute.type = getOrCreateEntityType(typeTable, entity.packageName, inMemoryEntitySearch, entityType)

        val attributeName = reverseEngineeringHelper.generateJavaIdentifier(typeTable.name,
            ReverseEngineeringHelper.IdentifierType.ASSOCIATION_FIELD)
        // To-many attributes get a pluralized name and a `Set` collection. Single-valued ones get
        // the singular form.
        if (typeTableModel.cardinality.isToMany()) {
            attribute.name = StringUtil.pluralize(attributeName)
            attribute.collectionType = Datatypes.CollectionDatatype.Set
        } else {
            // `unpluralize` can return null. In that case the generated name is used unchanged.
            attribute.name = StringUtil.unpluralize(attributeName) ?: attributeName
        }

        when {
            typeTableModel.joinColumnsHolder != null -> {
                if (existIncomingAttributes.any { it.containsAttrByJoinColumns(attribute, typeTableModel) })
                    return null
                attribute.additionalProperties[JOIN_COLUMNS_HOLDER] = typeTableModel.joinColumnsHolder
            }
            typeTableModel.joinTable != null -> {
                if (existIncomingAttributes.any { it.containsAttrByJoinTable(attribute, typeTableModel) })
                    return null
                attribute.additionalProperties[JOIN_TABLE] = typeTableModel.joinTable
            }
            else -> return null
        }

        return attribute
    }

    /**
     * @return models of the entity attributes that have join columns or a join table
     */
    private fun findIncomingAttributes(entity: Entity): List<IncomingAttrModel> {
        // Only ONE_TO_ONE, ONE_TO_MANY and MANY_TO_MANY attributes are inspected. On the
        // non-owning side the join data is read from the attribute named by `mappedBy` on the
        // target entity.
        return entity.allAttributes.mapNotNull { attribute ->
            val attrCardinality = attribute.cardinality
            val result = IncomingAttrModel(attribute)
            when {
                attrCardinality == ONE_TO_ONE || attrCardinality == ONE_TO_MANY -> {
                    if (attribute.isOwner) { // FK in current entity
                        result.joinColumns = attribute.completedJoinColumns.keys.toList()
                    } else { // FK in target entity
                        val relatedAttrJoinColumns = findMappedByAttr(attribute)?.completedJoinColumns
                        if (relatedAttrJoinColumns != null) {
                            // The keys of `completedJoinColumns` are the join column names in this
                            // table's foreign key, and these are what `containsAttrByJoinColumns`
                            // compares.
                            result.joinColumns = relatedAttrJoinColumns.keys
                        }
                    }
                }
                attrCardinality == MANY_TO_MANY -> {
                    if (attribute.isOwner) {
                        result.joinTable = attribute.joinTable
                    } else { // join table defined on the mappedBy side
                        findMappedByAttr(attribute)?.joinTable?.let { result.joinTable = it }
                    }
                }
            }

            if (result.joinColumns.isEmpty() && result.joinTable == null) {
                return@mapNotNull null
            }
            result
        }
    }

    /**
     * Returns null when there is no `mappedBy`, when the type is not an `Entity`, or when the
     * entity is not valid. Otherwise it returns the first attribute whose name equals `mappedBy`.
     */
    private fun findMappedByAttr(attribute: EntityAttribute): EntityAttribute? {
        val mappedBy = attribute.mappedBy
        if (mappedBy.isNullOrEmpty()) {
            return null
        }
        val relatedEntity = attribute.type as? Entity ?: return null
        if (!relatedEntity.isValid) {
            return null
        }
        return relatedEntity.allAttributes.firstOrNull { it.name == mappedBy }
    }

    /**
     * A table that is not JDBC, has exactly two outgoing foreign keys, and has every column inside
     * one of them is treated as a join table, giving MANY_TO_MANY to the other key's table.
     * Otherwise the foreign-key table itself is the target: ONE_TO_ONE if the key columns are
     * unique, else ONE_TO_MANY. Example: user_role(user_id, role_id) seen from users gives
     * MANY_TO_MANY to roles. Adding a granted_at column makes it ONE_TO_MANY to user_role.
     */
    private fun getTypeTableAndCardinality(foreignKey: ForeignKey, entityType: DomainEntityType = DomainEntityType.JPA): TypeTableModel {
        val fkTable = foreignKey.foreignKeyTable
        val fkTableOutgoingFks = fkTable.outgoingForeignKeys
        if (entityType != DomainEntityType.JDBC && fkTableOutgoingFks.size == 2) {
            val allFkTableColumnsIsFk = fkTable.columns.all { column ->
                fkTableOutgoingFks.any { fk -> fk.foreignKeyColumns.contains(column) }
            }
            if (allFkTableColumnsIsFk) {
                // Picks the foreign key that is not the one being processed. Its referenced table
                // is the other end of the many-to-many.
                val refFk = fkTableOutgoingFks.first { it != foreignKey }
                return TypeTableModel(refFk.primaryKeyTable, MANY_TO_MANY).also {
                    it.joinTable = JoinTable(
                        fkTable.name,
                        createJoinColumns(foreignKey.foreignKeyColumns),
                        createJoinColumns(refFk.foreignKeyColumns)
                    )
                }
            }
        }
        val isUniqueFkColumns = isUniqueFkColumns(fkTable, foreignKey.foreignKeyColumns)
        val attrCardinality = if (isUniqueFkColumns) ONE_TO_ONE else ONE_TO_MANY
        return TypeTableModel(fkTable, attrCardinality).also {
            it.joinColumnsHolder = JoinColumnsHolder(createJoinColumns(foreignKey.foreignKeyColumns), foreignKey.name)
        }
    }

    /**
     * Only the column name is taken, and `referencedColumnName` is left as an empty string.
     * Because of `!!`, a null entry throws.
     */
    private fun createJoinColumns(columns: List<Column?>): List<JoinColumn> {
        return columns.map { column -> JoinColumn(column!!.name, "") }
    }

    fun createAttributesWithProcessedId(relation: Relation, entity: Entity,
                                        inMemoryEntitySearch: InMemoryEntitySearch? = null,
                                        entityType: DomainEntityType = DomainEntityType.JPA): List<EntityAttributeModel> {
        val result = mutableListOf<EntityAttributeModel>()
        val idAttribute = createIdAttribute(relation, entity, entityType = entityType)
        if (idAttribute != null) {
            result.add(idAttribute)
        }

        // A view has no key, so the empty list lets the predicate below accept every column.
        val primaryKeyColumns = (relation as? Table)?.primaryKey?.columns ?: emptyList()
        if (relation is Table) {
            result.addAll(createMapsIdAttributes(entity, relation, primaryKeyColumns))
        }
        // This filter matches names case-sensitively, whereas `createAttribute` matches key
        // columns ignoring case.
        result.addAll(createAttributes(relation, entity, inMemoryEntitySearch) { columnName ->
            primaryKeyColumns.filterNotNull().none { it.name == columnName } // Skip processed Ids attributes
        })

        makeUniqueAttrNames(entity, result)

        return result
    }

    /**
     * One `processedForeignKeys` set is shared by all columns. Example: for key fk_addr(country,
     * zip), the country column yields the association and zip returns null, so it is dropped.
     */
    private fun createAttributes(relation: Relation, entity: Entity, inMemoryEntitySearch: InMemoryEntitySearch? = null,
                                 columnNamePredicate: (String) -> Boolean = { true }): List<EntityAttributeModel> {
        val typeEntityPackage = entity.packageName
        val processedForeignKeys = mutableSetOf<String>()
        val columns = relation.columns

        return columns
            .filter { columnNamePredicate(it.name) }
            .mapNotNull {
                createAttribute(it, typeEntityPackage, false, processedForeignKeys,
                    true, inMemoryEntitySearch = inMemoryEntitySearch)
            }
    }

    /**
     * The set is seeded with the entity's non-id attribute names and grows as each new name is
     * accepted. Example: an existing "name" and two new "name" attributes become "name1" and
     * "name2".
     */
    private fun makeUniqueAttrNames(entity: Entity, attributes: MutableList<EntityAttributeModel>) {
        val allAttrNames = entity.allAttributes
            .filterNot { it.isId }
            .map { it.name }
            .toMutableSet()
        for (attribute in attributes) {
            val attrName = attribute.name
            if (!allAttrNames.add(attrName)) {
                attribute.name = makeUniqueAttrName(attrName, 1, allAttrNames)
            }
        }
    }

    /**
     * Selects primary-key columns that appear, ignoring case, in any outgoing foreign key. They
     * are built with `isProcessedIdAsBasic = false`, so they become associations flagged
     * `isMapsId`. The local set merges a key that spans several primary-key columns into one
     * attribute, and a null foreign key throws.
     */
    private fun createMapsIdAttributes(entity: Entity, dbTable: Table, primaryKeyColumns: List<Column>): Collection<EntityAttributeModel> {
        val processedForeignKeys = mutableSetOf<String>()
        return primaryKeyColumns.filter { pk ->
            dbTable.outgoingForeignKeys.any { fk ->
                if (fk == null) {
                    throw SnapshotDeserializationException("Foreign key is null")
                }
                fk.foreignKeyColumns.any { pk.name.equals(it.name, ignoreCase = true) }
            }
        }.mapNotNull { column ->
            createAttribute(column, entity.packageName, false, processedForeignKeys, false)
        }
    }

    /**
     * Tries suffixes 1, 2, 3 and so on until one is free. Each successful `add` reserves that name
     * for later attributes.
     */
    private fun makeUniqueAttrName(name: String, idx: Int, allAttrNames: MutableSet<String>): String {
        val newName = name + idx
        return if (allAttrNames.add(newName)) newName else makeUniqueAttrName(name, idx + 1, allAttrNames)
    }

    /**
     * Turns one column into one attribute. A column that belongs to an already processed foreign
     * key returns null, so callers use `mapNotNull`. Primary-key and foreign-key detection run
     * only for non-embedded columns of a `Table`.
     */
    private fun createAttribute(dbColumn: Column, typeEntityPackage: String? = null, isEmbeddedIdAttr: Boolean = false,
                                processedForeignKeys: MutableSet<String> = mutableSetOf(),
                                isProcessedIdAsBasic: Boolean = true,
                                inMemoryEntitySearch: InMemoryEntitySearch? = null): EntityAttributeModel? {
        val columnName = dbColumn.name
        val attribute = EntityAttributeModel()
        attribute.isPersistent = true
        attribute.columnPhysical = calculateDbIdentifier(columnName)

        val dbTable = dbColumn.relation
        var isAssociationAttr = false
        var isId = false
        if (!isEmbeddedIdAttr && dbTable is Table) {
            val pkColumns = dbTable.primaryKey?.columns ?: emptyList()
            isId = pkColumns.any { columnName.equals(it.name, ignoreCase = true) }
            // When `isProcessedIdAsBasic` is true, a key column stays basic even if a foreign key
            // covers it. Only `createMapsIdAttributes` passes false.
            if (!isId || !isProcessedIdAsBasic) {
                val foreignKey = dbTable.outgoingForeignKeys.firstOrNull { fk ->
                    fk.foreignKeyColumns.any { columnName.equals(it.name, ignoreCase = true) }
                }
                isAssociationAttr = foreignKey != null
                if (foreignKey != null) {
                    val fkName = foreignKey.name
                    // `add` returns false when an earlier column of the same foreign key already
                    // produced the association.
                    if (!processedForeignKeys.add(fkName)) {
                        return null
                    }
                    attribute.mappingType = EntityAttribute.MappingType.ASSOCIATION
                    val fkPrimaryKeyTable = foreignKey.primaryKeyTable
                    attribute.type = getOrCreateEntityType(fkPrimaryKeyTable, typeEntityPackage, inMemoryEntitySearch)
                    attribute.isMapsId = isId
                    // This names the attribute only when the table's primary key has one column.
                    // Example: a non-key single-column FK customer_id is named from "customer_id",
                    // while a `@MapsId` column or composite FK is named from the referenced table.
                    if (pkColumns.size == 1) {
                        val sqlIdentifier = when {
                            foreignKey.foreignKeyColumns?.size == 1 && !isId -> columnName
                            else -> fkPrimaryKeyTable.name
                        }
                        attribute.name = reverseEngineeringHelper.generateJavaIdentifier(sqlIdentifier, ReverseEngineeringHelper.IdentifierType.ASSOCIATION_FIELD)
                    }

                    processReferencedColumnName(foreignKey, attribute)

                    // ONE_TO_ONE when the key columns match a unique constraint or unique index,
                    // otherwise MANY_TO_ONE.
                    val isUniqueFkColumns = isUniqueFkColumns(dbTable, foreignKey.foreignKeyColumns)
                    attribute.cardinality = if (isUniqueFkColumns) EntityAttribute.Cardinality.ONE_TO_ONE else EntityAttribute.Cardinality.MANY_TO_ONE

                    reverseEngineeringHelper.initFetchType(attribute)
                    processAttrJoinColumns(attribute, foreignKey)
                    // CASCADE is always carried over. RESTRICT, SET DEFAULT and SET NULL are kept
                    // only when `isHibernateVersionPlus(project, 6, 2)` is true, and everything
                    // else leaves no delete action.
                    val action = when {
                        foreignKey.deleteRule == ForeignKeyConstraintType.importedKeyCascade -> EntityAttribute.OnDeleteAction.CASCADE
                        HProjectUtils.isHibernateVersionPlus(project, 6, 2) -> {
                            when (foreignKey.deleteRule) {
                                ForeignKeyConstraintType.importedKeyRestrict -> EntityAttribute.OnDeleteAction.RESTRICT
                                ForeignKeyConstraintType.importedKeySetDefault -> EntityAttribute.OnDeleteAction.SET_DEFAULT
                                ForeignKeyConstraintType.importedKeySetNull -> EntityAttribute.OnDeleteAction.SET_NULL
                                else -> null
                            }
                        }
                        else -> null
                    }
                    attribute.onDeleteAction = action
                }
            }
        }

        // Associations are typed by the referenced entity and skip SQL-to-Java type mapping.
        if (!isAssociationAttr) {
            processJavaType(dbColumn, attribute)
        }

        // Mandatory requires NOT NULL and an empty column definition. `processJavaType` or
        // `makeUnmappedColumn` may already have set that definition.
        attribute.isMandatory = !dbColumn.isNullable && StringUtil.isEmpty(attribute.columnDefinition)

        // A basic id typed `String` keeps a name derived from the column, while any other type is
        // named "id". Example: varchar user_code gives the generated name from "user_code", and
        // bigint user_id gives "id". Auto-increment gives IDENTITY, and a UUID column with a
        // database function default gives AUTO.
        if (isId && !isEmbeddedIdAttr && !isAssociationAttr) {
            attribute.name = if (attribute.type == Datatypes.BasicDatatype.String)
                reverseEngineeringHelper.generateJavaIdentifier(columnName, ReverseEngineeringHelper.IdentifierType.FIELD)
            else "id"
            attribute.isId = true
            if (dbColumn.isAutoIncrement) {
                attribute.generatedStrategy = EntityAttribute.GeneratedStrategy.IDENTITY
            }
            else {
                val defaultVal = dbColumn.defaultValue
                if (defaultVal is DatabaseFunction && attribute.type == Datatypes.BasicDatatype.UUID) {
                    attribute.generatedStrategy = EntityAttribute.GeneratedStrategy.AUTO
                }
            }
        }
        else {
            // Only fills the name if the association branch left it unset.
            if (attribute.name.isNullOrBlank()) {
                attribute.name = reverseEngineeringHelper.generateJavaIdentifier(columnName,
                    if (isAssociationAttr) ReverseEngineeringHelper.IdentifierType.ASSOCIATION_FIELD
                    else ReverseEngineeringHelper.IdentifierType.FIELD)
            }
        }
        if (dbTable is View) {
            attribute.isReadOnly = true
        }

        attribute.comment = dbColumn.remarks
        attribute.additionalProperties["sqlType"] = dbColumn.type.typeName
        // Runs last because it reads the mandatory flag, type and length that were set above.
        processAttrValidations(attribute)
        return attribute
    }

    /**
     * Acts only for single-column keys. If the referenced column is not the referenced table's
     * sole primary-key column, that column's name is recorded. Example: a key pointing at
     * users.email while the users key is id gives `referencedColumnName` "email".
     */
    private fun processReferencedColumnName(foreignKey: ForeignKey, attribute: EntityAttributeModel) {
        val fkPrimaryKeyColumns = foreignKey.primaryKeyColumns
        val fkPrimaryKeyTable = foreignKey.primaryKeyTable
        if (fkPrimaryKeyColumns?.size == 1) {
            val fkPrimaryKeyTablePkColumns = fkPrimaryKeyTable?.primaryKey?.columns
            val primaryTablePkColumn = if (fkPrimaryKeyTablePkColumns?.size == 1) {
                fkPrimaryKeyTablePkColumns.firstOrNull()
            } else {
                null
            }
            val firstPkColumn = fkPrimaryKeyColumns.first()
            if (primaryTablePkColumn != firstPkColumn) {
                attribute.referencedColumnName = firstPkColumn.name
            }
        }
    }

    /**
     * Unique constraints are checked before unique indexes. A match ignores column order.
     */
    private fun isUniqueFkColumns(dbTable: Table, foreignKeyColumns: List<Column>): Boolean {
        if (dbTable.uniqueConstraints.orEmpty().any { isEqualsColumns(it.columns, foreignKeyColumns) }) {
            return true
        }
        return dbTable.indexes.orEmpty().filter { it.isUnique == true }.any { isEqualsColumns(it.columns, foreignKeyColumns) }
    }

    /**
     * Sizes are compared before null entries are dropped. Both lists are then sorted and compared
     * pairwise, ignoring case. Example: (zip, country) and (country, zip) both sort to [country,
     * zip], which gives true.
     */
    private fun isEqualsColumns(columns1: List<Column?>?, columns2: List<Column>?): Boolean {
        if (columns1 == null || columns2 == null) {
            return false
        }
        if (columns1.size != columns2.size) {
            return false
        }
        val columnNames1 = getSortedColumnNames(columns1)
        val columnNames2 = getSortedColumnNames(columns2)
        return columnNames1.zip(columnNames2).all { (col1, col2) -> col1.equals(col2, ignoreCase = true) }
    }

    private fun getSortedColumnNames(columns: List<Column?>): List<String> {
        val columnNames = columns.filterNotNull().map { it.name }
        return columnNames.sorted()
    }

    /**
     * Acts only for multi-column keys whose column counts match. The single physical column is
     * replaced by an ordered map pairing columns by position, and the attribute is renamed after
     * the referenced table. Example: (country_code, zip) referencing (code, zip_code) gives
     * {country_code=code, zip=zip_code}.
     */
    private fun processAttrJoinColumns(attribute: EntityAttributeModel, foreignKey: ForeignKey) {
        val foreignKeyColumns = foreignKey.foreignKeyColumns
        val primaryKeyColumns = foreignKey.primaryKeyColumns
        val fkColumnsSize = foreignKeyColumns.size
        if (fkColumnsSize > 1 && fkColumnsSize == primaryKeyColumns.size) {
            attribute.columnPhysical = null
            val joinColumns = (0 until fkColumnsSize).associate { idx ->
                foreignKeyColumns[idx].name to primaryKeyColumns[idx].name
            }
            attribute.joinColumns = LinkedHashMap(joinColumns)
            val pkTableName = foreignKey.primaryKeyTable.name
            attribute.name = reverseEngineeringHelper.generateJavaIdentifier(
                pkTableName, ReverseEngineeringHelper.IdentifierType.ASSOCIATION_FIELD
            )
        }
    }

    /**
     * Wraps the name in the dialect's quote character when needed. For example, a column named
     * like a reserved word comes back enclosed in quotes.
     */
    private fun calculateDbIdentifier(columnName: String): String {
        return if (identifierNeedsQuotes(dbType, columnName)) {
            val wrapQuote = mappingSettings.getWrapQuote(true)
            wrapQuote + columnName + wrapQuote
        }
        else {
            columnName
        }
    }

    /**
     * @param dbType passed to `DbIdentifierHelper.identifierNeedsQuotes`, since quoting depends on the database type.
     */
    fun identifierNeedsQuotes(dbType: DbType, columnName: String): Boolean {
        // The keyword check uses the dialect from `mappingSettings`, which was built from the
        // constructor's `dbType`, not from this parameter.
        return DbIdentifierHelper.identifierNeedsQuotes(dbType, columnName, false)
                || isReservedKeyword(columnName)
    }

    private fun isReservedKeyword(keyword: String): Boolean {
        return mappingSettings.dbDialect.isReservedKeyword(keyword)
    }

    /**
     * Maps a column to a Java type. An unmapped SQL type is marked as unsupported. A custom class
     * name is resolved through a JPA converter, then a Hibernate custom type, then the project
     * classpath, and if none of these finds it the column is unmapped. After that come the column
     * definition, size and temporal type, and the early returns skip all three.
     */
    private fun processJavaType(dbColumn: Column, attribute: EntityAttributeModel) {
        var javaType = mappingSettings.getJavaType(dbColumn)
        if (javaType == null) {
            makeUnmappedColumn(attribute, dbColumn)
            return
        } else {
            attribute.mappingType = EntityAttribute.MappingType.DATATYPE
        }

        val type = dbColumn.type
        val jdbcTypeCode = mappingSettings.getJdbcTypeCodeIfNeed(type)
        if (jdbcTypeCode != null) {
            attribute.jdbcTypeCode = jdbcTypeCode.sqlCode
        }

        if (mappingSettings.isNationalizedType(type)) {
            attribute.isNationalized = true
        }

        val typeFqn = javaType.fqn
        // Only class names that are neither known basic datatypes nor in `java.` packages go
        // through the converter and classpath lookup.
        if (Datatypes.BasicDatatype.getInstanceStrict(typeFqn) == null && typeFqn != null && !typeFqn.startsWith("java.")) {
            val foundTypeModel = JpaConverterService.getInstance(project).getModelFromFqn(typeFqn)
                    ?: HibernateCustomTypeService.getInstance(project).getCustomTypeByFqn(typeFqn)
            if (foundTypeModel != null) { // find converter or user type
                val typeModelAttrTypeFqn = mappingSettings.getConverterJavaType(foundTypeModel)
                if (typeModelAttrTypeFqn.isNullOrBlank()) {
                    makeUnmappedColumn(attribute, dbColumn)
                    return
                }
                // The attribute type becomes the converter's attribute-side Java type, and the
                // converter model is kept on the attribute.
                javaType = Datatypes.BasicDatatype.getInstance(typeModelAttrTypeFqn)
                attribute.converter = foundTypeModel
            } else {
                val foundClass = JavaPsiFacade.getInstance(project).findClass(typeFqn, GlobalSearchScope.allScope(project))
                if (foundClass != null) {
                    javaType = Datatypes.BasicDatatype.createUnsafe(typeFqn)
                } else {
                    makeUnmappedColumn(attribute, dbColumn)
                    return
                }
            }
        }
        attribute.type = javaType

        val typeName = dbColumn.type.typeName
        if (mappingSettings.useColumnDefinition(typeName)) {
            attribute.columnDefinition = mappingSettings.extractColumnDefinition(dbColumn)
        }

        processAttrSize(dbColumn, javaType, attribute)

        // A temporal type is needed only for `Date` and `Calendar`, and it is looked up from the
        // SQL type name.
        if (Datatypes.BasicDatatype.Date == javaType ||
            Datatypes.BasicDatatype.Calendar == javaType) {
            val type2 = dbColumn.type.typeName?.let { mappingSettings.findTemporalTypeByColumnType(it) }
            if (type2 != null) {
                attribute.temporalType = type2
            }
        }
    }

    fun processAttrValidations(attribute: EntityAttributeModel) {
        val projectState = JpaPluginProjectConfig.getState(project)
        if (!projectState.reUseValidationAnnotation) {
            return
        }
        attribute.constraints.clear()

        if (attribute.isMandatory && !attribute.isId && !attribute.isMapsId) {
            attribute.constraints += Constraint("NotNull", true)
        }

        val attrType = attribute.type
        attribute.length?.also { attrLength ->
            if (Datatypes.BasicDatatype.String.isSame(attrType)) {
                val maxSize: Long? = try {
                    attrLength.toLong()
                } catch (e: NumberFormatException) {
                    null
                }
                if (maxSize != null && maxSize < Integer.MAX_VALUE) {
                    attribute.constraints += SizeConstraint("Size", true).also {
                        it.max = maxSize.toInt()
                    }
                }
            }
        }
    }

    /**
     * Keeps the column as an `Object` DATATYPE attribute, flagged under `UNMAPPED_COLUMN`, and
     * copies the column definition so the SQL type still stays with the attribute.
     */
    private fun makeUnmappedColumn(attribute: EntityAttributeModel, dbColumn: Column) {
        attribute.additionalProperties[UNMAPPED_COLUMN] = "Unsupported SQL type"
        attribute.mappingType = EntityAttribute.MappingType.DATATYPE
        attribute.type = EntityWriter.OBJECT_BASIC_TYPE
        attribute.columnDefinition = mappingSettings.extractColumnDefinition(dbColumn)
    }


    /**
     * The class name is generated from the table identifier after any quoting. No in-memory search
     * is passed, so referenced tables resolve only to project entities or new models. With
     * `isMigrateConstraints` false, no indexes or unique constraints are copied.
     */
    fun createEntity(dbTable: Relation, entityPackage: String, isMigrateConstraints: Boolean = true): EntityModel {
        val result = EntityModel()
        result.table = calculateDbIdentifier(dbTable.name)
        result.setPackageName(entityPackage)
        result.setClassName(reverseEngineeringHelper.generateJavaIdentifier(result.table, ReverseEngineeringHelper.IdentifierType.CLASS))
        result.isPersistentEntity = true

        result.attributes = result.attributes + createAttributesWithProcessedId(dbTable, result)
        initEntityConstraints(result, dbTable, isMigrateConstraints)
        return result
    }

    fun initEntityConstraints(entity: EntityModel, dbTable: Relation, isMigrateConstraints: Boolean) {
        if (isMigrateConstraints) {
            entity.indexes = createIndexes(dbTable)
            entity.uniqueConstraints = createUniqueConstraints(dbTable)
        }
    }

    /**
     * A project production entity with this table name is returned unchanged. Otherwise the
     * in-memory model, or a new one, is updated: its package is overwritten, its entity name is
     * regenerated, and its table, id and non-default schema are set. The id is built with keys
     * processed as basic, so its foreign keys are not followed any further.
     */
    private fun getOrCreateEntityType(typeTable: Table, entityPackage: String?, inMemoryEntitySearch: InMemoryEntitySearch?,
                                      entityType: DomainEntityType = DomainEntityType.JPA): Entity {
        val tableName = typeTable.name
        val foundEntity = entitySearch.findByTableName(tableName, EntitySearch.SearchScope.PROJECT_PRODUCTION)
            ?.let { EntityUtil.toSpecificEntity(it) }
        if (foundEntity != null) {
            return foundEntity
        }
        val entityModel = inMemoryEntitySearch?.findByTable(tableName) ?: EntityModel()
        entityModel.setPackageName(entityPackage ?: "")
        if (entityModel.className.isBlank()) {
            entityModel.setClassName(reverseEngineeringHelper.generateJavaIdentifier(tableName, ReverseEngineeringHelper.IdentifierType.CLASS))
        }
        entityModel.isPersistentEntity = true
        entityModel.name = entityDesignHelper.generateEntityName(entityModel.className)
        entityModel.table = tableName

        val idAttribute = createIdAttribute(typeTable, entityModel, entityType = entityType)
        // Avoids adding a second id when the in-memory model already contains this id attribute.
        if (idAttribute != null && !entityModel.idAttributes.contains(idAttribute)) {
            entityModel.attributes = entityModel.attributes + idAttribute
        }
        val tableSchema = typeTable.schema
        if (tableSchema != null && !tableSchema.isDefault) {
            entityModel.schema = tableSchema.name
        }
        return entityModel
    }

    /**
     * BigDecimal gets a precision and scale, and BigInteger gets a precision. Strings get a
     * length: none for LOB, the size for 0 < size < Integer.MAX_VALUE, and otherwise the text
     * "Integer.MAX_VALUE". Example: varchar(100) gives "100". LOB strings are flagged `isLob`
     * unless the converter is Hibernate's text type.
     */
    private fun processAttrSize(column: Column, javaType: Datatypes.BasicDatatype, attribute: EntityAttributeModel) {
        val dataType = column.type
        val columnSize = dataType.columnSize

        val isLobString = mappingSettings.isLobStringType(dataType)

        if (javaType == Datatypes.BasicDatatype.BigDecimal) {
            attribute.precision = calculatePrecision(columnSize, attribute)
            attribute.scale = dataType.decimalDigits ?: attribute.scale
        } else if (javaType == Datatypes.BasicDatatype.BigInteger) {
            attribute.precision = calculatePrecision(columnSize, attribute)
        } else if (javaType.isString()) {
            attribute.length = when {
                isLobString -> null
                columnSize != null && columnSize > 0 && columnSize < Integer.MAX_VALUE -> columnSize.toString()
                else -> "Integer.MAX_VALUE"
            }
        }

        if (javaType.isString() && isLobString) {
            val converterTypeFqn = attribute.converter?.typeClass?.qualifiedName
            if (converterTypeFqn != HibernateTypes.textType.fqn) {
                attribute.isLob = true
            }
        }
    }

    /**
     * Uses the column size only when it is below `maxDecimalPrecision`. With a cap of 38, a size
     * of 12 is used, while 40 or a missing size keeps the current precision.
     */
    private fun calculatePrecision(columnSize: Int?, attribute: EntityAttributeModel): Int {
        return if (columnSize != null && columnSize < mappingSettings.maxDecimalPrecision)
            columnSize
        else
            attribute.precision
    }

    /**
     * Duplicate index names are removed. The filter skips names starting with "SYS_" in any case,
     * non-unique indexes named like a unique constraint, and indexes named like an outgoing
     * foreign key. It also drops indexes with no columns and those whose column set equals the
     * primary key's.
     */
    fun createIndexes(relation: Relation): List<Index> {
        if (relation !is Table) {
            return emptyList()
        }

        return relation.indexes.orEmpty()
            .distinctBy { it.name }
            .filter {
                val tableConstraintNames = relation.uniqueConstraints.orEmpty().map { it.name }
                val foreignKeyNames = relation.outgoingForeignKeys.orEmpty().map { it.name.lowercase() }.toSet()

                !it.name.startsWith("SYS_", true) && // Skipping SYS_ indexes
                        (it.isUnique || !tableConstraintNames.contains(it.name)) && // Unique indexes is priority
                        !foreignKeyNames.contains(it.name.lowercase())//Skipping any index from a foreign key
            }
            .mapNotNull { index ->
                val indexColumns = index.columns
                when {
                    indexColumns == null -> null
                    else -> {
                        val entityIndexColumns = LinkedHashSet(indexColumns.mapNotNull { it.name })
                        val primaryKeyNames = relation.primaryKey?.columns?.map { col -> col.name }?.toSet() ?: emptySet()

                        val idxName = index.name

                        // Set equality ignores order, so an index on (b, a) is dropped when the
                        // primary key is (a, b).
                        if (primaryKeyNames != entityIndexColumns)
                            Index(idxName, entityIndexColumns, index.isUnique, false)
                        else
                            null
                    }
                }
            }
    }

    /**
     * A constraint is skipped when a unique index with the same name exists, because
     * `createIndexes` keeps that index. Constraints with no columns are dropped.
     */
    fun createUniqueConstraints(table: Relation): List<Index> {
        val tableConstraints = table.uniqueConstraints ?: return emptyList()
        val uniqueTableIndexNames = table.indexes.orEmpty()
            .filter { it.isUnique }
            .map { it.name }

        return tableConstraints
            .filterNot { uniqueTableIndexNames.contains(it.name) } // Indexes is priority
            .mapNotNull {
                val tableColumns = it.columns
                when {
                    tableColumns == null -> null
                    else -> {
                        val entityIndexColumns = LinkedHashSet(tableColumns.mapNotNull { col -> col.name })
                        Index(it.name, entityIndexColumns, true, true)
                    }
                }
            }
    }

    /**
     * Resolves a class name to a basic datatype. Known basic types return with no model.
     * Converters and custom types with an attribute-side Java type return that type and the model.
     * Anything else becomes an unsafe datatype without a model. Unlike `processJavaType`, there is
     * no classpath check here.
     */
    fun getBasicDatatype(javaType: String): Pair<Datatypes.BasicDatatype, CustomTypeModel?> {
        Datatypes.BasicDatatype.getInstanceStrict(javaType)?.also {
            return it to null
        }
        val foundTypeModel = JpaConverterService.getInstance(project).getModelFromFqn(javaType)
            ?: HibernateCustomTypeService.getInstance(project).getCustomTypeByFqn(javaType)
            ?: return createUnsafeDatatype2Null(javaType)

        val typeModelAttrTypeFqn = mappingSettings.getConverterJavaType(foundTypeModel)
        if (typeModelAttrTypeFqn.isNullOrBlank())
            return createUnsafeDatatype2Null(javaType)

        val instance = Datatypes.BasicDatatype.getInstance(typeModelAttrTypeFqn)
        return instance to foundTypeModel
    }

    private fun createUnsafeDatatype2Null(javaType: String) = Datatypes.BasicDatatype.createUnsafe(javaType) to null

    /**
     * Pairs an existing attribute with its resolved join columns or join table, so that new
     * incoming associations can be compared against it.
     */
    private class IncomingAttrModel(val attr: EntityAttribute) {
        var joinColumns: Collection<String> = emptyList()
        var joinTable: JoinTable? = null

        /**
         * Matches when the target types are equal and every existing join column name is found
         * among the new attribute's join columns by `compareIdentifier`. An empty list never
         * matches.
         */
        fun containsAttrByJoinColumns(targetAttr: EntityAttribute, typeTableModel: TypeTableModel): Boolean {
            return joinColumns.isNotEmpty()
                    && attr.type == targetAttr.type
                    && joinColumns.all { columnName ->
                typeTableModel.joinColumnsHolder?.joinColumns?.any { col ->
                    DbIdentifierHelper.compareIdentifier(col.name, columnName)
                } == true
            }
        }

        /**
         * Matches when the target types are equal and the join table names compare equal through
         * `compareIdentifier`. It is false when this attribute has no join table.
         */
        fun containsAttrByJoinTable(targetAttr: EntityAttribute, typeTableModel: TypeTableModel): Boolean {
            return joinTable?.let { joinTable ->
                attr.type == targetAttr.type
                        && DbIdentifierHelper.compareIdentifier(joinTable.name, typeTableModel.joinTable?.name)
            } == true
        }
    }

    /**
     * `convertToMap` keeps the column order and maps each name to its referenced column, which is
     * empty when built by `createJoinColumns`. Example: columns a and b give "a, b" from
     * `convertToColumnNames`.
     */
    class JoinColumnsHolder(val joinColumns: List<JoinColumn> = emptyList(), val fkName: String) {
        fun convertToMap(): LinkedHashMap<String, String> =
            joinColumns.associateTo(LinkedHashMap()) { it.name to it.referencedColumnName }
        fun convertToColumnNames() = convertToMap().keys.joinToString(", ")
    }

    /**
     * `getTypeTableAndCardinality` sets exactly one of the two join fields on every path.
     */
    private class TypeTableModel(val table: Table, val cardinality: Cardinality) {
        var joinColumnsHolder: JoinColumnsHolder? = null
        var joinTable: JoinTable? = null
    }

    /**
     * Keys used to store extra data in `EntityAttributeModel.additionalProperties`.
     */
    companion object {
        const val UNMAPPED_COLUMN = "unmappedColumn"
        const val JOIN_COLUMNS_HOLDER = "joinColumns"
        const val JOIN_TABLE = "joinTable"
    }
}
