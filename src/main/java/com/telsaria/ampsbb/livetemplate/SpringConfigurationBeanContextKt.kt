/*
 * Limits Kotlin class-body live templates to Spring configuration classes. The inherited class
 * check must pass first, then findFirstParentClass must yield a class that isSpringConfiguration
 * accepts.
 */
package com.telsaria.ampsbb.livetemplate

import com.telsaria.ampjpb.util.findFirstParentClass
import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.liveTemplates.KotlinTemplateContextType

class SpringConfigurationBeanContextKt : KotlinTemplateContextType.Class() {
    override fun getPresentableName() = "Spring configuration bean declaration"

    override fun isInContext(element: PsiElement): Boolean {
        return super.isInContext(element) && isInSpringConfiguration(element)
    }

    /**
     * When no enclosing class is found, the null result becomes false through the elvis operator.
     */
    private fun isInSpringConfiguration(element: PsiElement) = element.findFirstParentClass()?.isSpringConfiguration()
            ?: false
}
