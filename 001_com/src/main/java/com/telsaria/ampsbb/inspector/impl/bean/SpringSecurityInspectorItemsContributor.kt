package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class SpringSecurityInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {
    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        val psiOwner = model.psiElement
        // Methods are handled only inside controllers, classes only when they are not controllers
        if (psiOwner is PsiMethod) {
            // A method with no containing class counts as not being in a controller and gets no
            // security items.
            val isController = psiOwner.containingClass?.let {
                SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
            } ?: false
            if (!isController) {
                return
            }
        }
        if (psiOwner is PsiClass) {
            // Controller classes are skipped here; their security shows per method instead.
            if (SpringAnnotationUtil.isAnnotatedByInheritance(psiOwner, "org.springframework.stereotype.Controller")) {
                return
            }
        }
        contributeSecurityItems(model)
    }

}
