/*
 * Builds the Java form of the listener method that follows the annotation the base class has
 * already added. It writes the access modifier, a void return type, an editable method name and a
 * single parameter of the event's fully qualified type.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampsbb.ui.codegeneration.FieldAccessModifier
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.psi.PsiClass

class JavaNewApplicationEventListenerHandler : NewApplicationEventListenerHandler() {
    override fun fillMethodTemplate(template: Template, modifier: FieldAccessModifier?, methodName: String,
                                    eventClass: PsiClass): Template {
        // A null modifier falls back to private, so null produces "private void ".
        val modifierText = modifier?.modifier ?: FieldAccessModifier.PRIVATE.modifier
        template.addTextSegment("$modifierText void ")
        // The name is a template variable, so the user can edit it once the template starts.
        template.addVariable(VariableNode("methodName", TextExpression(methodName)), true)
        template.addTextSegment("(${eventClass.qualifiedName} event) {\n}\n")
        return template
    }
}
