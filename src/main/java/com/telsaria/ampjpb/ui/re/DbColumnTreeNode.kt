/*
 * Holds the mapping choices for one column in the reverse-engineering tree, built around a fixed
 * attribute model. isEditable combines the enabled flag, the mapping type, any suitable parent
 * attribute and the attribute's type. The javaType getter checks isEditable on every read, so a
 * non-editable association column reports the referenced entity's fqn instead of any value set
 * earlier.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel

class DbColumnTreeNode(
    val attribute: EntityAttributeModel,
) : ReverseEngineeringTreeNode() {
    var isExisting: Boolean = false
    var attributeName: String? = null
    var attrMappingType: AttrMappingType? = AttrMappingType.Basic
    var isAbilityToEditAssociation = true
    private var _javaType: String? = null
    var javaType: String?
        get() {
            // This runs on every read, so for a non-editable association column a value assigned
            // through the setter is replaced by the entity fqn.
            updateJavaTypeIfNeed()
            return _javaType
        }
        set(value) {
            _javaType = value
        }

    // Non-editable association columns take their Java type from the referenced entity model.
    private fun updateJavaTypeIfNeed() {
        if (isEditable()) return
        // A null mapping type does not return here, so the decision falls to the type check below.
        if (attrMappingType != null && !attrMappingType!!.isAssociation) return
        if (attribute.type !is EntityModel) return

        val fqn = (attribute.type as EntityModel).fqn
        _javaType = fqn
    }

    var hasRelatedAttr = false
    var suitableParentAttribute: EntityAttribute? = null
    var possibleParentAttributes: List<EntityAttribute> = listOf()

    fun isEditable(): Boolean {
        if (!isEnabled) return false
        if (attrMappingType == AttrMappingType.Todo) return false
        if (suitableParentAttribute != null) return false
        // An Entity-typed attribute stays editable only if it is an EntityModel and
        // isAbilityToEditAssociation is true. Any other type is editable.
        return if (attribute.type is Entity) {
            (attribute.type is EntityModel && isAbilityToEditAssociation)
        } else {
            true
        }
    }
}
