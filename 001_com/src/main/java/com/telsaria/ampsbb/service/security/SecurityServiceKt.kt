package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.model.spring.security.toClassFqn
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiParameter
import com.intellij.psi.impl.source.PsiClassReferenceType

fun PsiClass.isSecurityConfiguration() = this.project.service<SecurityService>().isSecurityConfiguration(this)

/**
 * Only class reference types can match; primitives and arrays give false.
 */
fun PsiParameter.isClassInstance(typeFqn: String) = (this.type as? PsiClassReferenceType)?.toClassFqn() == typeFqn
