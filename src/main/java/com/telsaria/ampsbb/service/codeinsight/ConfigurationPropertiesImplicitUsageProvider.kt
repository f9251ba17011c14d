/*
 * Treats simple property accessors as used when they are public, non-static, non-abstract methods
 * in source, inside a class annotated with ConfigurationProperties. Only methods pass the base
 * class filter, and the annotation list is empty because isImplicitlyUsed is replaced outright.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampsbb.properties.configuration.ConfigurationPropertiesBindingUtils
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.util.PropertyUtilBase
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class ConfigurationPropertiesImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {
    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }

    override fun getAnnotationFqnList(): Collection<String> {
        return emptyList()
    }

    override fun isImplicitlyUsed(uElement: UAnnotated): Boolean {
        val psiJavaMethod = uElement.javaPsi as? PsiMethod ?: return false

        // isPhysical excludes methods that exist without source text in a file.
        if (!psiJavaMethod.isPhysical
                || !psiJavaMethod.hasModifierProperty(PsiModifier.PUBLIC)
                || psiJavaMethod.hasModifierProperty(PsiModifier.STATIC)
                || psiJavaMethod.hasModifierProperty(PsiModifier.ABSTRACT)
        ) {
            return false
        }

        // For a nested static class, the annotation is looked up on its top-level parent rather
        // than on the nested class itself.
        val uClass = findUClass(uElement)
        if (uClass == null
                || uClass.findAnnotation("org.springframework.boot.context.properties.ConfigurationProperties") == null
        ) {
            return false
        }

        // Accepts only getters and setters whose bodies just return or assign a field.
        return PropertyUtilBase.isSimplePropertyAccessor(psiJavaMethod)
    }

    private fun findUClass(uElement: UAnnotated): UClass? {
        val topLevelClass = uElement.getContainingUClass() ?: return null
        // The helper functions are extensions declared in ConfigurationPropertiesBindingUtils,
        // brought into scope by with.
        if (with(ConfigurationPropertiesBindingUtils) { topLevelClass.isInnerStaticClass() }) {
            return with(ConfigurationPropertiesBindingUtils) { topLevelClass.getTopLevelParentClass() }
        }
        return topLevelClass
    }
}
