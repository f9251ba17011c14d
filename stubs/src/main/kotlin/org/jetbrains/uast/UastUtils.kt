// Stand-in for UAST's utilities: converting PSI to UAST, walking up the UAST tree, evaluating strings.
@file:JvmName("UastUtilsKt")

package org.jetbrains.uast

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import org.jetbrains.uast.expressions.UInjectionHost

fun <T : UElement> UElement.getParentOfType(parentClass: Class<out T>, strict: Boolean = true): T? {
    var element: UElement? = if (strict) uastParent else this
    while (element != null) {
        if (parentClass.isInstance(element)) {
            @Suppress("UNCHECKED_CAST")
            return element as T
        }
        element = element.uastParent
    }
    return null
}

inline fun <reified T : UElement> UElement.getParentOfType(strict: Boolean = true): T? = getParentOfType(T::class.java, strict)

/** The nearest UAST parent of the element (or the element itself when not strict) of the given class. */
@JvmName("getParentOfTypeOf")
fun <T : UElement> getParentOfType(element: UElement?, parentClass: Class<out T>, strict: Boolean = true): T? =
    element?.getParentOfType(parentClass, strict)

fun UElement.getContainingUClass(): UClass? = getParentOfType(UClass::class.java, true)

fun UElement.getContainingUMethod(): UMethod? = getParentOfType(UMethod::class.java, true)

fun UElement.getContainingUFile(): UFile? = getParentOfType(UFile::class.java, false)

fun UElement.isUastChildOf(probablyParent: UElement?, strict: Boolean = false): Boolean {
    if (probablyParent == null) return false
    var element: UElement? = if (strict) uastParent else this
    while (element != null) {
        if (element == probablyParent || element.sourcePsi != null && element.sourcePsi == probablyParent.sourcePsi) return true
        element = element.uastParent
    }
    return false
}

val UElement.withContainingElements: Sequence<UElement>
    get() = generateSequence(this) { it.uastParent }

/** The string the expression evaluates to: a literal, or a concatenation of literals and string constants. */
fun UExpression.evaluateString(): String? = evaluate() as? String

fun UElement.getUCallExpression(searchLimit: Int = Int.MAX_VALUE): UCallExpression? {
    var element: UElement? = this
    var steps = 0
    // This loop checks searchLimit + 1 elements, so with a limit of 0 it still checks the element
    // itself, unlike UAST, which examines only searchLimit elements taken from the element and its
    // parents.
    while (element != null && steps <= searchLimit) {
        when (element) {
            is UCallExpression -> return element
            is UQualifiedReferenceExpression -> (element.selector as? UCallExpression)?.let { return it }
        }
        element = element.uastParent
        steps++
    }
    return null
}

fun UExpression.getQualifiedChain(): List<UExpression> {
    if (this !is UQualifiedReferenceExpression) return listOf(this)
    return receiver.getQualifiedChain() + selector.getQualifiedChain()
}

fun UElement.tryResolve(): PsiElement? = (this as? UResolvable)?.resolve()

fun UReferenceExpression?.resolveToUElement(): UElement? = this?.resolve().toUElement()

val UElement.sourcePsiElement: PsiElement?
    @JvmName("sourcePsiElementOf") get() = sourcePsi

fun UElement.getTextRange(): TextRange? = sourcePsi?.textRange

fun UElement.getNamePsiElement(): PsiElement? = when (this) {
    is UDeclaration -> (javaPsi as? com.intellij.psi.PsiNameIdentifierOwner)?.nameIdentifier ?: sourcePsi
    is UAnnotation -> javaPsi?.nameReferenceElement ?: sourcePsi
    else -> sourcePsi
}

val UElement.namePsiElement: PsiElement?
    @JvmName("namePsiElementOf") get() = getNamePsiElement()

fun UElement.isInjectionHost(): Boolean = this is UInjectionHost

