/*
 * Maps a UAST expression to the Java field or method that encloses it and wraps that member as an
 * entity attribute. Language-specific subclasses are obtained through the HLanguageService
 * provider in the companion.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType

open class EntityAttributeParser: HLanguageService {

    open fun getEntityAttribute(uExpression: UExpression): EntityAttributePsi? {
        val field = getEntityField(uExpression) ?: return null
        return EntityAttributePsi.getInstance(field)
    }

    open fun getEntityField(uExpression: UExpression): PsiMember? {
        // The strict flag skips the expression itself, and fields are checked before methods, so
        // an expression inside a field initializer maps to that field.
        var parent: PsiElement? = uExpression.getParentOfType<UField>(true)?.javaPsi
        if (parent == null) {
            parent = uExpression.getParentOfType<UMethod>(true)?.javaPsi
        }
        // A javaPsi that is not a PsiMember gives null, and getEntityAttribute then returns null
        // as well.
        return parent as? PsiMember
    }

    companion object : HLanguageService.Provider<EntityAttributeParser>(EntityAttributeParser::class.java)
}
