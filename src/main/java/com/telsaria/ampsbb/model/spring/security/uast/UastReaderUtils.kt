/*
 * Helpers for reading security configuration code through UAST and PSI. findMethods follows a
 * chain of method names step by step, using methodsPsi to search the classes reached by the
 * previous step. methodCallsMap caches the map a MethodCallVisitor fills from a method's source.
 */
package com.telsaria.ampsbb.model.spring.security.uast

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.model.spring.security.MethodCallVisitor
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

/**
 * For names a then b, the public methods named a are found, then b is searched in their return
 * classes and customizer parameter classes. Only the last step's methods are returned. Empty
 * names, a null receiver or a step that finds nothing give an empty list.
 */
fun UClass?.findMethods(methods: Array<String>): List<UMethod> {
    this ?: return emptyList()

    val project = javaPsi.project
    var variantClasses = listOf(javaPsi)

    var methodVariants = emptyList<PsiMethod>()

    for (methodName in methods) {

        methodVariants = variantClasses.flatMap {
            it.methodsPsi(methodName)
        }

        // the next method is looked up in the return types and in the customizer parameter types
        variantClasses = methodVariants.flatMap { psiMethod ->
            val returnType = psiMethod.returnType.toPsiClass()
            psiMethod.resolveCustomizerType()?.toPsiClass(project)?.let {
                listOf(returnType, it)
            } ?: listOf(returnType)
        }.filterNotNull()
    }
    return methodVariants.map { it.toUElement(UMethod::class.java) }.filterNotNull()
}

/**
 * allMethods includes inherited methods, so every public overload with the exact name is returned.
 */
fun PsiClass.methodsPsi(methodName: String): List<PsiMethod> =
    allMethods.filter { it.hasModifierProperty(PsiModifier.PUBLIC) && it.name == methodName }

/**
 * Null when there are no parameters or the first type is not a class reference.
 */
fun UMethod.firstArgumentType(): PsiClassReferenceType? =
    uastParameters.firstOrNull()?.typeReference?.type as? PsiClassReferenceType

fun UMethod?.methodCallsMap(): Map<String, Map<String, LinkedHashSet<UExpression>>> {
    this ?: return mapOf()
    // Computed through cachedValue; a null receiver gives an empty map.
    return cachedValue {
        val resultMap = mutableMapOf<String, MutableMap<String, LinkedHashSet<UExpression>>>()
        this.sourcePsi?.accept(MethodCallVisitor(resultMap))
        resultMap
    } ?: emptyMap()
}

/**
 * Returns the first method with the exact name, inherited ones included; null when none matches or
 * it has no UMethod form.
 */
fun UClass.firstUMethod(methodName: String) =
    javaPsi.allMethods.firstOrNull { it.name == methodName }?.toUElement(UMethod::class.java)