fun UExpression.getInjectedReferences(): Iterable<PsiReference> =
    (sourcePsi as? PsiLanguageInjectionHost)?.references?.toList() ?: emptyList()

/** The UAST element at an offset of a file: the innermost one whose source contains it. */
fun <T : UElement> PsiFile.findUElementAt(offset: Int, cls: Class<out T>): T? {
    var psi = findElementAt(offset)
    while (psi != null && psi !is PsiFile) {
        psi.toUElement(cls)?.let { return it }
        psi = psi.parent
    }
    return null
}

/**
 * The UAST element of an identifier: the declaration it names, the call whose method name it is, or the reference it
 * is part of; null for any other element (keywords, white space, punctuation).
 */
fun getUParentForIdentifier(identifier: PsiElement): UElement? {
    // Only Java PsiIdentifier is handled in this stub, so an identifier of any other language
    // gives null, unlike UAST, which converts the identifier to a UIdentifier and returns its UAST
    // parent whatever the language.
    if (identifier !is PsiIdentifier) return null
    return when (val parent = identifier.parent) {
        is PsiNameIdentifierOwner -> if (parent.nameIdentifier == identifier) parent.toUElement() else null
        is PsiJavaCodeReferenceElement -> when (val call = parent.parent) {
            is PsiMethodCallExpression -> if (call.methodExpression == parent) call.toUElement(UCallExpression::class.java) else parent.toUElement()
            is PsiNewExpression -> if (call.classReference == parent) call.toUElement(UCallExpression::class.java) else parent.toUElement()
            else -> parent.toUElement()
        }
        else -> null
    }
}

/** The declaration of type T whose line marker element (name identifier) this is. */
inline fun <reified T : UElement> getUParentForDeclarationLineMarkerElement(lineMarkerElement: PsiElement): T? {
    val parent = lineMarkerElement.parent.toUElement() as? UDeclaration ?: return null
    if (parent.uastAnchor?.sourcePsi != lineMarkerElement && parent.getNamePsiElement() != lineMarkerElement) return null
    return parent as? T
}

/** All literal expressions below the element. */
fun UElement.deepLiteralSearch(maxDepth: Int = 5): Sequence<ULiteralExpression> {
    // maxDepth is ignored in this stub, so literals are collected at any depth the visitor
    // reaches, unlike UAST, which stops the search maxDepth levels below the element.
    val result = mutableListOf<ULiteralExpression>()
    accept(object : org.jetbrains.uast.visitor.AbstractUastVisitor() {
        override fun visitLiteralExpression(node: ULiteralExpression): Boolean {
            result += node
            return false
        }
    })
    return result.asSequence()
}

object UastUtils {
    @JvmStatic
    fun <T : UElement> getParentOfType(element: UElement?, parentClass: Class<out T>, strict: Boolean = true): T? =
        element?.getParentOfType(parentClass, strict)

    @JvmStatic
    fun getContainingUClass(element: UElement?): UClass? = element?.getContainingUClass()

    @JvmStatic
    fun getContainingUMethod(element: UElement?): UMethod? = element?.getContainingUMethod()

    @JvmStatic
    fun getContainingUFile(element: UElement?): UFile? = element?.getContainingUFile()

    @JvmStatic
    fun evaluateString(expression: UExpression?): String? = expression?.evaluateString()
}

object UastLiteralUtils {
    @JvmStatic
    fun isConcatenation(element: UElement?): Boolean =
        element is UPolyadicExpression && element.operator == UastBinaryOperator.PLUS
}

object UAnnotationUtils {
    /** The annotation an element is part of (as an attribute value), with that annotation's PSI. */
    @JvmStatic
    fun getContainingUAnnotationEntry(element: UElement?): Pair<UAnnotation, String?>? {
        var e: UElement? = element
        var name: String? = null
        while (e != null) {
            if (e is UNamedExpression) name = e.name
            if (e is UAnnotation) return e to (name ?: "value")
            if (e is UDeclaration) return null
            e = e.uastParent
        }
        return null
    }
}
