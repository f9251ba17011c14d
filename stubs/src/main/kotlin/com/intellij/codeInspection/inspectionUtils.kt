// Stand-in for the IntelliJ Platform's Kotlin inspection helpers (type inheritance by name, annotations by name).
@file:JvmName("InspectionUtilsKt")

package com.intellij.codeInspection

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil

fun PsiType.isInheritorOf(vararg baseClassNames: String): Boolean = baseClassNames.any { InheritanceUtil.isInheritor(this, it) }

fun PsiModifierListOwner.findAnnotations(qualifiedName: String): List<PsiAnnotation> =
    annotations.filter { it.qualifiedName == qualifiedName }
