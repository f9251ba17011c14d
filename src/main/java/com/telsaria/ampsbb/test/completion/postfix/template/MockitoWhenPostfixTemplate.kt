/*
 * Builds a postfix template that turns an expression into a Mockito stubbing of a method chosen
 * earlier, using whenever under mockito-kotlin and when under plain Mockito. getTemplateString
 * picks between two shapes by the method's return type. setVariables adds the THEN and RETURN
 * variables only for the shape that contains them.
 */
package com.telsaria.ampsbb.test.completion.postfix.template

import com.telsaria.ampintellij.ui.lookup.ChooseValueExpression
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.EmptyNode
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiElement

class MockitoWhenPostfixTemplate(provider: PostfixTemplateProvider) : MockitoBaseMethodMockPostfixTemplate(
        "when",
        "Mockito.when(expr).thenReturn()",
        provider
) {

    companion object {
        private const val RETURN = "return"
        private const val THEN = "then"

        /**
         * Alternatives offered beside the default thenReturn, which is passed to
         * ChooseValueExpression separately in setVariables. Each item maps a short lookup label to
         * the Mockito method name inserted.
         */
        private val thenItems = listOf(
                ChooseValueExpression.LookupTemplateItem("throw", "thenThrow"),
                ChooseValueExpression.LookupTemplateItem("answer", "thenAnswer"),
                ChooseValueExpression.LookupTemplateItem("real", "thenCallRealMethod")
        )
    }

    override fun getTemplateString(element: PsiElement): String {
        val selectedMethod = element.getUserData(SELECTED_METHOD)
                ?: return ""
        val isJava = element.language == JavaLanguage.INSTANCE
        val isMockitoKotlin = MockitoUtil.isMockitoKotlinUse(element)
        val whenCall = if (isMockitoKotlin) "whenever" else "when"

        // A void or Unit method yields "doNothing().when($expr$).$method$(args)" with no extra
        // variables. Any other method, including one whose returnType is null, yields
        // "org.mockito.Mockito.when($expr$.$method$(args)).$then$($return$)" under plain Mockito.
        return if (selectedMethod.returnType?.isVoidOrUnit() == true) {
            "doNothing().$whenCall(\$expr\$).\$method\$(${getArgsTemplateString(selectedMethod)})"
        } else {
            val fullWhenCall = if (isMockitoKotlin) "org.mockito.kotlin.$whenCall" else "org.mockito.Mockito.$whenCall"
            "$fullWhenCall(\$expr\$.\$method\$(${getArgsTemplateString(selectedMethod)})).$$THEN$($$RETURN$)"
        } + if (isJava) ";" else ""
    }

    override fun setVariables(template: Template, element: PsiElement) {
        // The base variables are added first here, so they come before THEN and RETURN in the
        // variable order.
        super.setVariables(template, element)

        if (element.getUserData(SELECTED_METHOD)?.returnType?.isVoidOrUnit() == false) {
            template.addVariable(THEN, ChooseValueExpression(thenItems, "thenReturn"), true)
            template.addVariable(RETURN, EmptyNode(), true)
        }
    }
}
