/*
 * Builds a postfix template that wraps the expression in a Mockito verify call on a method chosen
 * earlier, using mockito-kotlin names when MockitoUtil.isMockitoKotlinUse holds for the element
 * and org.mockito.Mockito otherwise. getTemplateString reads the chosen method from the element's
 * SELECTED_METHOD user data. setVariables supplies the matching VERIFY_ARG chooser of verification
 * modes before the base class adds its own variables.
 */
package com.telsaria.ampsbb.test.completion.postfix.template

import com.telsaria.ampintellij.ui.lookup.ChooseValueExpression
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiElement

class MockitoVerifyPostfixTemplate(provider: PostfixTemplateProvider) : MockitoBaseMethodMockPostfixTemplate(
        "verify",
        "Mockito.verify(expr).method()",
        provider
) {
    override fun getTemplateString(element: PsiElement): String {
        // With no method stored under SELECTED_METHOD, the template text is empty.
        val selectedMethod = element.getUserData(SELECTED_METHOD)
                ?: return ""

        val verifyCall = if (MockitoUtil.isMockitoKotlinUse(element))
            "org.mockito.kotlin.verify"
        else
            "org.mockito.Mockito.verify"

        // The "$$VERIFY_ARG$" sequence yields the literal "$VERIFY_ARG$" placeholder right after
        // $expr$, inside verify's parentheses. For Java with plain Mockito this gives
        // "org.mockito.Mockito.verify($expr$$VERIFY_ARG$).$method$(args);". Only Java gets the
        // trailing semicolon.
        return "$verifyCall(\$expr\$$$VERIFY_ARG$).\$method\$(${getArgsTemplateString(selectedMethod)})" +
                if (element.language == JavaLanguage.INSTANCE) ";" else ""
    }

    override fun setVariables(template: Template, element: PsiElement) {
        val pack = if (MockitoUtil.isMockitoKotlinUse(element)) "org.mockito.kotlin" else "org.mockito.Mockito"
        // Each item's text starts with a comma because it is spliced in after the mock expression
        // as verify's second argument. The times, atLeast and atMost items also carry a $stop$
        // slot driven by stopExp.
        val verifyArgItems = listOf(
                ChooseValueExpression.LookupTemplateItem("times", ", $pack.times(\$stop\$)", stopExp),
                ChooseValueExpression.LookupTemplateItem("atLeast", ", $pack.atLeast(\$stop\$)", stopExp),
                ChooseValueExpression.LookupTemplateItem("atMost", ", $pack.atMost(\$stop\$)", stopExp),
                ChooseValueExpression.LookupTemplateItem("never", ", $pack.never()"),
                ChooseValueExpression.LookupTemplateItem("atLeastOnce", ", $pack.atLeastOnce()")
        )

        // Registered before super.setVariables, so VERIFY_ARG comes ahead of the base class's
        // variables in the template's variable order.
        template.addVariable(VERIFY_ARG, ChooseValueExpression(verifyArgItems), true)
        super.setVariables(template, element)
    }

    companion object {
        private const val VERIFY_ARG = "VERIFY_ARG"
    }
}
