package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.model.spring.BeanParser
import com.intellij.openapi.project.Project

class ControllerInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {

    val beanParser: BeanParser = BeanParser.getInstance(project)

    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        val controller = model.psiClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
        } == true
        if (!controller) {
            return
        }

        // Controller items are added first so they sit above the general bean group, which comes
        // last.
        contributeControllerItems(model)
        contributeSecurityItems(model)
        contributeBeanGeneralItems(model)
    }
}
