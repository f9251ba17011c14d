/*
 * Finds the entity member behind an expression, with extra handling for Kotlin constructor
 * parameters. When the expression is outside any field but inside a Kotlin parameter, the
 * parameter's backing field is returned. In every other case, including a parameter without a
 * backing field, the base parser decides.
 */
package com.telsaria.ampjpb.backend.ed

import com.intellij.psi.PsiMember
import org.jetbrains.kotlin.asJava.getAccessorLightMethods
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.getParentOfType

class KtEntityAttributeParser : EntityAttributeParser() {
    override fun getEntityField(uExpression: UExpression): PsiMember? {
        // A constructor parameter declared as a property resolves to its backing field
        if (getParentOfType<UField>(uExpression, UField::class.java, true) == null) {
            val parent = (getParentOfType<UParameter>(uExpression, UParameter::class.java, true))?.sourcePsi
            if (parent is KtParameter) {
                val getAndSetter = parent.getAccessorLightMethods()
                getAndSetter?.backingField?.let {
                    return it
                }
            }
        }
        return super.getEntityField(uExpression);
    }
}
