/*
 * Marks string expressions as properties-language text in Spring Boot projects when they supply
 * test properties. This covers the properties attribute of @SpringBootTest or @TestPropertySource,
 * and, only when hasUltimateSubscription is false, calls to TestPropertyValues.of. getInjection
 * filters by project type and then converts the PSI element to a UAST expression. Finally it
 * delegates the location test to the companion function, which can also be called without an
 * injection context.
 */
package com.telsaria.ampsbb.properties.injection

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.lang.injection.general.Injection
import com.intellij.lang.injection.general.LanguageInjectionContributor
import com.intellij.lang.injection.general.SimpleInjection
import com.intellij.lang.properties.PropertiesLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.isUastChildOf
import org.jetbrains.uast.toUElementOfExpectedTypes
import org.jetbrains.uast.tryResolve

class PropertiesLanguageInjectionContributor : LanguageInjectionContributor {
    override fun getInjection(context: PsiElement): Injection? {
        if (!HProjectUtils.isSpringBootProject(context.project, context.module())) {
            return null
        }

        // Only string-like hosts or concatenations qualify; any other element yields no injection.
        val expr: UExpression = context.toUElementOfExpectedTypes<UExpression>(UInjectionHost::class.java, UPolyadicExpression::class.java) ?: return null
        if (!isPropertiesLanguageInjectionPlace(expr)) {
            return null
        }

        // Injects the whole host with an empty prefix and suffix and a null id.
        return SimpleInjection(PropertiesLanguage.INSTANCE, "", "", null)
    }

    companion object {
        fun isPropertiesLanguageInjectionPlace(uElement: UElement): Boolean {
            // @SpringBootTest(properties = ...)
            // @TestPropertySource(properties = ...)
            val uAnn = uElement.getParentOfType<UAnnotation>(UAnnotation::class.java, true)
            // Checks only the nearest enclosing annotation, which must be one of the two Spring
            // test annotations.
            if (uAnn != null
                    && uAnn.qualifiedName in arrayOf("org.springframework.boot.test.context.SpringBootTest",
                    "org.springframework.test.context.TestPropertySource")) {
                val queryAttribute = uAnn.findAttributeValue("properties")
                // True only when the element sits under the "properties" attribute value, so
                // strings in other attributes of the same annotation are not injected.
                return uElement.isUastChildOf(queryAttribute, false)
            } else {
                // The TestPropertyValues case is handled here only when this returns false.
                if (HProjectUtils.hasUltimateSubscription()) {
                    // Community only
                    return false
                }
                // TestPropertyValues.of(...)
                val uqRef = uElement.getParentOfType<UQualifiedReferenceExpression>(UQualifiedReferenceExpression::class.java, true)
                // Resolves the nearest enclosing qualified reference; the element counts only if
                // that resolves to a method named "of" declared in TestPropertyValues.
                val resolved = if (uqRef != null) uqRef.tryResolve() else null
                return resolved is PsiMethod && resolved.name == "of" &&
                        resolved.containingClass?.qualifiedName == "org.springframework.boot.test.util.TestPropertyValues"
            }
        }
    }
}
