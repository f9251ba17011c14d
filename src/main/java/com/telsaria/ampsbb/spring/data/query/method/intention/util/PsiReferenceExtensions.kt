/*
 * Extension helpers check a qualified reference expression for two things. One is whether its
 * receiver or qualifier is typed as a Spring Data repository class. The other is whether the IDE
 * offers to rename the referenced member as a wrong reference.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention.util

import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.codeInsight.daemon.impl.quickfix.RenameWrongRefFix
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiReferenceExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.toUElementOfType

/**
 * The receiver check runs first, so the quick-fix availability test is only made when the receiver
 * is a repository.
 */
fun PsiReferenceExpression.isInvalidRepoReference(): Boolean {
    return hasRepoAsReceiver() && isWrongRef()
}

private fun PsiReferenceExpression.isWrongRef(): Boolean {
    return RenameWrongRefFix(this, true).isAvailable(project, null, null)
}

private fun PsiReferenceExpression.hasRepoAsReceiver(): Boolean {
    // Returns false in three cases: the UAST form is not a qualified reference, the receiver type
    // is not a class type, or that type does not resolve to a class.
    val expression = this.toUElementOfType<UQualifiedReferenceExpression>()
    return (expression?.receiver?.expressionType as? PsiClassType)?.resolve()
        ?.let { InjectionUtils.isSpringDataRepository(it) } ?: false
}

private fun PsiReferenceExpression.resolveQualifierPsiClass(): PsiClass? {
    return (qualifierExpression?.type as? PsiClassType)?.resolve()
}

fun PsiReferenceExpression.resolveSpringDataRepoPsiClass(): PsiClass? {
    return resolveQualifierPsiClass()?.takeIf(InjectionUtils::isSpringDataRepository)
}
