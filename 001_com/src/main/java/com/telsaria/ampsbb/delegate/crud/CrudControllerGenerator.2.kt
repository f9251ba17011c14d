package com.telsaria.ampsbb.delegate.crud

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.delegate.crud.methodModel.RepositoryMethodInfo
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil

/**
 * Returns an existing method with the same name and parameter count, including inherited ones, or
 * adds a new one; throws if adding fails.
 */
fun PsiClass.findOrCreateMethod(methodInfo: RepositoryMethodInfo, isCheckTypes: Boolean = true): PsiMethod {
    return findMethodsByName(methodInfo.name, true)
        .firstOrNull {
            val methodParameters = it.parameterList.parameters

            // A parameter count mismatch rules out a candidate before any type is resolved.
            if (methodParameters.size != methodInfo.parameterTypes.size) {
                return@firstOrNull false
            }

            if (isCheckTypes) {
                methodParameters.all { psiParameter ->
                    val typeFqn = Fqn.ofType(psiParameter.type, it, this)
                    // Primitive parameter types are boxed so that, for example, int matches a
                    // listed java.lang.Integer.
                    val boxedTypeFqn = PsiTypesUtil.boxIfPossible(typeFqn.externalFullName)
                    // Only membership is checked, so parameter order is ignored and duplicate
                    // types are not counted.
                    methodInfo.parameterTypes.contains(boxedTypeFqn)
                }
            } else true
        } ?: addMethod(methodInfo) ?: run {
        Logger.getInstance(PsiClass::class.java)
            .error("Failed to create repository method '${this.buildMethodText(methodInfo)}'")
        // The error is logged first so the failing signature is reported before the bare
        // exception.
        throw RuntimeException()
    }
}

fun PsiClass.addMethod(methodInfo: RepositoryMethodInfo): PsiMethod? {
    // Returns null when no template helper is available, which makes the caller log and throw.
    val templateHelper = TemplateHelper.getInstance(this) as? TemplateHelper ?: return null
    val project = this.project
    val returnTypeStatement = getPlatformSpecificType(project, this, methodInfo.returnType)
    // Each argument keeps its first value and only its type string is mapped to the
    // platform-specific form.
    val params = methodInfo.args.map { it.mapSecond { s -> getPlatformSpecificType(project, this, s) } }.toTypedArray()

    val psiMethod = templateHelper.createMethod(this, "", false, methodInfo.name, returnTypeStatement, null, *params)

    // Adding to the class modifies PSI, so it must run inside a write action.
    val addedElement: PsiElement? = WriteAction.compute<PsiElement?, Throwable> {
        templateHelper.addElementToClass(this, psiMethod, -1)?.shortenReferences()
    }

    // The added element may be a Kotlin or other UAST element, so it falls back to its light
    // PsiMethod view.
    return (addedElement as? PsiMethod)
        ?: addedElement!!.toLightElement() as? PsiMethod
}

private fun getPlatformSpecificType(project: Project, psiClass: PsiClass, type: String): String {
    val psiType = type.toPsiType(project)
    return PlatformSpecificTypeProvider.getPlatformSpecificType(psiClass, psiType).canonicalText
}

fun PsiClass.buildMethodText(methodInfo: RepositoryMethodInfo) =
    this.qualifiedName + "#" + methodInfo.name + "(" + methodInfo.parameterTypes.joinToString() + ")"

/**
 * Keeps the first component and applies mapper only to the second.
 */
fun <T, S, R> Pair<T, S>.mapSecond(mapper: (S) -> R) = Pair(this.first, mapper(this.second))
