/*
 * Holds the editable state of one entity attribute as a JGoodies bean Model: name starts as the
 * attribute's name, and the class and mapper fields start null.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jgoodies.binding.beans.Model

abstract class AbstractAttributeNodeModel(val entityAttribute: EntityAttribute) : Model() {
    var name: String? = entityAttribute.name
    var className: String? = null
    open var existingClassFqn: String? = null
    var classPackage: String? = null

    var mapperInfo: MapperInfo? = null

    fun getSearchScope(project: Project): GlobalSearchScope {
        // Same rule as SpecificClassBrowser: the entity class's resolveScope, else the whole
        // project.
        return (entityAttribute.type as? Entity)?.psiClass?.resolveScope ?: GlobalSearchScope.allScope(project)
    }

    override fun toString(): String {
        return name ?: entityAttribute.name
    }
}
