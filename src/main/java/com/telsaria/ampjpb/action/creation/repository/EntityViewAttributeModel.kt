package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.intellij.psi.util.ClassUtil

/**
 * Mutable tree node that satisfies ViewAttributesOwner by holding child EntityViewAttributeModel
 * instances in attributes, so nested views can be built recursively.
 */
class EntityViewAttributeModel(
        val entityAttribute: EntityAttribute
) : ViewAttributesOwner {

    /**
     * Computed once at construction; null unless entityAttribute is an EntityAttributePsi whose
     * entity is non-null.
     */
    var entityFqn = if (entityAttribute is EntityAttributePsi) entityAttribute.entity?.fqn else null

    /**
     * Reading name or unFlatName before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var name: String

    lateinit var unFlatName: String

    var subClassType: SubDtoType? = null

    var entityViewFqn: String? = null

    var parent: String? = null

    var innerEntitiesFqn: MutableList<String> = mutableListOf()

    override val attributes = mutableListOf<EntityViewAttributeModel>()

    // A non-blank nested class name wins for NEW_NESTED_CLASS; otherwise the simple name of entityViewFqn
    val entityViewClassName: String?
        get() = when (subClassType) {
            // For example, a blank nested name with entityViewFqn "a.b.UserDto" yields "UserDto".
            SubDtoType.NEW_NESTED_CLASS -> entityViewNestedClassName?.takeIf { it.isNotBlank() } ?: entityViewFqn?.let { ClassUtil.extractClassName(it) }
            else -> entityViewFqn?.let { ClassUtil.extractClassName(it) }
        }

    /**
     * Read only by entityViewClassName, and only when subClassType is NEW_NESTED_CLASS.
     */
    var entityViewNestedClassName: String? = null
}
