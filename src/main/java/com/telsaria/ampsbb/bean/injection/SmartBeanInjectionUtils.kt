package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.PsiTypesUtil

object SmartBeanInjectionUtils {

    /**
     * Get BeanInjector for class:
     * - if has an autowired constructor and all its params are injectable beans -> via constructor injector
     * - if has some @Autowired fields -> via field injector
     * - otherwise return default User settings injector
     */
    fun getBeanInjectorForClass(project: Project, targetClass: PsiClass): BeanInjector {
        // Constructor injection is chosen only when the autowired constructor exists and has at
        // least one parameter, each resolving to an injectable bean class.
        return if (getAutowiredConstructor(targetClass)?.let { isAllParamsAreBeans(it) } == true) {
            // Assumes an injector named "via constructor" is always registered; the non-null
            // assertion throws otherwise.
            BeanInjector.getByName("via constructor", project)!!
        } else if (hasAutowiredFields(targetClass)) {
            BeanInjector.getByName("via field", project)!!
        } else {
            BeanInjector.getDefault(project)
        }
    }

    private fun hasAutowiredFields(psiClass: PsiClass): Boolean {
        return psiClass.fields.any {
            it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
        }
    }

    private fun getAutowiredConstructor(psiClass: PsiClass): PsiMethod? {
        val constructors = psiClass.constructors

        // no explicit constructors
        if (constructors.isEmpty())
            // With no explicit constructor, only the field check or the default injector can
            // apply.
            return null

        // a single constructor is used for injection without annotation
        if (constructors.size == 1)
            return constructors.first()

        // several constructors: take the one annotated as @Autowired
        for (constructor in constructors) {
            if (constructor.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")) {
                return constructor
            }
        }

        // Several constructors and none of them annotated: no constructor counts as autowired.
        return null
    }

    private fun isAllParamsAreBeans(method: PsiMethod): Boolean {
        val parameters = method.parameterList.parameters
        // A no-argument constructor injects nothing, so it does not select constructor injection.
        if (parameters.isEmpty())
            return false

        return parameters.asSequence().map { it.type }.all {
            // Primitive, array or unresolved parameter types yield null here and make the whole
            // check false.
            val psiClass = (it as? PsiClassReferenceType)?.let { PsiTypesUtil.getPsiClass(it) }
            psiClass != null && InjectionUtils.isInjectableBeanClass(psiClass)
        }
    }
}
