package com.telsaria.ampsbb.bean

import com.telsaria.ampsbb.palette.bean.event.NewApplicationEventListenerHandler
import com.telsaria.ampsbb.ui.codegeneration.FieldAccessModifier
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.psi.PsiClass

/**
 * Kotlin variant of the event-listener generator: it fills a live template with a method that
 * takes the chosen event class as its only parameter. The visibility keyword is adapted to Kotlin
 * defaults, and the method name is left editable in the template.
 */
class KotlinApplicationEventListenerHandler : NewApplicationEventListenerHandler() {

    override fun fillMethodTemplate(
        template: Template,
        modifier: FieldAccessModifier?,
        methodName: String,
        eventClass: PsiClass
    ): Template {
        // Kotlin members are public by default, so PUBLIC emits no keyword. Null, or a modifier
        // whose text is null, falls back to private's text.
        val modifierText =
            when (modifier) {
                FieldAccessModifier.PUBLIC -> ""
                null -> FieldAccessModifier.PRIVATE.modifier
                else -> modifier.modifier ?: FieldAccessModifier.PRIVATE.modifier
            }

        with(template) {
            addTextSegment("""$modifierText fun """)
            // Makes the name an editable variable prefilled with methodName; true makes the
            // template always stop there.
            addVariable(VariableNode("methodName", TextExpression(methodName)), true)
            // The event type is written fully qualified, and the method body is left empty.
            addTextSegment("""(event: ${eventClass.qualifiedName}) {
}
""")
        }
        return template
    }
}
