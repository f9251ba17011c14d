// Stand-in for the Kotlin plug-in's psiUtil: walking and small edits over Kotlin syntax trees.
@file:JvmName("KtPsiUtilKt")
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.renderer.KeywordStringsGenerated

val PsiElement.allChildren: Sequence<PsiElement>
    get() = generateSequence(firstChild) { it.nextSibling }

val PsiElement.parentsWithSelf: Sequence<PsiElement>
    get() = generateSequence(this) { if (it is com.intellij.psi.PsiFile) null else it.parent }

val PsiElement.parents: Sequence<PsiElement>
    get() = parentsWithSelf.drop(1)

val PsiElement.startOffset: Int get() = textRange.startOffset
val PsiElement.endOffset: Int get() = textRange.endOffset
@JvmName("startOffsetOf") fun PsiElement.getStartOffset(): Int = startOffset
@JvmName("endOffsetOf") fun PsiElement.getEndOffset(): Int = endOffset

inline fun <reified T : PsiElement> PsiElement.getParentOfType(strict: Boolean): T? {
    var e: PsiElement? = if (strict) parent else this
    while (e != null && e !is T) e = if (e is com.intellij.psi.PsiFile) null else e.parent
    return e
}

fun KtDeclaration.containingClass(): KtClass? = getParentOfType<KtClass>(true)

fun KtClassOrObject.findFunctionByName(name: String): KtNamedFunction? =
    declarations.firstOrNull { it is KtNamedFunction && it.name == name } as KtNamedFunction?

fun KtClassOrObject.findPropertyByName(name: String): KtProperty? =
    declarations.firstOrNull { it is KtProperty && it.name == name } as KtProperty?

fun PsiElement.getPrevSiblingIgnoringWhitespace(withItself: Boolean = false): PsiElement? =
    generateSequence(if (withItself) this else prevSibling) { it.prevSibling }.firstOrNull { it !is PsiWhiteSpace }

fun PsiElement.getNextSiblingIgnoringWhitespace(withItself: Boolean = false): PsiElement? =
    generateSequence(if (withItself) this else nextSibling) { it.nextSibling }.firstOrNull { it !is PsiWhiteSpace }

fun KtModifierListOwner.isPrivate(): Boolean = hasModifier(KtTokens.PRIVATE_KEYWORD)

private val MODALITY = listOf(KtTokens.FINAL_KEYWORD, KtTokens.OPEN_KEYWORD, KtTokens.ABSTRACT_KEYWORD, KtTokens.SEALED_KEYWORD)

fun KtModifierListOwner.modalityModifier(): PsiElement? =
    modifierList?.let { list -> MODALITY.firstNotNullOfOrNull { list.getModifier(it) } }

fun KtModifierListOwner.visibilityModifierType(): KtModifierKeywordToken? =
    listOf(KtTokens.PUBLIC_KEYWORD, KtTokens.PRIVATE_KEYWORD, KtTokens.PROTECTED_KEYWORD, KtTokens.INTERNAL_KEYWORD).firstOrNull { hasModifier(it) }

/** The name in backticks when it is a keyword or not a plain identifier. */
fun String.quoteIfNeeded(): String =
    if (this in KeywordStringsGenerated.KEYWORDS || !all { it.isLetterOrDigit() || it == '_' } || firstOrNull()?.isDigit() == true) "`$this`" else this

@Suppress("UNCHECKED_CAST")
fun <T : PsiElement> T.replaced(newElement: T): T = replace(newElement) as T
