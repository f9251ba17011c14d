/*
 * Injects JPQL into string literals inside Blaze-Persistence Mapping annotations on classes
 * annotated with EntityView. The entity class named by EntityView supplies the FROM clause, and
 * the literal is wrapped as a select expression. For a view of an entity named Owner, a literal
 * containing name is parsed as select name from Owner. When any check fails, the method returns
 * null and nothing is injected.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.jpa.ql.JpqlLanguage
import com.intellij.lang.injection.general.Injection
import com.intellij.lang.injection.general.LanguageInjectionContributor
import com.intellij.lang.injection.general.SimpleInjection
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLiteral
import com.intellij.psi.PsiPolyadicExpression
import com.intellij.psi.util.PsiTreeUtil

class JpqlInjector : LanguageInjectionContributor {
    override fun getInjection(context: PsiElement): Injection? {
        // The checks run in order and stop at the first failure, so the containing class and its
        // annotation are only examined once all four pass.
        if (HProjectUtils.isUltimate() && isAvailableInjectionContext(context)
                && HProjectUtils.isBlazePersistenceProject(context.project, context.module())
                && isBlazePersistenceMappingAnnotation(context)
        ) {
            context.getContainingClass()?.let { psiClass ->
                psiClass.getAnnotation("com.blazebit.persistence.view.EntityView")?.let { annotation ->
                    val valueAttr = annotation.findAttributeValue("value")
                    if (valueAttr is PsiClassObjectAccessExpression) {
                        // Only a class literal such as Foo.class is handled; any other expression
                        // is skipped.
                        val psiType = valueAttr.operand.type
                        psiType.toPsiClass()?.let { entityClass ->
                            val entityPsi = EntityPsi.getInstance(entityClass)
                            // Falls back to the class name when the entity's name is null.
                            val entityName = entityPsi.name ?: entityPsi.className
                            return SimpleInjection(
                                /* language = */ JpqlLanguage.JPQL,
                                /* prefix = */ "select ",
                                /* suffix = */ " from $entityName",
                                /* languagePrefixPattern = */ null
                            )
                        }
                    }
                }
            }
        }
        return null
    }

    private fun isAvailableInjectionContext(context: PsiElement): Boolean {
        if (context is PsiLiteral) return true

        if (context !is PsiPolyadicExpression) return false

        // A concatenation such as "a" + b qualifies when at least one direct child is a literal.
        return context.children.any { it is PsiLiteral }
    }

    private fun isBlazePersistenceMappingAnnotation(context: PsiElement): Boolean {
        // The strict search skips the context itself and takes the nearest enclosing annotation,
        // which must have exactly this qualified name.
        return PsiTreeUtil.getParentOfType(context, PsiAnnotation::class.java, true)?.qualifiedName == "com.blazebit.persistence.view.Mapping"
    }
}
