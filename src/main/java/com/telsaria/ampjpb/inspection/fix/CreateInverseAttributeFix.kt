/*
 * Quick fix that creates the missing inverse side of an entity attribute. It parses the attribute
 * behind the flagged expression and evaluates that expression to a string. Both go, together with
 * the attribute's entity, to the inverse-attribute creator.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.EntityAttributeParser
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.toUElement

internal class CreateInverseAttributeFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return MainResourceBundle.message("fixes.createMissingAttribute")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val element = descriptor.psiElement
        // Precondition: the flagged element must convert to a UAST expression, otherwise this cast
        // throws.
        val expression = element.toUElement() as UExpression
        // The fix stops when no parser exists for the element or no attribute matches the
        // expression.
        val psiElement = EntityAttributeParser.getInstance(element)?.getEntityAttribute(expression) ?: return
        EntityUtil.createInverseAttribute(
            psiElement,
            psiElement.entity,
            true,
            expression.evaluateString(),
            null
        )
    }

    override fun startInWriteAction(): Boolean {
        return false
    }
}
