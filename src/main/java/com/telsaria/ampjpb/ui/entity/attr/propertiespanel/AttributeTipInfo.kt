/*
 * A tip shown for an attribute, made up of its severity, documentation and fixes built from the
 * form. Severity ranks tips from most to least efficient. The helper functions decide whether the
 * entity in the form's "type" property, or any of its ancestors, has equals and hashCode.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Entity

interface AttributeTipInfo {

    fun getSeverity(): Severity

    fun getDocumentation(form: JpaAttributeForm): String

    fun getFixes(form: JpaAttributeForm): List<AttributeFix>

    enum class Severity(val caption: String) {
        MOST_EFFICIENT("most efficient"),
        MORE_EFFICIENT("more efficient"),
        LEAST_EFFICIENT("least efficient")
    }

}

internal fun JpaAttributeForm.referencedEntityHasEqualsAndHashCode(): Boolean {
    val datatype = getPropertyValue("type") as Datatype?
    return if (datatype is Entity)
        if (datatype.hasEqualsAndHashCode()) true else checkParentsForEqualsAndHashCodePresence(datatype)
    else false
}

private fun checkParentsForEqualsAndHashCodePresence(propertyValue: Entity): Boolean {
    val visitedNodes = mutableListOf<Entity>()
    var parent: Entity? = propertyValue.parent
    // The visited list stops the walk if the parent chain loops back, so each ancestor is checked
    // at most once before returning false.
    while (parent != null && parent !in visitedNodes) {
        visitedNodes.add(parent)
        if (parent.hasEqualsAndHashCode())
            return true
        parent = parent.parent
    }
    return false
}
