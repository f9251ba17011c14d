package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampsbb.service.ControllerService
import com.telsaria.ampsbb.util.isCharSequence
import com.telsaria.ampsbb.util.isNumber
import com.telsaria.ampsbb.util.isTemporal
import com.telsaria.ampsbb.util.toJavaType
import com.intellij.codeInspection.isInheritorOf
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiParameter

fun PsiParameter.isPrimitive() = type.toJavaType(project).isPrimitive

fun PsiParameter.isTemporal() = type.isTemporal()

fun PsiParameter.isNumber() = type.toJavaType(project).isNumber

fun PsiParameter.isCharSequence() = type.isCharSequence()

/**
 * Only class-typed parameters can match; primitives and arrays are never reserved, and a reserved
 * entry without a class name matches nothing.
 */
fun PsiParameter.isReserved() =
    (type as? PsiClassType)?.let { type ->
        ControllerService.getInstance(project).reservedEndpointParams().any {
            it.classFqn?.let { type.isInheritorOf(it) } ?: false
        }
    } ?: false

fun PsiParameter.isPageable() =
    (type as? PsiClassType)?.isInheritorOf("org.springframework.data.domain.Pageable") ?: false

fun PsiParameter.isModel(): Boolean {
    val type = this.type as? PsiClassType ?: return false
    ControllerService.getInstance(project).also { srv ->
        if (srv.modelEndpointParams().any { it.classFqn?.let { type.isInheritorOf(it) } ?: false }) return true
    }
    val isRestController = this.getContainingClass()
        ?.hasAnnotation("org.springframework.web.bind.annotation.RestController") ?: false
    // Compares the exact type name, so subtypes such as HashMap are not treated as models here.
    return !isRestController && Fqn.ofType(type).externalFullName == "java.util.Map"
}
