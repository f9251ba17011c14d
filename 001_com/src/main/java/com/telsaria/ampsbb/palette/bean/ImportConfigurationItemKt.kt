@file:JvmName("ImportConfigurationItemKt")

package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.toUElementOfType

fun PsiClass.importedConfigurations(): List<PsiClass> {
    val targetUClass = toUElementOfType<UClass>() ?: return emptyList()

    val foundAnnotation = targetUClass.findAnnotation("org.springframework.context.annotation.Import") ?: return emptyList()

    val value = foundAnnotation.findAttributeValue(PsiAnnotation.DEFAULT_REFERENCED_METHOD_NAME)

    // Only class literal elements are kept. Any other expression form yields no classes.
    val valueExpressions = when (value) {
        is UCallExpression -> value.valueArguments.filterIsInstance<UClassLiteralExpression>()
        is UClassLiteralExpression -> listOf(value)
        else -> emptyList()
    }

    return valueExpressions.asSequence()
        .mapNotNull { it.type?.canonicalText }
        .mapNotNull { findLibraryClass(project, it) }
        .toList()
}
