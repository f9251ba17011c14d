/*
 * Describes a bean by its name, class, optional init method and type arguments, and derives from
 * these a navigation target, a generic PsiType and an assignability check. isSkipped is the only
 * property that implementations must make writable.
 */
package com.telsaria.ampsbb.service

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.PsiClassType
import com.intellij.psi.util.PsiTypesUtil
import kotlin.sequences.filterNotNull

interface BeanInfo {
    val type: BeanType
    val beanName: String
    var isSkipped: Boolean
    val isPrimary: Boolean
        get() = false
    val namedBean: Boolean
    val beanFqn: String
    val beanClass: PsiClass?
    val initMethod: PsiMethod?
    val typeArguments: List<PsiType>

    /**
     * The init method wins when present, so navigation lands on it rather than on the bean class.
     */
    val navigationElement: PsiElement?
        get() = initMethod ?: beanClass

    /**
     * Returns psi type of bean with type arguments if they exist.
     */
    fun beanPsiTypeWithGenerics(project: Project): PsiType? {
        // Without a bean class the result is null rather than a type built from nothing.
        val beanClass = beanClass ?: return null
        // For class List with typeArguments [String] this yields List<String>; an empty list
        // yields the type without arguments.
        return JavaPsiFacade.getInstance(project).elementFactory.createType(beanClass, *typeArguments.toTypedArray())
    }
}

/**
 * Returns true if init method return type or bean class assignable to type.
 */
fun BeanInfo.canBeAssignedToType(type: PsiType): Boolean {
    // The init method's return type is used only if it is a class type, so a primitive is ignored;
    // if neither candidate exists, the result is false.
    return sequenceOf(
            initMethod?.returnType as? PsiClassType,
            beanClass?.let { PsiTypesUtil.getClassType(it) }
    )
            .filterNotNull()
            .any { type.isAssignableFrom(it) }
}
