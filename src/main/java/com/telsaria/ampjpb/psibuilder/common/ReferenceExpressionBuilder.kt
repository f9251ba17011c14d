/*
 * Base for reference builders whose text is fixed at construction; buildText returns it unchanged
 * and ignores context, leaving PSI creation to subclasses.
 */
package com.telsaria.ampjpb.psibuilder.common

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.psi.PsiElement

abstract class ReferenceExpressionBuilder(
    protected val referenceText: String
) : ExpressionBuilder {
    override fun buildText(context: PsiElement?): String {
        return referenceText
    }
}
