// Stand-in for the Kotlin plug-in's KotlinValVar: whether a parameter is a val, a var or neither.
package org.jetbrains.kotlin.idea.refactoring.changeSignature

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtParameter

enum class KotlinValVar(val keyword: String?) {
    None(null), Val("val"), Var("var")
}

/** Writes the keyword in place of the current one, or before the name. */
fun KtParameter.setValOrVar(valOrVar: KotlinValVar): PsiElement? {
    val current = valOrVarKeyword
    if (valOrVar.keyword == null) {
        current?.nextSibling?.takeIf { it.text.isBlank() }?.delete()
        current?.delete()
        return null
    }
    val token = KtElementImpl.leaf(if (valOrVar == KotlinValVar.Val) KtTokens.VAL_KEYWORD else KtTokens.VAR_KEYWORD, valOrVar.keyword)
    if (current != null) return current.replace(token)
    val anchor = nameIdentifier ?: firstChild
    val added = addBefore(token, anchor)
    addAfter(KtElementImpl.leaf(KtTokens.WHITE_SPACE, " "), added)
    return added
}
