/*
 * Implements BeanInfo by storing smart pointers to the bean class and init method, so those
 * getters re-resolve the PSI on each access. The qualified name is captured once, when the model
 * is constructed.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

/**
 * Creates new [BeanInfo] model.
 */
class BeanInfoModel(
    override val beanName: String,
    beanClass: PsiClass,
    override val type: BeanType = BeanType.BEAN,

    initMethod : PsiMethod? = null,
    override val namedBean: Boolean = false,
    override val isPrimary: Boolean = false
): BeanInfo {
    override var isSkipped = false
    /**
     * Throws at construction if the class has no qualified name, as with anonymous or local
     * classes.
     */
    override val beanFqn = beanClass.qualifiedName!!
    val beanClassPointer: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(beanClass)
    private val initMethodPointer = initMethod?.let { SmartPointerManager.createPointer(it) }

    /**
     * Computed once, on first access, from the init method passed to the constructor; a missing or
     * non-class return type gives an empty list.
     */
    override val typeArguments : List<PsiType> by lazy {
        (initMethod?.returnTypeElement?.type as? PsiClassType)?.parameters?.toList() ?: emptyList()
    }

    override val beanClass : PsiClass
        get() = beanClassPointer.element!!

    override val initMethod : PsiMethod?
        get() = initMethodPointer?.element
}
