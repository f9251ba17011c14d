package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.intellij.openapi.project.Project

class BeanGeneralInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {

    /**
     * Controllers get these bean items from ControllerInspectorItemsContributor instead, so adding
     * them here too would list them twice.
     */
    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        // A model without a class counts as not a controller and still gets the general items.
        val controller = model.psiClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
        } == true
        if (controller) {
            return
        }
        contributeBeanGeneralItems(model)
    }
}
