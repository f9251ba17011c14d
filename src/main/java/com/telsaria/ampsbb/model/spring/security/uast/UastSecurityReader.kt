/*
 * Finds Spring Security builder methods and configure-method call sites through UAST, implementing
 * SecurityReader. The two-argument findExpressions takes the configure method's first argument
 * type and delegates to the class-typed overload. That overload resolves the builder class from
 * every chain name except the last, then looks up calls named by the last one. The argument-type
 * overload filters those calls by the parameters of the methods they resolve to.
 */
package com.telsaria.ampsbb.model.spring.security.uast

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.model.spring.security.SecurityReader
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.telsaria.ampsbb.model.spring.security.toClassFqn
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

class UastSecurityReader(val project: Project) : SecurityReader {

    override fun findSecurityPsiMethods(rootBuilder: UClass, methodsChain: Array<String>): List<UMethod> {
        return rootBuilder.findMethods(methodsChain)
    }

    /**
     * Returns the first chained method whose parameter count matches and whose parameter types
     * each match the requested type by canonical text or are assignable to it.
     */
    override fun findSecurityPsiMethod(rootBuilder: UClass, methodsChain: Array<String>, argumentTypes: Array<PsiType>): UMethod? {
        return findSecurityPsiMethods(rootBuilder, methodsChain)
            .firstOrNull {
                if (argumentTypes.size != it.uastParameters.size)
                    false
                else argumentTypes.indices.all { index2 ->
                    val argumentFqn = argumentTypes[index2]
                    val methodArgumentType = it.uastParameters[index2].typeReference!!.type
                    argumentFqn.canonicalText == methodArgumentType.canonicalText
                            || argumentFqn.isAssignableFrom(methodArgumentType)
                }
            }
    }

    override fun findExpressions(
        configureUMethod: UMethod,
        methodsChain: Array<String>,
        argumentTypes: Array<PsiType>
    ): List<UExpression> {
        // A call whose method cannot be resolved is dropped. Types are compared by Fqn external
        // full name here, not by canonical text as in findSecurityPsiMethod.
        return findExpressions(configureUMethod, methodsChain)
            .filter {
                val psiMethod = it.resolveMethod() ?: return@filter false
                if (argumentTypes.size != psiMethod.uastParameters.size)
                    return@filter false
                argumentTypes.indices.all { i ->
                    val argumentType = argumentTypes[i]
                    val methodParameterType = psiMethod.uastParameters[i].typeReference!!.type
                    Fqn.ofType(argumentType).externalFullName == Fqn.ofType(methodParameterType).externalFullName
                            || argumentType.isAssignableFrom(methodParameterType)
                }
            }
    }

    override fun findExpressions(configureUMethod: UMethod, methodsChain: Array<String>): List<UExpression> {
        // With no first argument type there is no configuration class to start from, so no
        // expressions are returned.
        val parameterType = configureUMethod.firstArgumentType()
            ?: return listOf()
        return findExpressions(configureUMethod, methodsChain, parameterType)
    }

    override fun findExpressions(
        configureUMethod: UMethod,
        methodsChain: Array<String>,
        configurationPsiClass: PsiClassReferenceType,
    ): List<UExpression> {
        // A chain of ["headers", "frameOptions"] gives the builder chain ["headers"] and looks up
        // calls named frameOptions. A one-name chain leaves this empty, so the configuration class
        // itself is the builder.
        val rootBuilderMethodsChain = methodsChain.sliceArray(0 until methodsChain.size - 1)
        val rootBuilderClassFqn: String? = if (rootBuilderMethodsChain.isEmpty()) {
            configurationPsiClass.toClassFqn()
        } else {
            //the method 'findMethods' returns multiple methods
            //but only the first non-null type of customizer is taken as fqn

            //find out the config builder class (class that is defined as customizer)
            configurationPsiClass.resolve()
                ?.toUElementOfType<UClass>()
                ?.let {
                    findSecurityPsiMethods(it, rootBuilderMethodsChain)
                        .firstNotNullOfOrNull { psiMethod -> psiMethod.resolveCustomizerType()?.toClassFqn() ?: psiMethod.returnType?.toClassFqn()}
                }
        } ?: return emptyList()

        // The map is keyed by builder class FQN, then by method name. A miss at either level gives
        // an empty list.
        return configureUMethod.methodCallsMap()[rootBuilderClassFqn]
            ?.get(methodsChain.last())
            ?.toList() ?: emptyList()
    }
}
