/*
 * Gives JPA's default names for entities, tables, columns and join tables designed in the plug-in.
 * Each name is built from the class or attribute name by JPA's default rules. It is then passed
 * through the project's PhysicalNamingStrategy, either directly or via the converter from
 * creteDefaultAttrColumnConverter. When the strategy returns null, the name stays as it was. Both
 * join column methods share joinColumn, which always uses the default converter.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import java.util.function.Function

/**
 * The JPA project's names for new entities and columns: JPA's defaults, each column name part shaped by
 * the converter of the request (the project's physical naming strategy when it gives none).
 */
class JpaEntityDesignHelper(project: Project) : EntityDesignHelper(project) {

    /** JPA's default entity name: the class's unqualified name; null for a blank one. */
    override fun generateEntityName(className: String): String? =
        StringUtil.getShortName(className).takeIf { it.isNotBlank() }

    /**
     * JPA's default column of an attribute: its name for a basic or enum attribute; for an owning to-one
     * association its name, "_" and the column of the target's id ("id" when the target has none known).
     * Null otherwise (collections, inverse one-to-one sides, embedded attributes, an id that is itself an
     * entity).
     */
    override fun generateAttributeColumnName(attrColumnInfo: AttrColumnInfo): String? {
        // A missing or empty attribute name gives no column at all.
        val name = attrColumnInfo.attributeName?.takeIf { it.isNotEmpty() } ?: return null
        val convert = attrColumnInfo.converter ?: creteDefaultAttrColumnConverter()
        val cardinality = attrColumnInfo.cardinality
        return when (attrColumnInfo.mappingType) {
            EntityAttribute.MappingType.DATATYPE, EntityAttribute.MappingType.ENUM -> convert.apply(name)
            EntityAttribute.MappingType.ASSOCIATION -> {
                // Only the owning side of a to-one association gets a column; a to-many, a
                // non-owning one-to-one or an unknown cardinality returns null.
                if (cardinality == null || cardinality.isToMany ||
                    (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && !attrColumnInfo.isOwner)) return null
                val idAttribute = (attrColumnInfo.attrType as? Entity)?.idAttributeOrNull
                // A target whose id attribute is itself an entity gets no default name.
                if (idAttribute?.type is Entity) return null
                val idColumn = idAttribute?.column ?: idAttribute?.name ?: "id"
                // E.g. with names left unchanged, attribute customer and a target id attribute
                // named id give customer_id.
                convert.apply(name) + "_" + convert.apply(idColumn)
            }
            else -> null
        }
    }

    /** JPA's default table name: the entity name (the class's unqualified name), as the naming strategy gives it. */
    override fun generateTableName(className: String): String? =
        generateEntityName(className)?.let { PhysicalNamingStrategy.getInstance(project).toTableName(it) ?: it }

    /** The join table of an owner table and an attribute: both names joined by "_". */
    override fun generateJoinTableName(aTableName: String?, bTableName: String?): String =
        listOfNotNull(aTableName, bTableName?.let { PhysicalNamingStrategy.getInstance(project).toTableName(it) ?: it })
            .joinToString("_")

    /** The join column of an entity: its name, "_" and its id column, then the suffix given ("_1" on a self reference). */
    override fun generateJoinColumnName(entity: Entity, columnName: String?): String =
        joinColumn(entity.name, entity, columnName)

    /** The inverse join column of an attribute: its name, "_" and the id column of its target, then the suffix given. */
    override fun generateInverseJoinColumnName(attr: EntityAttribute, pkColumnName: String?): String =
        joinColumn(attr.name, attr.type as? Entity, pkColumnName)

    /**
     * A null name becomes an empty string, so with names left unchanged the result starts with an
     * underscore, such as _id.
     */
    private fun joinColumn(name: String?, target: Entity?, suffix: String?): String {
        val convert = creteDefaultAttrColumnConverter()
        val idAttribute = target?.idAttributeOrNull
        val idColumn = idAttribute?.column ?: idAttribute?.name ?: "id"
        // E.g. name author, id column id and suffix _1 give author_id_1.
        return convert.apply(name ?: "") + "_" + convert.apply(idColumn) + (suffix ?: "")
    }

    /** Column names as the project's physical naming strategy gives them. */
    override fun creteDefaultAttrColumnConverter(): Function<String, String> =
        Function { PhysicalNamingStrategy.getInstance(project).toColumnName(it) ?: it }
}
