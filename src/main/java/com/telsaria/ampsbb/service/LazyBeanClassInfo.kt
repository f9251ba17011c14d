/*
 * Describes a bean backed by a class and, optionally, a method that produces it, holding both
 * through smart pointers so they can be re-resolved after the code is edited. Name, kind, type
 * arguments and primary flag are each computed on first access and kept from then on. The bean
 * name comes from an explicit name if one is found, else a default name from the naming service.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

open class LazyBeanClassInfo(
        psiClass: PsiClass,
        initMethod: PsiMethod? = null,
        val computeIsPrimary: () -> Boolean = { false }
) : BeanInfo {

    private val project = psiClass.project
    // The pointer re-resolves the class after edits; beanClass returns null once it can no longer
    // be resolved.
    private val beanClassPointer = SmartPointerManager.createPointer(psiClass)
    private val initMethodPointer = initMethod?.let { SmartPointerManager.createPointer(it) }

    override val beanClass
        get() = beanClassPointer.element

    override val initMethod
        get() = initMethodPointer?.element

    override var isSkipped = false

    // Reads the constructor arguments directly, not the pointers: the method if one was given,
    // else the class.
    private val defaultBeanName by lazy {
        BeanNamingService.getInstance(project).getDefaultBeanName(initMethod ?: psiClass)
    }

    protected open val explicitBeanName: String? by lazy {
        // If neither the method nor the class still resolves, there is no explicit name.
        val methodOrClass = this.initMethod ?: beanClass ?: return@lazy null
        BeanNamingService.getInstance(project).getExplicitBeanName(methodOrClass)
    }

    override val beanName by lazy {
        // Falls back to an empty string when neither name is found.
        explicitBeanName ?: defaultBeanName ?: ""
    }

    override val type by lazy {
        beanClass?.let {
            // The first matching check wins, so a class that is both a configuration and a service
            // is typed CONFIGURATION.
            when {
                BeanSearch.isApplication(it) -> BeanType.APPLICATION
                BeanSearch.isConfiguration(it) -> BeanType.CONFIGURATION
                BeanSearch.isService(it) -> BeanType.SERVICE
                BeanSearch.isController(it) -> BeanType.CONTROLLER
                BeanSearch.isRepository(it) -> BeanType.REPOSITORY
                else -> BeanType.BEAN
            }
        } ?: BeanType.BEAN
    }

    // True for any method-produced bean, even without an explicit name.
    override val namedBean by lazy { initMethod != null || explicitBeanName != null }

    // Computed once at construction, unlike the lazy members; becomes an empty string when the
    // class has no qualified name.
    override val beanFqn = psiClass.qualifiedName ?: ""

    // Uses the generic arguments of the method's declared return type, e.g. a method returning
    // List<String> gives [String]; empty when there is no method or the return type is not a class
    // type.
    override val typeArguments by lazy {
        (this.initMethod?.returnType as? PsiClassType)?.parameters?.toList() ?: emptyList()
    }

    // The supplied function runs at most once, on first read.
    override val isPrimary by lazy {
        computeIsPrimary()
    }

}
