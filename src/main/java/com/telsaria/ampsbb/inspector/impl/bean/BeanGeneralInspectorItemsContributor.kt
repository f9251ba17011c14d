/*
 * Adds the general bean group (name, lazy, profiles, depends-on and a nested scope group) and the
 * class transactional group to a component's inspector table. The contributor skips controllers,
 * but ControllerInspectorItemsContributor calls contributeBeanGeneralItems itself after its own
 * groups, so controllers still get these items, placed last.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.intellij.openapi.project.Project
import com.telsaria.ampsbb.inspector.impl.bean.item.BeanNameItem
import com.telsaria.ampsbb.inspector.impl.bean.item.DependsOnItem
import com.telsaria.ampsbb.inspector.impl.bean.item.LazyBeanItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ProfilesItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ScopeItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ScopeProxyModeItem
import com.intellij.psi.PsiClass

class BeanGeneralInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {

    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        // A null psiClass makes the let return null, and the == true test turns that into false,
        // so such models are treated as non-controllers and get the general items.
        val controller = model.psiClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
        } == true
        if (controller) {
            return
        }
        contributeBeanGeneralItems(model)
    }
}

/**
 * Contributes common bean properties to inspector.
 */
fun PTableItemsContainer.contributeBeanGeneralItems(model: SpringComponentInspectorModel) {
    val psiOwner = model.psiElement ?: return
    val project = psiOwner.project ?: return

    // The group starts expanded only for classes that are services or not controllers. A @Service
    // or a plain @Component class opens expanded, a @Controller that is not also a @Service opens
    // collapsed, and a non-class owner always opens collapsed.
    val generalGroupExpanded = psiOwner is PsiClass && (
            SpringAnnotationUtil.isAnnotatedByInheritance(psiOwner, "org.springframework.stereotype.Service")
                    || !SpringAnnotationUtil.isAnnotatedByInheritance(psiOwner, "org.springframework.stereotype.Controller"))
    group("General", generalGroupExpanded) {
        item(BeanNameItem(project, model))
        item(LazyBeanItem(model))
        item(ProfilesItem(project, model))
        item(DependsOnItem(project, model))
        group("Scope", false) {
            item(ScopeItem(project, model))
            item(ScopeProxyModeItem(project, model))
        }
    }
    // Added after and outside the General group, so it shows as a sibling group.
    classTransactionalGroup(model as PsiClassSpringInspectorModel)
}
