/*
 * Adds a "Security" group to the bean inspector for elements of modules where security is enabled.
 * The contributor filters by role. A method qualifies only when its containing class is annotated
 * as a Controller, directly or through inheritance. A class qualifies only when it is not a
 * Controller. contributeSecurityItems then turns each secured element's authority groups into rows
 * and ends the group with a RoleSecuredItem row.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.telsaria.ampsbb.inspector.impl.bean.item.RoleSecuredItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyBooleanPTableItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyStringPTableItem
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.module.ModuleUtil

class SpringSecurityInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {
    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        val psiOwner = model.psiElement
        // Methods are handled only inside controllers, classes only when they are not controllers
        if (psiOwner is PsiMethod) {
            // A method with no containing class counts as not a controller and is skipped.
            val isController = psiOwner.containingClass?.let {
                SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
            } ?: false
            if (!isController) {
                return
            }
        }
        if (psiOwner is PsiClass) {
            if (SpringAnnotationUtil.isAnnotatedByInheritance(psiOwner, "org.springframework.stereotype.Controller")) {
                return
            }
        }
        contributeSecurityItems(model)
    }

}

fun PTableItemsContainer.contributeSecurityItems(model: SpringAnnotationHolderInspectorModel) {
    val project = model.project ?: return
    val annotationHolder = model.annotationHolder ?: return

    // An element outside any module gets no security group.
    val module = ModuleUtil.findModuleForFile(annotationHolder.containingFile) ?: return
    val securityService = SecurityService.getInstance(project)

    if (securityService.securityEnabled(module)) {
        val securityEndpoints = securityService.securedElementInfo(annotationHolder)
        group("Security") {

            // Each secured element can expand into several authority groups, and each group
            // becomes one row.
            securityEndpoints.flatMap { securityService.groupAuthorities(it) }
                    .forEach { authoritiesGroup ->
                        val value = if(authoritiesGroup.value.isNotEmpty()) authoritiesGroup.value.joinToString(", ", "[", "]") else ""
                        var roleName = authoritiesGroup.permissionScope.text
                        if(authoritiesGroup.negate) {
                            // A negated scope such as "hasRole" is shown as "Not hasRole".
                            roleName = "Not $roleName"
                        }
                        if (value.isNotEmpty()) {
                            item(ReadOnlyStringPTableItem(model, roleName, value, value))
                        } else {
                            item(ReadOnlyBooleanPTableItem(model, roleName, true))
                        }
                    }

            // This row is appended after the authority rows, even when there are none.
            item(RoleSecuredItem(project, model, true))
        }
    }
}
