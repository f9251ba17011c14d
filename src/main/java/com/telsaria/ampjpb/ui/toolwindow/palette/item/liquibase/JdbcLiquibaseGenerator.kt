/*
 * Builds a Liquibase databaseChangeLog XML tag for JDBC domain entities found by table name, and
 * picks primary-key column tags out of existing createTable tags. generateCreateTableChangeLog
 * wraps all output in one changeSet. For each table that resolves to an entity, it emits a
 * createTable with typed columns, then addForeignKeyConstraint tags for association attributes.
 * The private XmlBuilder extensions below emit the individual tags. Both public methods share the
 * project's PhysicalNamingStrategy to turn entity columns and tables into physical names.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag

@Service(Service.Level.PROJECT)
class JdbcLiquibaseGenerator(private val project: Project) {

    /**
     * Resolved once when the service is created and reused by both generation and lookup.
     */
    private val namingStrategy = PhysicalNamingStrategy.getInstance(project)

    /**
     * A table name that matches no JDBC entity adds nothing, so an empty vararg or only unknown
     * names still returns a changelog holding one empty changeSet.
     */
    fun generateCreateTableChangeLog(dbType: DbType, vararg tableNames: String): XmlTag {
        val generationContext = JpaLiquibaseGenerationContext(project, dbType, emptyList())
        val generator = generationContext.getGenerator(dbType)
        val liquibaseGeneratorManager = LiquibaseGeneratorManager.getInstance(project)

        // The root tag is returned even though its contents are added inside the also block.
        return createDatabaseChangeLogTag().also { tag ->
            tag.changeSet {
                tableNames.forEach { tableName ->
                    findJdbcEntityByTableName(tableName)?.also { jdbcEntity ->
                        val attributes = liquibaseGeneratorManager.getTableAttributes(jdbcEntity, dbType)
                        createTable(tableName) {
                            attributes.forEach { attribute ->
                                val liquibaseColumnType = runCatching {
                                    // If mapping the attribute's Java type throws or yields null,
                                    // that attribute is left out of the table instead of failing
                                    // the whole changelog.
                                    generator.getJavaType(jdbcEntity, attribute).toLiquibaseDataType(generationContext)
                                }.getOrNull() ?: return@forEach

                                // A column is also skipped when the attribute has no column or the
                                // naming strategy returns null for it.
                                column(namingStrategy.toColumnName(attribute.column ?: return@forEach)
                                        ?: return@forEach, liquibaseColumnType.toString()) {
                                    // ID section
                                    if (attribute.isId) {
                                        // The name comes from the table name only, with an empty
                                        // column list, so every id column of one table is given
                                        // the same primary key name.
                                        val pkName = generator.generateConstraintName("PK", tableName, null, emptyList())
                                        idConstraints(pkName)
                                    }
                                }
                            }
                        }
                        // The second pass over the attributes runs after createTable, so the
                        // foreign key tags follow it as siblings inside the same changeSet.
                        attributes.forEach { attribute ->
                            // Foreign key constraints section
                            if (attribute.mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                                val baseColumnName = attribute.column ?: return@forEach
                                // The reference is used only if the target is a JdbcTablePsi with
                                // an id attribute whose column and table are both set; otherwise
                                // no constraint is written.
                                val referencedJdbcTable = attribute.type as? JdbcTablePsi ?: return@forEach
                                val referencedIdAttribute = referencedJdbcTable.idAttributeOrNull ?: return@forEach
                                val referencedIdColumnName = referencedIdAttribute.column ?: return@forEach
                                val referencedTableName = referencedJdbcTable.table ?: return@forEach
                                val constraintName = generator.foreignKeyConstraintName(tableName, listOf(baseColumnName), attribute)!!

                                foreignKeyConstraint(baseColumnName, tableName, constraintName, referencedIdColumnName, referencedTableName)
                            }
                        }
                    }
                }
            }
        }
    }
    
    private fun XmlBuilder.foreignKeyConstraint(
        baseColumnName: String,
        baseTableName: String,
        constraintName: String,
        referencedColumnName: String,
        referencedTableName: String
    ) {
        this.subTag(
            "addForeignKeyConstraint",
            "baseColumnNames" to baseColumnName,
            "baseTableName" to baseTableName,
            "constraintName" to constraintName,
            "referencedColumnNames" to referencedColumnName,
            "referencedTableName" to referencedTableName
        )
    }

    private fun XmlTag.changeSet(init: (XmlBuilder.() -> Unit)? = null): XmlTag {
        // The changeSet is built with the caller's init block and then attached under the receiver
        // tag.
        return XmlBuilder.tag("changeSet", init = init).addTo(this)
    }

    private fun createDatabaseChangeLogTag(): XmlTag {
        // Each call creates a new, empty root tag that is not attached to any file.
        return XmlElementFactory.getInstance(project).createTagFromText("<databaseChangeLog/>")
    }

    private fun XmlBuilder.idConstraints(pkName: String) {
        // Marks the id column as not nullable and as the primary key under the given constraint
        // name.
        subTag("constraints", "nullable" to "false", "primaryKey" to "true", "primaryKeyName" to pkName)
    }

    private fun XmlBuilder.createTable(name: String, init: (XmlBuilder.() -> Unit)? = null) = subTag("createTable", "tableName" to name, init = init)

    private fun XmlBuilder.column(name: String, type: String, init: (XmlBuilder.() -> Unit)? = null) {
        subTag("column", "name" to name, "type" to type, init = init)
    }

    private fun findJdbcEntityByTableName(tableName: String): JdbcTablePsi? {
        val entityClass = DomainEntitySearch.getInstance(project)
            .findByTableName(DomainEntityType.JDBC, tableName) ?: return null
        return JdbcTablePsi.getInstance(entityClass)
    }

    /**
     * Looks only at the tags in the list itself, not their descendants: a createTable nested
     * inside a changeSet passed in the list is not examined.
     */
    fun findIdColumns(tags: List<XmlTag>): List<XmlTag> {
        val jdbcEntities = DomainEntitySearch.getInstance(project).getDomainClasses(
            DomainEntityType.JDBC,
            GlobalSearchScope.allScope(project)
        )
        val jdbcTables = jdbcEntities.mapNotNull { JdbcTablePsi.getInstance(it) }
        // Entities whose table converts to null are dropped; the set gives membership checks
        // against each tag's tableName.
        val tableNames = jdbcTables.mapNotNull { namingStrategy.toTableName(it.table) }.toSet()
        val jdbcCreateTableTags = tags
            .filter { it.localName == "createTable" }
            .filter { it.getAttributeValue("tableName") in tableNames }
            .toList()
        return jdbcCreateTableTags.flatMap { createTableTag ->
            createTableTag.findSubTags("column").filter { column ->
                column.findSubTags("constraints").any { constraints ->
                    constraints.getAttributeValue("primaryKey") == "true"
                }
            }
        }
    }

    companion object {
        fun getInstance(project: Project): JdbcLiquibaseGenerator {
            // Because of @Service at project level, the platform returns one shared instance per
            // project.
            return project.getService(JdbcLiquibaseGenerator::class.java)
        }
    }
}
