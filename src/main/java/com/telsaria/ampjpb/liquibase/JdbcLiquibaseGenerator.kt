/*
 * Liquibase generator that builds table and column data from entities alone, matching database
 * names through the project's PhysicalNamingStrategy. It keeps columns and enum lengths. For join
 * tables, collection tables, indexes, unique constraints, foreign keys and decimal digits it
 * returns empty collections or null. Table attributes join the attributes of all ancestors with
 * the entity's own. Constraint names from the base class are recased with the project's index-case
 * setting.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.db.ddl.TableAttributesInfo
import com.telsaria.ampjpb.db.ddl.model.JForeignKey
import com.telsaria.ampjpb.db.ddl.model.JIndex
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.CollectionTableAttribute
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.model.JoinTableAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

import kotlin.collections.ArrayList
import java.util.LinkedHashMap

class JdbcLiquibaseGenerator(project: Project,
                             dbType: DbType,
                             context: LiquibaseGenerationContext)
    : AbstractLiquibaseGenerator(project, dbType, context) {

    override fun getEnumAttributeLength(attribute: EntityAttribute): Int? {
        // Only enums stored as strings get a column length: the processed length, or
        // DEFAULT_LENGTH when none is set. Ordinal enums and non-enum attributes give null.
        if (attribute.enumType == EntityAttribute.EnumType.STRING) {
            return attribute.processedLength ?: EntityAttribute.DEFAULT_LENGTH
        }
        return null
    }

    override fun generateConstraintName(prefix: String?,
                                        tableName: String,
                                        suffix: String?,
                                        columnNames: MutableCollection<String>?): String {
        // The name built by the superclass goes through the converter of the configured index
        // case, so every constraint name produced here follows that setting.
        val converter = JpaPluginProjectConfig.getState(project).indexCase.converter
        return converter.apply(super.generateConstraintName(prefix, tableName, suffix, columnNames))
    }

    override fun getJoinTables(entities: Collection<Entity>?): Map<String, JoinTableAttribute> = LinkedHashMap()

    override fun getCollectionTables(entities: Collection<Entity>?): List<CollectionTableAttribute> = ArrayList()

    override fun generateIndexes(entity: Entity?): MutableList<JIndex> = mutableListOf()

    override fun getUniqueConstraints(entity: Entity): List<Index> = mutableListOf()

    override fun getDecimalDigits(entity: Entity?, attribute: EntityAttribute?, completedAttrType: Datatype): Int? = null

    override fun getUniqueConstraints(clearValidTableName: String?, tableAttributes: Collection<EntityAttribute>?, entity: Entity?): List<Index> = emptyList()

    override fun getUniqueConstraint(clearValidTableName: String?, tableAttributes: MutableCollection<EntityAttribute>?): Index? = null

    override fun getTableAttributes(schemaName: String?, tableName: String, entities: List<Entity>): TableAttributesInfo? {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        // Each entity's table goes through the physical naming strategy and is compared exactly
        // with tableName. The first match wins, and no match yields null rather than an empty
        // TableAttributesInfo.
        val entity = entities.firstOrNull { namingStrategy.toTableName(it.table) == tableName } ?: return null
        return TableAttributesInfo(entity, getTableAttributes(entity))
    }

    override fun getTableAttributes(entity: Entity): List<EntityAttribute> {
        // Ancestor attributes come before the entity's own. For a chain Child, Parent, Root the
        // list reads Parent's, then Root's, then Child's attributes.
        return buildList {
            addAll(getParentAttributes(entity))
            addAll(entity.attributes)
        }
    }

    // Collects the attributes of all ancestor entities, nearest parent first
    private fun getParentAttributes(entity: Entity): MutableList<EntityAttribute> {
        val entityAttributes = mutableListOf<EntityAttribute>()
        // Recursion stops at an entity with no parent, which adds nothing. Each level appends its
        // direct parent's attributes before those of entities further up.
        entity.parent?.let {
            entityAttributes.addAll(it.attributes)
            entityAttributes.addAll(getParentAttributes(it))
        }
        return entityAttributes
    }

    override fun generateForeignKeysConstraints(entity: Entity): MutableList<JForeignKey> = mutableListOf()

    override fun getAttributeByColumnName(entity: Entity?, tableAttributes: Collection<EntityAttribute>, columnName: String): EntityAttribute? {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        // Attribute names, not declared column names, go through the physical naming strategy. The
        // first attribute whose converted name equals columnName exactly is returned, otherwise
        // null.
        return tableAttributes.find { namingStrategy.toColumnName(it.name) == columnName }
    }
}
