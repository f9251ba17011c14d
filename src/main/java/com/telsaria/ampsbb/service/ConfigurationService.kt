/*
 * Lists the @Bean factory methods of a configuration class, computed under a read action and
 * cached on the class.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.cachedValue
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod

@Service(Service.Level.PROJECT)
class ConfigurationService {

    fun collectBeans(configuration: PsiClass): List<PsiMethod> = runReadAction {
        configuration.cachedValue() {
            // allMethods includes inherited methods, so beans declared in superclasses count too.
            // Methods returning void, primitives or arrays fail the PsiClassType check and are
            // left out.
            configuration.allMethods.filter { method ->
                method.hasAnnotation("org.springframework.context.annotation.Bean")
                        && method.returnType is PsiClassType
            }
        }
    }

    companion object {
        fun getInstance(project: Project): ConfigurationService = project.service()
    }
}
