// Stand-in for the IntelliJ Platform's Kotlin inspection helpers (type inheritance by name, annotations by name).
@file:JvmName("InspectionUtilsKt")

package com.intellij.codeInspection

import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UAnnotation

fun PsiType.isInheritorOf(vararg baseClassNames: String): Boolean = baseClassNames.any { InheritanceUtil.isInheritor(this, it) }

fun UAnnotated.findAnnotations(vararg fqNames: String): List<UAnnotation> =
    uAnnotations.filter { it.qualifiedName in fqNames }
