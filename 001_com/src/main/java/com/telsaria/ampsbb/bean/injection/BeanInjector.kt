package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.TypeInject
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

/**
 * Builds a type string, e.g. Repo with [Long] and wrapper java.util.Optional gives
 * "java.util.Optional<com.x.Repo<java.lang.Long>>"; an empty list adds no angle brackets.
 */
fun PsiClass.toFqnWithParameters(geneticTypes: List<PsiType>, wrapTypeFqn: String?): String {
    val typeParametes = if (geneticTypes.isNotEmpty())
        geneticTypes.joinToString(",", "<", ">") { it.canonicalText }
    else ""
    val fqn = "${this.qualifiedName}$typeParametes"
    return if (wrapTypeFqn != null) "$wrapTypeFqn<$fqn>" else fqn
}

/**
 * Throws IllegalArgumentException when the type cannot be resolved to a class; its type arguments
 * are forwarded as the generic parameters.
 */
fun BeanInjector.injectBean(
        targetClass: PsiClass,
        beanClassType: PsiClassType,
        fieldName: String,
        qualifier: String? = null,
        typeInject: TypeInject? = null,
        isPrototypeBean: Boolean = false) =
        this.injectBean(targetClass, beanClassType.resolve() ?: throw
        IllegalArgumentException("Can not resolve class of type=${beanClassType.canonicalText}"),
                fieldName, qualifier, beanClassType.parameters.toList(), typeInject, isPrototypeBean)
