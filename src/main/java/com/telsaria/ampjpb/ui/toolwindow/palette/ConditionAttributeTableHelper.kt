/*
 * Builds the list of query condition keywords that a repository method attribute may use, one
 * table row at a time, as a project-level service. filterConditionsByAttrType resolves the row's
 * attribute path against the domain entity from the supplier through findTargetAttr. It then picks
 * keyword groups from RepositoryMethodConditionsProvider by the attribute's datatype, mapping and
 * cardinality. When the row is past the list, the path can't be resolved or the basic type is
 * unknown, keywords for every Part.Type are offered.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.action.creation.repository.RepositoryMethodConditionsProvider
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.autocomplete.EntitySuggestionHelper
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ConditionAttributeTableHelper(val project: Project){
    companion object {
        /**
         * Returns the one instance the platform keeps for the given project.
         */
        fun getInstance(project: Project): ConditionAttributeTableHelper {
            return project.service()
        }
    }

    fun filterConditionsByAttrType(
        row: Int,
        values: List<RepositoryAttribute>,
        domainEntitySupplier: () -> PojoBean?
    ): List<String?> {
        val conditionsProvider = RepositoryMethodConditionsProvider.getInstance(project)
        // All types are passed in reverse of their enum declaration order whenever the full
        // keyword list is returned.
        val allTypes = Part.Type.values().reversedArray()
        // A row index at or past the end, such as row 3 with three values, has no attribute yet,
        // so every keyword is offered.
        if (row >= values.size) {
            return conditionsProvider.getNecessaryKeywords(null, *allTypes).toMutableList()
        }
        val repositoryAttribute = values[row]
        // An unresolved attribute (no entity, a blank name or no match on the path) falls back to
        // every keyword.
        val attr = findTargetAttr(repositoryAttribute, domainEntitySupplier)
            ?: return ArrayList<String?>().apply {
                addAll(conditionsProvider.getNecessaryKeywords(null, *allTypes))
            }
        val filteredValues = ArrayList<String?>()
        // Plain property equality comes first for any resolved attribute, and later groups are
        // appended after it.
        filteredValues.addAll(conditionsProvider.getNecessaryKeywords(null, Part.Type.SIMPLE_PROPERTY))
        val dtoType = attr.dtoType
        if (dtoType is Datatypes.BasicDatatype) {
            // Unknown basic types may use any condition
            if (!dtoType.isKnownType) {
                return ArrayList<String?>().apply {
                    addAll(conditionsProvider.getNecessaryKeywords(null, *allTypes))
                }
            }
            // Dates and numbers get range and ordering comparisons, and this group is added once
            // even if both flags are set.
            if (dtoType.isDate || dtoType.isNumber) {
                filteredValues.addAll(conditionsProvider.getNecessaryKeywords(
                    Part.Type.BETWEEN, Part.Type.LESS_THAN, Part.Type.LESS_THAN_EQUAL,
                    Part.Type.GREATER_THAN, Part.Type.GREATER_THAN_EQUAL,
                    Part.Type.AFTER, Part.Type.BEFORE
                ))
            }
            if (dtoType.isString) {
                filteredValues.addAll(stringSpecificConditions)
            }
            if (Datatypes.BasicDatatype.Boolean.equalsWithPrimitive(dtoType)) {
                filteredValues.addAll(conditionsProvider.getNecessaryKeywords(
                    Part.Type.TRUE, Part.Type.FALSE))
            }
        }
        // Emptiness checks apply only to associations whose cardinality is to-many, and a null
        // cardinality skips them.
        if (attr.mappingType == EntityAttribute.MappingType.ASSOCIATION && attr.cardinality?.isToMany == true) {
            filteredValues.addAll(conditionsProvider.getNecessaryKeywords(Part.Type.IS_EMPTY, Part.Type.IS_NOT_EMPTY))
        }
        // Membership, negation and null checks close the list for every resolved attribute that is
        // not an unknown basic type.
        filteredValues.addAll(conditionsProvider.getNecessaryKeywords(Part.Type.IN, Part.Type.NOT_IN, Part.Type.NEGATING_SIMPLE_PROPERTY, Part.Type.IS_NULL, Part.Type.IS_NOT_NULL))
        return filteredValues
    }

    private fun findTargetAttr(
        repositoryAttribute: RepositoryAttribute,
        domainEntitySupplier: () -> PojoBean?
    ): EntityAttribute? {
        val attributePath = repositoryAttribute.attributeName
        val domainEntity = domainEntitySupplier.invoke()
        // Returns null without a lookup when the supplier yields no entity or the name is blank;
        // otherwise the name is read as a path into the entity.
        return if (domainEntity != null && attributePath.isNotBlank()) EntitySuggestionHelper.findAttributeByPath(domainEntity, attributePath) else null
    }
    /**
     * Recomputed from the provider on every read rather than cached.
     */
    val stringSpecificConditions: List<String?>
        get() {
            return RepositoryMethodConditionsProvider.getInstance(project).getNecessaryKeywords(
                Part.Type.LIKE, Part.Type.NOT_LIKE,
                Part.Type.STARTING_WITH, Part.Type.ENDING_WITH,
                Part.Type.CONTAINING, Part.Type.NOT_CONTAINING)
        }
}
