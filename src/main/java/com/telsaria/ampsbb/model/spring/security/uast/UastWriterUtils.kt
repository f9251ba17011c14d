/*
 * Helpers for reading and rewriting Spring Security configuration code through UAST and PSI.
 * Customizer detection (isCustomizer on a method or a type) feeds findCustomizerMethod and
 * customizerOrReturnType, which pick the class a chained call continues on. suitableClassMethods
 * then builds the ".and()" hops needed to get from that class back to a target chain class.
 * replaceWithLambda turns lambdas into method references through the platform inspection, and the
 * withDefaults checks recognize Customizer.withDefaults() arguments. psiClassExpressionMap caches,
 * per method PSI, what PsiClassExpressionVisitor collects.
 */
package com.telsaria.ampsbb.model.spring.security.uast

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.isSameOrHasSameInterface
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.model.spring.security.PsiClassExpressionVisitor
import com.telsaria.ampsbb.model.spring.security.methodName
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.intellij.codeInspection.LambdaCanBeMethodReferenceInspection
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElementOfType

// Walks up the enclosing expressions (stopping at a lambda boundary) and checks for more than one qualified call.
fun UExpression.hasSequencedCalls(): Boolean {
    // The lookup is strict, so the receiving expression itself is never counted, only its
    // ancestors. With no qualified ancestor the sequence is empty and the answer is false.
    val first = getParentOfType<UQualifiedReferenceExpression>(true)
    // The walk starts at the nearest qualified parent, and a lambda ends it, so calls outside the
    // enclosing lambda are not counted.
    return generateSequence<UExpression>(first) {
        // The lambda element itself is still yielded, but its ancestors are not. The filter then
        // drops it, since it is not a qualified expression.
        if (it is ULambdaExpression) return@generateSequence null
        // Only two qualified expressions are needed to answer, so take(2) stops the walk early.
        it.getParentOfType<UExpression>(true)
    }.filterIsInstance<UQualifiedReferenceExpression>().take(2)
        .count() > 1
}

/**
 * Keys and their expression sets keep the order in which the visitor met them, because
 * LinkedHashMap and LinkedHashSet are used. The map is cached on the method's source PSI, so
 * repeat calls reuse the first result.
 */
fun UMethod?.psiClassExpressionMap(): Map<String, LinkedHashSet<UExpression>> {
    // A null method, or one without source PSI, yields an empty map.
    return this?.sourcePsi?.let { psi ->
        psi.cachedValue {
            LinkedHashMap<String, LinkedHashSet<UExpression>>().also {
                psi.accept(PsiClassExpressionVisitor(it))
            }
        }
    } ?: emptyMap()
}

fun List<PsiMethod>.findCustomizerMethod(): PsiMethod? {
    // The first customizer method in list order wins; the result is null when no method takes a
    // Customizer.
    return firstOrNull { it.isCustomizer() }
}

fun PsiMethod.customizerOrReturnType(): PsiClass {
    return if (isCustomizer()) {
        // Throws if the customizer type or return type does not resolve to a class.
        resolveCustomizerType().toPsiClass()!!
    } else {
        returnType.toPsiClass()!!
    }
}

/**
 * Only the first parameter is checked, so a method whose Customizer is its second parameter is not
 * a customizer here.
 */
fun PsiMethod.isCustomizer(): Boolean {
    if (parameterList.isEmpty) return false
    val firstParameter = parameterList.getParameter(0)!!
    if (firstParameter.type.isCustomizer(project)) {
        return true
    }
    return false
}

fun PsiType.isCustomizer(project: Project): Boolean {
    val customizerClass = project.findLibraryClass("org.springframework.security.config.Customizer")
    // This is false when the Spring Security Customizer class is not on the project's library
    // classpath.
    return customizerClass != null && isAssignableFrom(PsiTypesUtil.getClassType(customizerClass))
}

fun PsiElement.replaceWithLambda() {
    // A lambda receiver is rewritten itself; for any other element, all lambda descendants at
    // every depth are collected in document order.
    val lambdaExpressions = when (this) {
        is PsiLambdaExpression -> listOf(this)
        else -> PsiTreeUtil.findChildrenOfType(this, PsiLambdaExpression::class.java)
    }

    // Children are replaced last-to-first, so inner lambdas are rewritten before the outer lambdas
    // that contain them.
    lambdaExpressions.reversed().forEach { lambda ->
        LambdaCanBeMethodReferenceInspection.replaceLambdaWithMethodReference(lambda)
    }
}


/**
 * Example: if this class's "and" returns a class whose "and" returns the target, the result is
 * ".and().and()". If this class already matches the target, the loop does not run and the result
 * is "".
 */
fun PsiClass?.suitableClassMethods(
    suitableChainClass: PsiClass,
    isLastMethod: Boolean = false
): String {

    // The last method of a chain needs no hop back, so no lookup is done.
    if (isLastMethod) return ""
    val methodSignature = StringBuilder()
    // A null receiver gives a null UClass; if the loop then runs, firstUMethod is never called and
    // the result is "".
    var methodReturnClass: UClass? = this.toUElementOfType<UClass>()
    // Appends an ".and()" step for each hop until the return type matches the target chain class
    // or shares its interface.
    while (!suitableChainClass.isSameOrHasSameInterface(methodReturnClass?.javaPsi)) {

        // Returns "" when the class has no "and" method, so a chain that cannot reach the target
        // yields no partial signature.
        methodReturnClass?.firstUMethod("and")?.let { method ->
            if (method.isDeprecated)
                // A deprecated "and" step gives up on the whole chain rather than emitting a
                // deprecated call.
                return ""

            methodSignature.append(".${method.name}()")

            // The next pass tests the return class of the "and" method. An unresolvable return
            // type leaves null, so the following hop ends with "" if the target is still not
            // matched.
            methodReturnClass = method.returnType.toPsiClass()?.toUElementOfType<UClass>()
        } ?: return ""
    }
    return methodSignature.toString()
}

fun UExpression?.isMethodReference(): Boolean {
    // A missing argument counts as a method reference, as does Customizer.withDefaults().
    return this == null || this is UCallableReferenceExpression || (this as? UQualifiedReferenceExpression?)?.isDefaultCustomizer() == true
}

/**
 * True only for a call whose first argument is a qualified withDefaults() call of Customizer type,
 * such as csrf(Customizer.withDefaults()). A call with no arguments, or any other expression,
 * gives false.
 */
fun UExpression.isCustomizerDefaultArgument(): Boolean {
    val expression = this as? UCallExpression ?: return false
    val arguments = expression.valueArguments ?: return false
    val argument = arguments.getOrNull(0) ?: return false
    return argument is UQualifiedReferenceExpression && argument.isDefaultCustomizer()
}

/**
 * Both the selector's method name and its type must match, so a withDefaults() that does not
 * return a Customizer is rejected. The project comes from the source PSI, which must exist.
 */
private fun UQualifiedReferenceExpression.isDefaultCustomizer(): Boolean {
    return selector.methodName() == "withDefaults" && selector.expressionType?.isCustomizer(sourcePsi!!.project) == true
}
