/*
 * Bridges IntelliJ PSI and UAST so that Java and Kotlin sources can be handled through one set of
 * helpers. PSI elements are converted to UAST elements or to their Java light PSI, and PSI
 * collections are filtered by predicates on the UAST form. UAST trees are searched with element
 * patterns, and composite patterns are built that check parent chains or pick a sub-pattern by
 * source language. Editor helpers reach the file and the focused class or method through the
 * document manager. The remaining helpers walk superclasses, resolve calls and map parameter names
 * to argument expressions, and no state is shared between any of these functions.
 */
@file:JvmName("SUastUtils")

package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.NullabilityCommonUtils
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.RecursionManager
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.uast.UElementPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UAnnotationUtils
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.sourcePsiElement
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

@JvmOverloads
fun UClass.findUMethodsByName(
    methodName: String,
    checkBases: Boolean = true
): List<UMethod> {

    // Yields the class's own matches first and then the superclass's matches, recursively, so
    // overriding methods come before base declarations. doPreventingRecursion returns null when
    // the same superclass is already being processed on this thread, which ends cyclic walks; that
    // null just yields nothing.
    return sequence<UMethod> {
        yieldAll(
            this@findUMethodsByName.methods.toList()
                .filter { m -> m.name == methodName }
        )
        if (checkBases) {
            this@findUMethodsByName.javaPsi.superClass?.let { psiCls ->
                RecursionManager.doPreventingRecursion(psiCls, true) {
                    psiCls.toUElement(UClass::class.java)?.findUMethodsByName(methodName, checkBases)
                }
                    ?.let { methods ->
                        yieldAll(methods.asSequence())
                    }
            }
        }
    }.toList()
}

/**
 * Null when the attribute is absent or its value does not evaluate to a string constant.
 */
fun UAnnotation.getStringAttributeFromUAnnotation(attrName: String): String? {

    return findAttributeValue(attrName)?.evaluateString()
}

/**
 * Only annotation qualified names on the Java member view are compared. Variables whose Java PSI
 * is not a PsiMember, and an empty fqns list, give false.
 */
fun UVariable.haveOneOfAnnotations(fqns: List<String>) = when (val jPsi = javaPsi) {
    is PsiMember -> jPsi.annotations?.map { it.qualifiedName }?.let { existedFqns ->
        fqns.any { fqn ->
            existedFqns.contains(fqn)
        }
    } ?: false
    else -> false
}

/**
 * Picks the declaration whose type describes the member. A variable stands for itself, and a
 * no-argument method stands for itself through its return type. For a one-argument method the
 * parameter is used, so setName(String) yields its String parameter. Methods with two or more
 * parameters give null.
 */
fun UDeclaration.findActualMemberTypeDeclaration(): UDeclaration? = when (this) {
    is UVariable -> this
    is UMethod -> if (uastParameters.isEmpty()) this else {
        if (uastParameters.size == 1) uastParameters[0] else null
    }
    else -> null
}

/**
 * In the one-parameter case the result is a UVariable, so the parameter's type is returned rather
 * than the method's return type.
 */
fun UDeclaration.getMemberTypeReference(): UTypeReferenceExpression? =
    when (val typeDeclaration = findActualMemberTypeDeclaration()) {
        is UVariable -> typeDeclaration.typeReference
        is UMethod -> typeDeclaration.returnTypeReference
        else -> null
    }

/**
 * Walks the whole subtree depth-first. The visited set keeps an element from being added twice.
 */
inline fun <reified T : UElement> UElement.search(
    pattern: UElementPattern<in T, *>,
    processingContext: ProcessingContext = ProcessingContext()
): List<T> {

    val result = arrayListOf<T>()
    val visited = linkedSetOf<UElement>()
    accept(object : AbstractUastVisitor() {

        override fun visitElement(node: UElement): Boolean {

            (node as? T)?.takeIf { pattern.accepts(it, processingContext) && visited.add(it) }?.let {
                result.add(it)
            } ?: UAnnotationUtils.getContainingUAnnotationEntry(node)?.first?.takeIf { visited.add(it) }?.let { annotation ->

                (annotation as? T)?.let {
                    if (pattern.accepts(it, processingContext)) {
                        result.add(it)
                    }
                }
            }
            // Returning false makes the visitor descend into children, so nested matches are found
            // too.
            return false
        }
    })
    return result
}

