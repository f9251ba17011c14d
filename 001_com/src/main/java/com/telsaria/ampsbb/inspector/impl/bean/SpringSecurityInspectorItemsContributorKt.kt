package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.bean.item.RoleSecuredItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyBooleanPTableItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyStringPTableItem
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.module.ModuleUtil

fun PTableItemsContainer.contributeSecurityItems(model: SpringAnnotationHolderInspectorModel) {
    val project = model.project ?: return
    val annotationHolder = model.annotationHolder ?: return

    // Elements outside any module, such as library classes, get no security group.
    val module = ModuleUtil.findModuleForFile(annotationHolder.containingFile) ?: return
    val securityService = SecurityService.getInstance(project)

    if (securityService.securityEnabled(module)) {
        val securityEndpoints = securityService.securedElementInfo(annotationHolder)
        group("Security") {

            securityEndpoints.flatMap { securityService.groupAuthorities(it) }
                    .forEach { authoritiesGroup ->
                        val value = if(authoritiesGroup.value.isNotEmpty()) authoritiesGroup.value.joinToString(", ", "[", "]") else ""
                        var roleName = authoritiesGroup.permissionScope.text
                        if(authoritiesGroup.negate) {
                            // Negated scopes are labelled with a "Not " prefix, e.g. "Not
                            // hasRole".
                            roleName = "Not $roleName"
                        }
                        if (value.isNotEmpty()) {
                            item(ReadOnlyStringPTableItem(model, roleName, value, value))
                        } else {
                            item(ReadOnlyBooleanPTableItem(model, roleName, true))
                        }
                    }

            // Added after the authority rows, so it stays last in the group even when no
            // authorities were found.
            item(RoleSecuredItem(project, model, true))
        }
    }
}
