/*
 * Limits Java declaration-context live templates to Spring configuration classes. The inherited
 * declaration check runs first. Then the nearest enclosing class, or the element itself if it is a
 * class, must satisfy isSpringConfiguration. While the project is in dumb mode, the result is
 * false.
 */
package com.telsaria.ampsbb.livetemplate

import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.codeInsight.template.JavaCodeContextType
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

class SpringConfigurationBeanContextJava : JavaCodeContextType.Declaration() {

    override fun getPresentableName() = PRESENTABLE_NAME

    override fun isInContext(element: PsiElement): Boolean {
        return super.isInContext(element) && isInSpringConfigurationClass(element)
    }

    private fun isInSpringConfigurationClass(element: PsiElement): Boolean {
        return !DumbService.isDumb(element.project)
                && PsiTreeUtil.getParentOfType(element, PsiClass::class.java, false)?.isSpringConfiguration() ?: false
    }

    companion object {
        const val PRESENTABLE_NAME = "Spring configuration bean declaration"
    }
}