inline fun <reified T : UElement> PsiElement.toUElementWithType(): T? = this.toUElement(T::class.java)

/**
 * Elements with no UAST counterpart of type U are dropped, as are those the predicate rejects.
 */
inline fun <reified U : UElement, T : PsiElement> Iterable<T>.uFilter(
    predicate: (U) -> Boolean
): List<T> = this.filter { c ->
    c.toUElementWithType<U>()?.let { predicate.invoke(it) }
    ?: false
}

/**
 * crossinline is needed because the predicate runs later, inside the lazy sequence filter.
 */
inline fun <reified U : UElement, T : PsiElement> Sequence<T>.uFilter(
    crossinline predicate: (U) -> Boolean
): Sequence<T> = this.filter { c ->
    c.toUElementWithType<U>()?.let { predicate.invoke(it) }
    ?: false
}

/**
 * The distinct JVM name avoids a clash with the generic overload, whose erased signature is the
 * same.
 */
@JvmName("UFieldFilter")
fun Iterable<PsiField>.uFilter(
    predicate: (UField) -> Boolean
): List<PsiField> = this.filter { c ->
    c.toUElement(UField::class.java)?.let { predicate.invoke(it) }
    ?: false
}

@JvmName("UFieldFilter")
fun Sequence<PsiField>.uFilter(
    predicate: (UField) -> Boolean
): Sequence<PsiField> = this.filter { c ->
    c.toUElement(UField::class.java)?.let { predicate.invoke(it) }
    ?: false
}

/**
 * Tries, in order: the element itself if it is a class, then the UAST containing class, then the
 * element's Java view if that is a class, then the nearest PSI ancestor class. A null receiver
 * gives null.
 */
fun PsiElement?.getContainingClass(): PsiClass? = this?.let { element ->

    if (element is PsiClass) return@let element

    val uElement = element.toUElement()
    uElement?.getContainingUClass()?.javaPsi
        ?: (uElement?.javaPsi as? PsiClass) ?: PsiTreeUtil.getParentOfType(element, PsiClass::class.java)
}

/**
 * Starts from the leaf at the offset. Passing false lets that leaf's own UAST element match, not
 * only its parents.
 */
inline fun <reified T : UElement> PsiFile.getUElementOfType(offset: Int): T? =
    this.findElementAt(offset)?.getUastParentOfType<T>(false)

fun PsiFile.getSelectedClass(editor: Editor): PsiClass? =
    EditorUtils.getFocusedPsiClass(this, editor)

fun PsiFile.getSelectedMethod(editor: Editor): PsiMethod? =
    EditorUtils.getFocusedPsiMethod(this, editor)

val Editor.selectedPsiClass: PsiClass?
    get() = this.psiFile?.getSelectedClass(this)

val Editor.selectedPsiMethod: PsiMethod?
    get() = this.psiFile?.getSelectedMethod(this)

/**
 * Null when the editor has no project or its document has no PSI file.
 */
val Editor.psiFile: PsiFile?
    get() = this.project?.let { PsiDocumentManager.getInstance(it) }?.getPsiFile(this.document)

/**
 * Empty when the file is not a PsiClassOwner.
 */
val Editor.psiClasses: List<PsiClass>
    get() = (psiFile as? PsiClassOwner)?.classes?.toList() ?: emptyList()


fun PsiFile.getSelectedEntityOrFirst(editor: Editor): PsiClass? {

    val selectedClass = getSelectedClass(editor)
    // Prefers the focused class when it is an entity, otherwise falls back to the entity found in
    // the same file (also with the caret outside any class).
    return selectedClass.takeIf { cls -> EntityUtil.isEntity(cls) }
        ?: EntityUtil.getEntityClass(selectedClass?.containingFile ?: this)
}

/**
 * Returns the UAST element's Java view, or the element itself when it has no UAST conversion.
 */
fun PsiElement.toLightElement(): PsiElement =
    this.toUElement()?.javaPsi ?: this

@JvmName("toParamLightElement")
inline fun <reified T : PsiElement> PsiElement.toLightElement(): T? =
    this.toLightElement() as? T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : PsiElement> UElement.source(): T? =
    this.sourcePsi as? T

/**
 * isAssignableFrom lets subclasses of the listed types match as well. An empty list always gives
 * null.
 */
