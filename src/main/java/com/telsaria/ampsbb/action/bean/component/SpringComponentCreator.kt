/*
 * Turns a ComponentModel into a generated class through the BeanCreator for the model's language.
 * It picks the Spring stereotype annotation that matches the bean type, and adds Lombok's
 * RequiredArgsConstructor when that class resolves. It then creates the class and applies the
 * model's remaining options to it.
 */
package com.telsaria.ampsbb.action.bean.component

import com.telsaria.ampsbb.service.BeanCreator
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass

object SpringComponentCreator {

    fun createClass(project: Project, model: ComponentModel): PsiClass {
        val beanCreator = BeanCreator.getInstanceOrThrow(project, model.language)
        val componentFqn = when(model.beanType) {
            SpringBeanType.SERVICE -> "org.springframework.stereotype.Service"
            SpringBeanType.COMPONENT -> "org.springframework.stereotype.Component"
            SpringBeanType.CONFIGURATION -> "org.springframework.context.annotation.Configuration"
        }
        val annotations = mutableListOf(componentFqn)
        // Lombok is added only if its annotation class is found in the target directory's resolve
        // scope, so projects without it get no Lombok annotation.
        if (JavaPsiFacade.getInstance(project).findClass(
                "lombok.RequiredArgsConstructor",
                model.targetDirectory.resolveScope
            ) != null
        ) {
            annotations.add("lombok.RequiredArgsConstructor")
        }
        val component = beanCreator.createComponent(
            model.targetDirectory, model.packageName,
            model.className,
            model.interfaceClass, annotations
        )

        // Runs after creation because it works on the created class, and it receives the whole
        // model for the remaining settings.
        beanCreator.addAdvancedOptionsToComponent(component, model)
        return component
    }
}
