/*
 * Models one entity attribute as a node in the DTO attribute tree. It holds the sub-DTO type,
 * nullability, a parent name and constraint items built from the attribute's annotations.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.EntityAttributeItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintItem

class AttributeNodeModel(
    entityAttribute: EntityAttribute,
    actualAnnotations: Map<String, Annotation> = entityAttribute.getActualAnnotations()
) : AbstractAttributeNodeModel(entityAttribute) {

    var subClassType: SubDtoType? = null
    var nullable: Boolean? = null
    /**
     * Constraints are loaded only for EntityAttributePsi attributes; any other attribute gets an
     * empty list. The loading uses actualAnnotations, which is read from the attribute at
     * construction unless the caller passes its own map. Every item is marked with isRelatedToPsi
     * = false.
     */
    var constraints: List<ConstraintItem> = if (entityAttribute is EntityAttributePsi)
        EntityAttributeItemLoader.getConstraints(actualAnnotations, entityAttribute)
            .onEach { constraintItem ->
                constraintItem.isRelatedToPsi = false
                // Children that are not ConstraintAttributeItem are dropped. Each child that
                // remains copies its values from the model constraint with the same name, if there
                // is one. The cast throws if a child's model is not an EntityAttributePsi.
                constraintItem.children =
                    constraintItem.children.filterIsInstance<ConstraintAttributeItem<*, *>>().onEach { attributeItem ->
                        attributeItem.isRelatedToPsi = false
                        (attributeItem.model as EntityAttributePsi).constraints
                            .firstOrNull { it.name == attributeItem.constraint.name }
                            ?.let { attributeItem.constraint.copyFrom(it) }
                    }
            }
    else
        emptyList()
    var parent: String? = null

    /**
     * When subClassType is SubDtoType.ID, the attribute's dtoType is returned; for any other
     * value, including the default null, its type is returned.
     */
    val type: Datatype
        get() = if (subClassType == SubDtoType.ID) entityAttribute.dtoType else entityAttribute.type
}
