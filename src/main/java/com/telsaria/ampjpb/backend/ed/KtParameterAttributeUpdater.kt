/*
 * Applies attribute edits to Kotlin constructor parameters by replacing the default value with the
 * attribute's rendered initializer and switching between val and var. Both overrides return at
 * once for any declaration that is not a KtParameter.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.idea.refactoring.changeSignature.KotlinValVar
import org.jetbrains.kotlin.idea.refactoring.changeSignature.setValOrVar
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtParameterAttributeUpdater(val project: Project) : KtEntityAttributeUpdater() {
    private val psiFactory = KtPsiFactory(project, false)

    override fun modifyDefaultValue(attribute: EntityAttribute, attrProp: KtCallableDeclaration) {
        if (attrProp !is KtParameter) return
        // A parameter with no default value is left unchanged, because the safe call skips the
        // replace; only an existing default is swapped.
        attrProp.defaultValue?.replace(psiFactory.createExpression(attribute.renderInitializer()))
    }

    override fun makeReadonly(attrProp: KtCallableDeclaration, readOnly: Boolean) {
        if (attrProp !is KtParameter) return
        attrProp.setValOrVar(if (readOnly) KotlinValVar.Val else KotlinValVar.Var)
    }
}
