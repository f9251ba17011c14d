/*
 * Groups a property source's properties into comment-keyed PropertyGroupModel buckets, using
 * sorters gathered from a project extension point. Each property joins the group of the first
 * sorter that accepts it, and the rest go to an unsorted group. Results are cached per file and
 * per source.
 */
package com.telsaria.ampintellij.properties

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import java.util.concurrent.ConcurrentHashMap

interface PropertySorterProvider {
    fun getPropertySorters(): List<PropertySorter>

    companion object {
        val EP_NAME =
            ProjectExtensionPointName<PropertySorterProvider>("com.telsaria.ampintellij.properties.propertySorterProvider")

        const val UNSORTED_PROPERTY_COMMENT = "SBB-UNSORTED"

        fun groupProperties(propertySource: PropertySource, project: Project): Map<String, PropertyGroupModel> {
            // A source without a file yields an empty map, and nothing is cached for it.
            val file = propertySource.file ?: return linkedMapOf()
            // Cached per source within its file and recomputed when the file changes, so sorter
            // extensions added later take effect only after that.
            return CachedValuesManager.getCachedValue(file) {
                CachedValueProvider.Result.create(ConcurrentHashMap<PropertySource, Map<String, PropertyGroupModel>>(), file)
            }.getOrPut(propertySource) {
                val sorters: List<PropertySorter> = EP_NAME.getExtensions(project).flatMap { it.getPropertySorters() }

                val properties = linkedMapOf<String, PropertyGroupModel>()
                // The unsorted group is added first, so it always exists, has weight 0 and leads
                // iteration order even when empty.
                properties[UNSORTED_PROPERTY_COMMENT] = PropertyGroupModel(0, UNSORTED_PROPERTY_COMMENT, mutableListOf())

                propertySource.properties.forEach { property ->
                    val sorter = sorters.firstOrNull { it.isAcceptable(property) }
                    if (sorter != null) {
                        val comment = sorter.getComment(property)

                        // A group's weight comes from the property that creates it: weights 5 then
                        // 9 under comment "a" leave the group at 5.
                        val model = properties[comment] ?: PropertyGroupModel(sorter.getWeight(property), comment, mutableListOf())
                        properties.putIfAbsent(comment, model)
                        model.properties.add(property)
                    } else {
                        properties[UNSORTED_PROPERTY_COMMENT]?.properties?.add(property)
                    }
                }

                properties
            }
        }
    }
}
