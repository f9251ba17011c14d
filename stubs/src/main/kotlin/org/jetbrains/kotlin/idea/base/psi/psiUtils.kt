// Stand-in for the Kotlin plug-in's base PSI helpers.
package org.jetbrains.kotlin.idea.base.psi

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtTypeParameter
import org.jetbrains.kotlin.psi.KtTypeParameterList

/** The number of line breaks in the element's text. */
fun PsiElement.getLineCount(): Int = text.count { it == '\n' }

/** Adds the type parameter to the function, making the angle brackets after fun when there are none. */
fun KtFunction.addTypeParameter(typeParameter: KtTypeParameter): KtTypeParameter? {
    typeParameterList?.let { return it.addParameter(typeParameter) }
    val funKeyword = node.findChildByType(KtTokens.FUN_KEYWORD)?.psi ?: return null
    val list = KtElementImpl.node(KtNodeTypes.TYPE_PARAMETER_LIST, KtElementImpl.leaf(KtTokens.LT, "<"), KtElementImpl.leaf(KtTokens.GT, ">"))
    val added = addAfter(list, funKeyword) as KtTypeParameterList
    addAfter(KtElementImpl.leaf(KtTokens.WHITE_SPACE, " "), funKeyword)
    return added.addParameter(typeParameter)
}
