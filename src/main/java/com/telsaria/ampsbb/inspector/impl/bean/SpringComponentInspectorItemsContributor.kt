/*
 * Project-level extension point through which plugins add table items for a Spring component
 * inspector model.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.intellij.openapi.extensions.ProjectExtensionPointName

interface SpringComponentInspectorItemsContributor {
    /**
     * Extension receiver: implementations add items into the given container.
     */
    fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel)

    companion object {
        val EP_NAME = ProjectExtensionPointName<SpringComponentInspectorItemsContributor>(
            "com.telsaria.ampsbb.inspector.springComponentInspectorContributor"
        )
    }
}