fun PsiElement.toUElementIf(
    suitableClasses: Iterable<Class<out UElement>>
): UElement? = this.toUElement()?.takeIf { el ->

    suitableClasses.any { clazz -> clazz.isAssignableFrom(el::class.java) }
}

fun PsiElement.toLightIf(
    suitableClasses: Iterable<Class<out UElement>>
): PsiElement? = this.toUElementIf(suitableClasses)?.javaPsi

/**
 * Concatenates the class's own methods with those of each super from getAllSupersExceptObject that
 * converts to a UClass. Overridden duplicates are not removed.
 */
fun UClass.getAllMethodsExceptObject(): List<UMethod> = this.methods.toList() +
        this.getAllSupersExceptObject().mapNotNull { it.toUElement(UClass::class.java) }.flatMap { it.methods.toList() }

fun uParents(vararg parents: Class<out UElement>): UElementPattern<*, *> = uElement().withParents(
    *parents
)

fun UElementPattern<*, *>.withParents(vararg parents: Class<out UElement>): UElementPattern<*, *> {

    // For p.withParents(A, B), reduceRight over [p, A, B] builds
    // p.withUastParent(A.withUastParent(B)), so the parent must be A and the grandparent B. With
    // no parents, the pattern comes back unchanged.
    return listOf(this)
        .plus(parents.map {
            UastPatterns.capture(it)
        })
        .reduceRight { p, acc -> p.withUastParent(acc) }
}

fun uElement(): UElementPattern.Capture<UElement> = UastPatterns.capture(UElement::class.java)

fun UElementPattern<*, *>.byLang(
    vararg patterns: Pair<SourceLanguage, UElementPattern<*, *>>
): UElementPattern<*, *> = this.with(object : PatternCondition<UElement>("byLangFilter") {
    // Uses the first pair whose language matches the source PSI. It gives false when there is no
    // source PSI or no pair matches, and the processing context is not passed to the sub-pattern.
    override fun accepts(t: UElement, context: ProcessingContext?): Boolean = t.sourcePsiElement?.let { psi ->
        val language = SourceLanguage.from(psi)
        patterns.firstOrNull { it.first == language }?.second?.accepts(t)
    } ?: false
})

inline fun <reified T : UElement> UElementPattern<*, *>.withParent(): UElementPattern<*, *> =
    this.withUastParent(UastPatterns.capture(T::class.java))

fun UElementPattern<*, *>.uParentFromSource(
    pattern: UElementPattern<*, *>
): UElementPattern<*, *> = this.with(object : PatternCondition<UElement>("parentFromSource") {
    // parents(false) skips the element's own PSI, so the nearest PSI ancestor that converts to
    // UAST is tested. This ancestor can differ from the UAST parent.
    override fun accepts(t: UElement, context: ProcessingContext?): Boolean = t.sourcePsiElement?.let { psi ->
        psi.parents(false)
            .mapNotNull { it.toUElement() }
            .firstOrNull()?.let {
                pattern.accepts(it)
            }
            ?: false
    } ?: false
})

fun UAnnotation.isNullableAnnotation(): Boolean =
    NullabilityCommonUtils.ALL_NULLABLE_ANNO_FQNS.contains(this.qualifiedName)

fun UElement.findContainingMethodCall(fqn: String, methodName: String): List<Any> {

    val result = arrayListOf<Any>()
    this.accept(object : AbstractUastVisitor() {
        // Returning true stops descent, so calls nested inside another call expression are not
        // examined.
        override fun visitCallExpression(node: UCallExpression): Boolean {
            if (node.methodName != methodName) {
                return true
            }
            // Unresolvable calls are skipped silently.
            val method = node.resolve() ?: return true

            if (method.containingClass?.qualifiedName == fqn) {
                result.add(node)
            }
            return true
        }
    })
    return result
}

/**
 * Resolves the call and finds the index of the first parameter with that name.
 * getArgumentForParameter then maps that index to an argument. The result is null if resolution
 * fails, no parameter has that name, or no argument is supplied for it.
 */
fun UCallExpression.findArgumentExpressionForParameter(parameterName: String): UExpression? {

    with(resolve()?.parameterList?.parameters) {
        this?.forEachIndexed { index, parameter ->
            if (parameter.name == parameterName) {
                return this@findArgumentExpressionForParameter.getArgumentForParameter(index)
            }
        }
    }
    return null
}
