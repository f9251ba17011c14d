/*
 * Matches reverse-engineered EntityAttributeModel objects against attributes of the associated
 * entity by type, mapping type, ownership, cardinality and, when available, join columns.
 * findOwningAttr is the shared search that findRelatedAttr, processRelatedAttr and
 * createRelatedAttr all use. createRelatedAttr names the new attribute after mappedBy, so
 * processRelatedAttr must run first if both sides are to share that name. Join columns come from
 * the JoinColumnsHolder stored in additionalProperties and are compared ignoring case.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

/**
 * Keeps the two sides of an association consistent while attributes of [entity] are reverse
 * engineered. An incoming attribute (the foreign key lies in the other table, see the "joinColumns"
 * property the generator sets) is the inverse side: it gets its mappedBy from the owning attribute of
 * the other entity, and that owning attribute is created when the other entity lacks it.
 */
class ReRelatedAttributeManager(private val project: Project, private val entity: Entity) {

    /**
     * The attribute of the other entity that owns the association [attribute] is the inverse side
     * of: it points back to [entity], has the inverse cardinality and, when known, the same join
     * columns. Null when the other entity has none.
     */
    fun findRelatedAttr(attribute: EntityAttributeModel): EntityAttribute? {
        // Attributes whose type is not an Entity have no owning side to find.
        val relatedEntity = attribute.type as? Entity ?: return null
        return findOwningAttr(attribute, relatedEntity.allAttributes)
    }

    /**
     * Sets mappedBy of an inverse-side [attribute]: the owning attribute found in the other entity
     * or among [createdAttributes], else the name [createRelatedAttr] gives the owning attribute it
     * creates. Owning attributes are left as they are.
     */
    fun processRelatedAttr(attribute: EntityAttributeModel, createdAttributes: List<EntityAttribute> = emptyList()) {
        if (!isInverseSide(attribute)) return
        val relatedEntity = attribute.type as? Entity ?: return
        // The other entity's current attributes are searched first, then the caller's
        // createdAttributes; with the default empty list, only the first search counts.
        val related = findOwningAttr(attribute, relatedEntity.allAttributes)
            ?: findOwningAttr(attribute, createdAttributes)
        // isOwner is set to false even when no owning attribute is found; mappedBy then takes the
        // default name, e.g. entity class OrderItem gives orderItem.
        attribute.isOwner = false
        attribute.mappedBy = related?.name ?: defaultOwningAttrName()
    }

    /**
     * The owning attribute the other entity needs for the inverse-side [newAttr] (named by its
     * mappedBy, typed with [entity], with the foreign key columns as join columns); null when
     * [newAttr] owns the association itself or the other entity already has the owning attribute.
     */
    fun createRelatedAttr(newAttr: EntityAttributeModel): EntityAttributeModel? {
        // Also returns null when this side owns the association or an owning attribute already
        // exists.
        if (!isInverseSide(newAttr) || findRelatedAttr(newAttr) != null) return null
        // No inverse cardinality means no owning attribute can be built, so null is returned.
        val cardinality = EntityDesignHelper.getCardinalityForMappedBy(newAttr.cardinality) ?: return null
        // Reuses the mappedBy set by processRelatedAttr, so both sides agree on the name; without
        // one, it takes the same default name.
        val name = newAttr.mappedBy ?: defaultOwningAttrName()
        val joinColumns = joinColumnsOf(newAttr)
        val related = EntityAttributeModel(
            name, entity, EntityAttribute.MappingType.ASSOCIATION,
            joinColumns?.keys?.firstOrNull(), cardinality
        )
        related.isOwner = true
        // joinColumns is only overwritten when a holder exists; otherwise the model keeps its own
        // value.
        if (joinColumns != null) related.joinColumns = joinColumns
        return related
    }

    /**
     * For a @MapsId association of an entity with a composite key: the key attribute whose column is
     * the foreign key column. Left empty when the foreign key covers the whole key (or no key part
     * matches), which maps the whole id.
     */
    fun initMapsIdValue(attribute: EntityAttributeModel) {
        // Entities without a composite key type are left untouched, and mapsIdValue keeps its old
        // value.
        val compKeyType = entity.compKeyType ?: return
        // Holder columns win over the attribute's own joinColumns; the names are lower-cased so
        // the match ignores case.
        val fkColumns = (joinColumnsOf(attribute)?.keys ?: attribute.joinColumns?.keys ?: emptySet())
            .map { it.lowercase() }.toSet()
        val keyAttributes = compKeyType.allAttributes
        // A key attribute with no column is matched by its name.
        val matching = keyAttributes.filter { (it.column ?: it.name)?.lowercase() in fkColumns }
        // For example, key attributes on order_id and line_no with FK column ORDER_ID give one
        // match out of two, so the order_id attribute's name is used. An FK covering both columns
        // gives two matches and null. A key with a single attribute always gives null.
        attribute.mapsIdValue = if (matching.size == 1 && keyAttributes.size > 1) matching.first().name else null
    }

    /**
     * Inverse side means an association that is one-to-many, or any association carrying a
     * join-columns holder. An association with other cardinality and no holder counts as owning.
     */
    private fun isInverseSide(attribute: EntityAttributeModel): Boolean =
        attribute.mappingType == EntityAttribute.MappingType.ASSOCIATION &&
                (attribute.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY ||
                        attribute.additionalProperties[ReverseEngineeringGenerator.JOIN_COLUMNS_HOLDER] != null)

    private fun findOwningAttr(attribute: EntityAttributeModel, candidates: List<EntityAttribute>): EntityAttribute? {
        // The cardinality a candidate must have to own the association.
        val inverse = EntityDesignHelper.getCardinalityForMappedBy(attribute.cardinality)
        // Null without a holder. Join columns are then not compared, and the first candidate
        // matching type, ownership and cardinality wins.
        val fkColumns = joinColumnsOf(attribute)?.keys?.map { it.lowercase() }?.toSet()
        // Columns are compared as sets, ignoring order and case: holder {ORDER_ID} matches
        // completed join columns {order_id}.
        return candidates.firstOrNull { candidate ->
            candidate.type?.fqn == entity.fqn &&
                    candidate.mappingType == EntityAttribute.MappingType.ASSOCIATION &&
                    candidate.isOwner && candidate.cardinality == inverse &&
                    (fkColumns == null || candidate.completedJoinColumns.keys.map { it.lowercase() }.toSet() == fkColumns)
        }
    }

    /**
     * Any other value under the key, or none, gives null.
     */
    private fun joinColumnsOf(attribute: EntityAttributeModel): LinkedHashMap<String, String>? =
        (attribute.additionalProperties[ReverseEngineeringGenerator.JOIN_COLUMNS_HOLDER]
                as? ReverseEngineeringGenerator.JoinColumnsHolder)?.convertToMap()

    /**
     * Falls back from class name to entity name to an empty string before decapitalising.
     */
    private fun defaultOwningAttrName(): String =
        StringUtil.decapitalize(entity.className ?: entity.name ?: "")
}
