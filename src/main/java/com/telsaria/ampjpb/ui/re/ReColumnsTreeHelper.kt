/*
 * Builds the tree nodes that a reverse-engineering view shows for one database relation's columns.
 * The nodes are split into columns the entity already maps, new columns, and incoming references
 * from other relations. createDbColumnNodes has a ReverseEngineeringGenerator produce attribute
 * models and turns each into a DbColumnTreeNode with createDbColumn or createIncomingDbColumn. For
 * an existing entity, createDbColumn matches each model against its source through
 * findAttributeByColumnName, and that match decides whether the node is locked and which mapping
 * and Java type it shows.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.InMemoryEntitySearch
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.re.SnapshotDeserializationException
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

import liquibase.structure.core.Relation
import liquibase.structure.core.Table
import liquibase.structure.core.View

/**
 * Project-level service, so each project has its own instance, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class ReColumnsTreeHelper(val project: Project) {

    companion object {

        fun getInstance(project: Project): ReColumnsTreeHelper = project.service()

        /**
         * True for any View, and for a Table whose primary key is null or has an empty column list
         * (a missing key reaches the ?: true branch). Any other relation, or null, gives false.
         */
        fun isViewOrNoPk(relation: Relation?): Boolean {
            return if (relation is View)
                true
            else {
                (relation is Table && relation.getPrimaryKey()?.columns?.isEmpty() ?: true)
            }
        }

    }

    /**
     * Captured once when the service is built; createDbColumn reads mapReferencesToBasicType from
     * it for every column.
     */
    private val projectConfigState: ProjectState = JpaPluginProjectConfig.getInstance(project).getState()


    fun createDbColumnNodes(
        relation: Relation,
        entity: Entity,
        dbType: DbType,
        allRelations: Collection<Relation>,
        inMemoryEntitySearch: InMemoryEntitySearch? = null,
        entityType: DomainEntityType
    ): DbColumnNodesStore {
        try {
            val reGenerator = ReverseEngineeringGenerator(project, dbType)
            // Generates one attribute model per column of the relation, with the id handling
            // already applied, for the given entity type.
            val columnAttributes = reGenerator.createAttributesWithProcessedId(relation, entity, inMemoryEntitySearch, entityType)

            val migratedColumnNodes = mutableListOf<DbColumnTreeNode>()
            val newColumnNodes = mutableListOf<DbColumnTreeNode>()

            // A node counts as migrated only when createDbColumn found a matching attribute in the
            // entity source and set isExisting. Every other node counts as new.
            columnAttributes.forEach {
                val dbColumnNode = this.createDbColumn(it, entity, entityType)
                if (dbColumnNode.isExisting) {
                    migratedColumnNodes.add(dbColumnNode)
                } else {
                    newColumnNodes.add(dbColumnNode)
                }
            }

            // Attributes for foreign keys in other relations that point at this one. They are
            // never matched against the entity, so they are built by the separate incoming path.
            val referenceColumns = reGenerator.createIncomingRefAttributes(relation, entity, allRelations, inMemoryEntitySearch, entityType)
                .map { this.createIncomingDbColumn(it, entity, entityType) }

            val store = DbColumnNodesStore()

            store.migratedColumnNodes = migratedColumnNodes
            store.newColumnNodes = newColumnNodes
            store.referenceColumns = referenceColumns
            return store

        } catch (e: SnapshotDeserializationException) {
            // Shows the error dialog and then rethrows, so callers still receive the
            // SnapshotDeserializationException and get no store.
            Messages.showErrorDialog(
                project,
                EntityResourceBundle.message("snapshot.incorrect.message"),
                EntityResourceBundle.message("snapshot.incorrect.title")
            )
            throw e
        }
    }


    private fun createDbColumn(createdAttr: EntityAttributeModel, entity: Entity, entityType: DomainEntityType): DbColumnTreeNode {
        val dbColumnNode = DbColumnTreeNode(createdAttr)

        // A composite key lists every non-null column of its key attributes with escape quotes
        // removed, e.g. "order_id, line_no". An entity-typed id lists the keys of its embedded
        // attributes instead. Any other attribute shows its own DDL column.
        dbColumnNode.name = if (createdAttr.isCompKeyType) {
            EntityDesignHelper.fetchCompKeyAttributes(createdAttr as EntityAttribute).mapNotNull { it.ddlManipulationColumn }
                .joinToString(", ") {
                    DbIdentifierHelper.trimEscapeQuotes(it, false)
                }
        } else if (createdAttr.isId && createdAttr.type is Entity) {
            EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(createdAttr as EntityAttribute).keys.joinToString(", ") {
                DbIdentifierHelper.trimEscapeQuotes(it, false)
            }
        } else {
            createdAttr.ddlManipulationColumn
        }

        dbColumnNode.attributeName = createdAttr.name
        // Only a valid PSI entity can be searched for an existing attribute. For anything else the
        // node stays new and enabled.
        val entityPsi = if (entity is EntityPsi && entity.isValid) entity else null

        val entityWriter = entityPsi?.let { EntityWriter.getInstance(it.psiClass) }

        val existingAttribute = if (entityWriter != null && entityPsi != null) findAttributeByColumnName(entityWriter, entityPsi, createdAttr) else null
        // A matched attribute keeps its current name, and the node is disabled so the existing
        // mapping is not offered for change.
        if (existingAttribute != null) {
            dbColumnNode.attributeName = existingAttribute.name
            dbColumnNode.isEnabled = false
            dbColumnNode.isExisting = true
        }

        // Values from the existing attribute win over the generated ones, so an already mapped
        // column keeps its current mapping.
        val isMapsId = existingAttribute?.isMapsId ?: createdAttr.isMapsId

        val mappingType = existingAttribute?.mappingType ?: createdAttr.mappingType
        val cardinality = existingAttribute?.cardinality ?: createdAttr.cardinality

        val mapReferencesToBasicType = projectConfigState.mapReferencesToBasicType
        val mappingTypes = AttrMappingType.getTypes(entityType)

        val attrMappingType = when {
            createdAttr.additionalProperties["unmappedColumn"] != null || dbColumnNode.attribute.isTodoComment -> {
                AttrMappingType.Todo
            }

            mappingType == EntityAttribute.MappingType.ENUM -> AttrMappingType.Enum

            entityType == DomainEntityType.JDBC && !isMapsId && !dbColumnNode.isExisting -> AttrMappingType.Basic

            // With mapReferencesToBasicType enabled, an association becomes Basic unless it is a
            // MapsId reference.
            cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && mappingType == EntityAttribute.MappingType.ASSOCIATION && (!mapReferencesToBasicType || isMapsId) -> {
                if (!dbColumnNode.isExisting) {
                    mappingTypes.firstOrNull { it.isOneToOne }
                } else {
                    // Existing JDBC attributes take their type from the attribute's own shape
                    // through getMappingType, not from the cardinality.
                    if (entityType == DomainEntityType.JDBC && existingAttribute is JdbcAttributePsi) {
                        getMappingType(existingAttribute)
                    } else {
                        AttrMappingType.OneToOne
                    }
                }
            }

            cardinality == EntityAttribute.Cardinality.MANY_TO_ONE && mappingType == EntityAttribute.MappingType.ASSOCIATION && (!mapReferencesToBasicType || isMapsId) -> {
                if (!dbColumnNode.isExisting) {
                    mappingTypes.firstOrNull { it.isManyToOne }
                } else {
                    if (entityType == DomainEntityType.JDBC && existingAttribute is JdbcAttributePsi) {
                        getMappingType(existingAttribute)
                    } else {
                        AttrMappingType.ManyToOne
                    }
                }
            }

            else -> AttrMappingType.Basic
        }.takeIf { mappingTypes.contains(it) } ?: AttrMappingType.Basic

        dbColumnNode.attrMappingType = attrMappingType

        // A converter's class name takes precedence over any type derived from the attribute.
        val converterFqn = createdAttr.converter?.typeClass?.qualifiedName
        dbColumnNode.javaType = if (converterFqn.isNullOrBlank()) {
            // A reference shown as a basic value uses the target entity's id type. For example, a
            // reference to an entity whose id is java.lang.Long shows java.lang.Long. If the
            // target has no id attribute, it falls back to the entity's own name.
            if (createdAttr.type is Entity && (mapReferencesToBasicType || dbColumnNode.attrMappingType == AttrMappingType.Basic) && !isMapsId) {
                (createdAttr.type as? Entity)?.getIdAttributeOrNull()?.type?.fqn ?: createdAttr.type?.fqn
            } else {
                createdAttr.type?.fqn
            }
        } else {
            converterFqn
        }

        // Column nodes start checked, while incoming reference nodes start unchecked.
        dbColumnNode.isChecked = true // default check state

        return dbColumnNode
    }

    /**
     * An aggregate reference wins over a collection type, and a collection type wins over a single
     * entity reference. Anything else is Basic.
     */
    private fun getMappingType(existingAttribute: JdbcAttributePsi): AttrMappingType {
        return when {
            existingAttribute.isAggregateReference -> {
                AttrMappingType.AggregateReference
            }
            existingAttribute.getCollectionType() != null -> {
                AttrMappingType.from(existingAttribute.getCollectionType()!!)
            }
            existingAttribute.type is Entity -> {
                AttrMappingType.Single
            }
            else -> {
                AttrMappingType.Basic
            }
        }
    }

    /**
     * Tries four matches in turn: by column name, by identical join columns, by embedded column,
     * and by a commented-out attribute in the class. It returns null only when all four fail.
     */
    private fun findAttributeByColumnName(
        entityWriter: EntityWriter,
        entity: EntityPsi,
        columnAttribute: EntityAttributeModel
    ): EntityAttribute? {
        val columnName = columnAttribute.column
        val foundAttr: EntityAttribute? = columnName?.let { entity.getAttributeByColumnName(it, true) }

        // An id found by column name is accepted only when its mapping type equals the generated
        // one. Otherwise the search moves on to join columns.
        if (foundAttr != null && (!foundAttr.isId || foundAttr.mappingType == columnAttribute.mappingType)) return foundAttr

        val columnJoinColumns = columnAttribute.completedJoinColumns

        // fall back to matching by join columns
        var result =
            entity.getAllAttributes().firstOrNull {
                val entityJoinColumns = it.completedJoinColumns
                // A match needs a non-empty join column set of the same size and the same mapping
                // type. Every generated join column must also equal some attribute join column
                // under compareIdentifier.
                columnJoinColumns.isNotEmpty()
                        && entityJoinColumns.size == columnJoinColumns.size
                        && it.mappingType == columnAttribute.mappingType
                        && columnJoinColumns.keys.all { jc -> entityJoinColumns.keys.any { attrJc -> DbIdentifierHelper.compareIdentifier(attrJc, jc) } }
            }

        if (result == null && columnName != null) {
            // For an embedded column the generated model itself is returned, so the node is marked
            // existing under its generated name.
            if (isEmbeddedAttr(entity, columnName)) {
                result = columnAttribute
            }
        }

        if (result == null && entityWriter.isCommentedAttr(entity.psiClass, columnAttribute)) {
            columnAttribute.isTodoComment = true
            result = columnAttribute
        }

        return result
    }

    private fun isEmbeddedAttr(entity: Entity, columnName: String): Boolean {
        val designHelper = EntityDesignHelper.getInstance(project)

        val resolvedEmbeddedAttributes = designHelper.fetchEmbeddedAttributes(entity)

        // True when any key of the entity's embedded attributes equals the column name under
        // compareIdentifier.
        return resolvedEmbeddedAttributes!!.any { DbIdentifierHelper.compareIdentifier(it.key, columnName) }
    }

    private fun createIncomingDbColumn(
        createdAttr: EntityAttributeModel,
        entity: Entity,
        entityType: DomainEntityType
    ): DbColumnTreeNode {
        // Looks for an attribute on the other side of the reference, whose cardinality can
        // override the default chosen below.
        val relatedAttributeManager = ReRelatedAttributeManager(project, entity)
        val relatedAttr = relatedAttributeManager.findRelatedAttr(createdAttr)
        
        val dbColumnNode = DbColumnTreeNode(createdAttr)
        val cardinality = createdAttr.cardinality
        val createdAttrType = createdAttr.type

        dbColumnNode.name = createdAttr.name

        dbColumnNode.attributeName = createdAttr.name

        val availableAttrMappingTypes = AttrMappingType.getTypes(entityType)
        // Defaults by cardinality: one-to-one, many-to-many, or else one-to-many. The first
        // matching type offered for the entity type is used, falling back to the plain kind when
        // none is offered.
        dbColumnNode.attrMappingType = when (cardinality) {
            EntityAttribute.Cardinality.ONE_TO_ONE -> availableAttrMappingTypes.firstOrNull { it.isOneToOne }
                ?: AttrMappingType.OneToOne
            EntityAttribute.Cardinality.MANY_TO_MANY -> availableAttrMappingTypes.firstOrNull { it.isManyToMany }
                ?: AttrMappingType.ManyToMany
            else -> availableAttrMappingTypes.firstOrNull { it.isOneToMany }
                ?: AttrMappingType.OneToMany
        }

        // A related one-to-one gives one-to-one here, and a related many-to-one gives one-to-many
        // here. Any other related cardinality leaves the default in place but still sets
        // hasRelatedAttr.
        if (relatedAttr != null) {
            val relatedCardinality = relatedAttr.cardinality
            if (relatedCardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
                dbColumnNode.attrMappingType = availableAttrMappingTypes.firstOrNull { it.isOneToOne }
                    ?: AttrMappingType.OneToOne
            } else if (relatedCardinality == EntityAttribute.Cardinality.MANY_TO_ONE) {
                dbColumnNode.attrMappingType = availableAttrMappingTypes.firstOrNull { it.isOneToMany }
                    ?: AttrMappingType.OneToMany
            }
            dbColumnNode.hasRelatedAttr = true
        }

        dbColumnNode.javaType = createdAttrType?.fqn
        dbColumnNode.isChecked = false
        return dbColumnNode
    }

}
