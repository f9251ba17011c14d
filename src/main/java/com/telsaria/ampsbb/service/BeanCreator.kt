/*
 * Declares a service for generating bean classes, interfaces and init methods as PSI, plus one
 * default method that applies options from a ComponentModel to a created class.
 * addAdvancedOptionsToComponent first gets a BeanWriter for the class and reads its current name
 * through BeanParser. It then performs all edits inside a single write command, calling the writer
 * only for options that differ from their defaults.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.action.bean.component.ComponentModel
import com.telsaria.ampsbb.action.bean.component.ScopeType
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiMethod

interface BeanCreator: HLanguageService {
    companion object : HLanguageService.Provider<BeanCreator>(BeanCreator::class.java)

    fun createComponent(
            directory: PsiDirectory,
            packageName: String,
            className: String,
            beanClassFqn: String,
            annotations: List<String>
    ): PsiClass

    fun createComponent(
            directory: PsiDirectory,
            packageName: String,
            className: String,
            beanPsiClass: PsiClass?,
            annotations: List<String>
    ): PsiClass

    fun createInterface(
            directory: PsiDirectory,
            name: String
    ): PsiClass?

    fun addAdvancedOptionsToComponent(
            psiClass: PsiClass,
            model: ComponentModel
    ) {
        val project = psiClass.project
        // With no BeanWriter for this class the method returns before any write command starts, so
        // nothing is changed.
        val beanWriter = BeanWriter.getInstance(psiClass) ?: return
        val beanParser = BeanParser.getInstance(project)
        // The name is read before the write command and compared inside it, so setBeanName runs
        // only when the model's name differs from the parsed one.
        val beanName = beanParser.getBeanName(psiClass)
        WriteCommandAction.runWriteCommandAction(project) {
            if (beanName != model.beanName) {
                beanWriter.setBeanName(psiClass, model.beanName)
            }
            // SINGLETON is treated as the default, so only other scopes are written, using their
            // text value.
            if (model.scope != ScopeType.SINGLETON) {
                beanWriter.setScope(psiClass, model.scope.text)
            }
            if (model.profiles.isNotEmpty()) {
                beanWriter.setBeanProfiles(psiClass, model.profiles)
            }
            if (model.dependsBeans.isNotEmpty()) {
                // Depends-on beans whose name cannot be resolved are dropped, so three selected
                // beans with one unnamed give a list of two names.
                val names = model.dependsBeans.mapNotNull { beanParser.getBeanName(it) }
                beanWriter.setDependsOn(psiClass, names)
            }
            if (model.isTransactional) {
                // The model carries only a flag, so a default-constructed Transactional is written
                // with no attributes.
                beanWriter.setTransactional(psiClass, Transactional())
            }
        }
    }

    fun createComponentInitMethod(
            parentPsiClass: PsiClass,
            methodName: String,
            fqn: Fqn,
            methodBody: String?,
            vararg annotationFqn: String
    ): PsiMethod
}
