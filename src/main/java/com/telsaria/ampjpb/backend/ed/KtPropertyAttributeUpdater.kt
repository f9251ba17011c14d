/*
 * Applies attribute edits to Kotlin class properties. The initializer is set from the attribute's
 * rendered form, and read-only is expressed through setter visibility rather than val/var. Both
 * overrides ignore declarations that are not a KtProperty.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtPropertyAttributeUpdater(val project: Project) : KtEntityAttributeUpdater() {
    private val psiFactory = KtPsiFactory(project, false)

    override fun modifyDefaultValue(attribute: EntityAttribute, attrProp: KtCallableDeclaration) {
        if (attrProp !is KtProperty) return
        attrProp.setInitializer(psiFactory.createExpression(attribute.renderInitializer()))
    }

    override fun makeReadonly(attrProp: KtCallableDeclaration, readOnly: Boolean) {
        if (attrProp !is KtProperty) return

        val setter = attrProp.setter

        // Read-only removes private, protected and internal from the property itself, which leaves
        // Kotlin's default public visibility, and restricts the setter instead.
        if(readOnly){
            attrProp.ensureModifierState(KtTokens.PRIVATE_KEYWORD, false)
            attrProp.ensureModifierState(KtTokens.PROTECTED_KEYWORD, false)
            attrProp.ensureModifierState(KtTokens.INTERNAL_KEYWORD, false)
        }

        if (setter == null && readOnly) {
            val newLine = psiFactory.createNewLine(2)
            // Kotlin forbids private setters on open properties, so an open property gets a
            // protected setter and any other property gets a private one.
            val modifier = if (attrProp.hasModifier(KtTokens.OPEN_KEYWORD)) "protected" else "private"
            // the restricted setter is taken from a throwaway property and placed after a new line
            attrProp.addAfter(
                psiFactory
                    .createProperty("val x: String? = null\n$modifier set")
                    .setter!!,
                attrProp.add(newLine)
            )
        } else if (setter != null && !readOnly) {
            // readOnly is false in this branch, so the private modifier is removed from the
            // setter. A setter without a body then adds nothing and is deleted, while one with a
            // body is kept.
            setter.ensureModifierState(KtTokens.PRIVATE_KEYWORD, readOnly)
            if (!setter.hasBody()) {
                setter.delete()
            }
        }
    }
}
