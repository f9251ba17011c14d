/*
 * tableOf and nameOf pick the owner's names, and idColumns picks its id columns; each join column
 * pairs a prefix with one id column. The class holds no state, so getInstance returns one shared
 * instance for every project.
 */
package com.telsaria.ampjpb.liquibase.ns

import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.annotation.JoinColumn

/**
 * The implicit names of Spring Boot projects: a join table is named after the owner's table and the
 * attribute, a join column after the referring name and the referenced id column, a collection table
 * after the entity and the attribute.
 */
open class SpringImplicitNamingStrategy : ImplicitNamingStrategy {

    /**
     * Entity table "orders" with attribute "items" gives "orders_items".
     */
    override fun determineJoinTableName(entity: Entity, attribute: EntityAttribute): String =
        tableOf(entity) + "_" + attribute.name

    /**
     * There is one column per id column, prefixed by the entity name rather than its table: entity
     * "Order" with id column "id" gives "Order_id".
     */
    override fun determineJoinColumnName(entity: Entity, attribute: EntityAttribute): List<JoinColumn> =
        idColumns(entity).map { JoinColumn(determineJoinColumnName(nameOf(entity), it), it) }

    override fun determineInverseJoinColumn(entity: Entity, attribute: EntityAttribute): List<JoinColumn> {
        // A target that is not an entity yields no inverse columns.
        val target = attribute.type as? Entity ?: return emptyList()
        // Prefixed by the attribute name: attribute "tags" with target id column "id" gives
        // "tags_id".
        return idColumns(target).map { JoinColumn(determineJoinColumnName(attribute.name, it), it) }
    }

    override fun determineCollectionTableName(entity: Entity, attribute: EntityAttribute): String =
        nameOf(entity) + "_" + attribute.name

    /** The column that refers by that name (an attribute or an entity) to the referenced id column. */
    fun determineJoinColumnName(referringName: String, referencedColumnName: String): String =
        referringName + "_" + referencedColumnName

    /** The entity's name; its class name where it has none. */
    private fun nameOf(entity: Entity): String = entity.name ?: entity.className

    /**
     * A null or empty table falls back to the entity name.
     */
    private fun tableOf(entity: Entity): String = entity.table?.takeIf { it.isNotEmpty() } ?: nameOf(entity)

    /** The id columns: those of a composite key, else the one of the id; the attribute's name where no column is set. */
    private fun idColumns(entity: Entity): List<String> {
        // A composite key wins, and otherwise the single id is used if there is one. With neither,
        // this list is empty, and so is every join column list built from it.
        val ids = entity.compKeyIdAttrs.ifEmpty { listOfNotNull(entity.idAttributeOrNull) }
        return ids.map { it.column?.takeIf { column -> column.isNotEmpty() } ?: it.name }
    }

    companion object {
        private val INSTANCE = SpringImplicitNamingStrategy()

        @JvmStatic
        fun getInstance(project: Project): SpringImplicitNamingStrategy = INSTANCE
    }
}
