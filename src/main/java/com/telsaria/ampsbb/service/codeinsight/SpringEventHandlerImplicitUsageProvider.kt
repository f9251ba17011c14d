/*
 * Treats methods annotated with EventListener or TransactionalEventListener as implicitly used,
 * but only inside a class whose own annotations include one of the bean annotations that
 * BeanService collects for that class's module.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType

class SpringEventHandlerImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }
    override fun getAnnotationFqnList(): List<String> {
        return listOf(
            "org.springframework.context.event.EventListener",
            "org.springframework.transaction.event.TransactionalEventListener"
        )
    }

    override fun isAcceptableElement(uElement: UAnnotated): Boolean {
        // A method outside any class is rejected here, before the BeanService lookup.
        val clazz = uElement.getParentOfType<UClass>() ?: return false
        val beanAnnotations = BeanService.getInstance(clazz.javaPsi.project)
            .collectBeanAnnotations(clazz.module()).map { it.qualifiedName }
        // Both conditions must hold, and class annotations are compared with the collected bean
        // annotations by qualified name.
        return super.isAcceptableElement(uElement) && clazz.uAnnotations.any{ beanAnnotations.contains(it.qualifiedName)}
    }
}
