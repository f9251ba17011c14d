/*
 * Offers postfix completion on a Mockito mock: the user picks one of the mocked type's
 * non-constructor methods, and a string template that calls that method is expanded with editable
 * argument matchers. prepareAndExpandForChooseExpression gathers the methods and either runs the
 * template at once or shows a chooser popup. runTemplate adds static imports inside a write
 * action, stores the chosen method on the expression under SELECTED_METHOD and then hands over to
 * the base expansion. setVariables reads that method back and defines the method variable and one
 * argument variable per parameter. Mockito-Kotlin use switches imports and matcher text to the
 * org.mockito.kotlin package.
 */
package com.telsaria.ampsbb.test.completion.postfix.template

import com.telsaria.ampintellij.ui.lookup.ChooseValueExpression
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.commitDocument
import com.telsaria.ampintellij.util.runIfTrue
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.getAllMethodsExceptObject
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.postfix.UastPostfixExpressionSelector
import com.telsaria.ampjpb.util.renderer.MethodLookupRenderer
import com.telsaria.ampsbb.test.help.isMockitoMock
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.telsaria.ampsbb.util.isCharSequence
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.EmptyNode
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.util.RoundedCellRenderer
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.createSmartPointer
import com.intellij.util.application
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.toUElement

/**
 * The selector offers the template only where the selected element is a Mockito mock, and
 * subclasses supply the template text.
 */
abstract class MockitoBaseMethodMockPostfixTemplate(
    name: String,
    example: String,
    provider: PostfixTemplateProvider
) : StringBasedPostfixTemplate(
    name,
    example,
    UastPostfixExpressionSelector { element ->
        element.isMockitoMock()
    }, provider
) {

    // Emits one placeholder per parameter, joined with ", ", for example "$arg0$, $arg1$, $arg2$"
    // for three parameters and an empty string for none; these names match the ARG + index
    // variables that setVariables defines.
    protected fun getArgsTemplateString(selectedMethod: UMethod): String {
        val parametersCount = selectedMethod.uastParameters.size
        return (0 until parametersCount).joinToString { "$$ARG$it$" }
    }

    override fun prepareAndExpandForChooseExpression(expression: PsiElement, editor: Editor) {
        val expToReplace = expression.toUElement(UReferenceExpression::class.java)
        // Returns without doing anything when the element is not a reference expression or its
        // type does not resolve to a class.
        val containingClass = expToReplace?.expressionType?.toPsiClass(expression.project).toUElement(UClass::class.java) ?: return
        // Constructors are dropped, and an empty method list also ends here quietly.
        val methods = containingClass.getAllMethodsExceptObject()?.filter { !it.isConstructor }?.takeIf { it.isNotEmpty() } ?: return
        // With exactly one candidate the popup is skipped.
        if (methods.size == 1) {
            runTemplate(methods.first(), expression, editor)
        } else {
            application.invokeLater {
                // Items are smart pointers, so a choice made after PSI changes can still be
                // resolved.
                JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(methods.map { it.javaPsi.createSmartPointer() })
                    .setRenderer(RoundedCellRenderer(MethodLookupRenderer()))
                    .setFont(EditorUtil.getEditorFont())
                    .withHintUpdateSupply()
                    .setNamerForFiltering { it.element?.name }
                    .setItemChosenCallback {
                        // A pointer whose element no longer resolves gives null, and the choice is
                        // then ignored.
                        val method = it?.element.toUElement(UMethod::class.java) ?: return@setItemChosenCallback
                        runTemplate(method, expression, editor)
                    }.createPopup()
                    .showInBestPositionFor(editor)
            }
        }
    }

    private fun runTemplate(method: UMethod, expression: PsiElement, editor: Editor) {
        // Imports are added only when the expression lies inside a class, but the method is stored
        // and the template expanded either way.
        expression.getContainingClass()?.let { bindClass ->
            val isMockitoKotlin = MockitoUtil.isMockitoKotlinUse(expression)
            write(expression.project) {
                if (!isMockitoKotlin) {
                    // The ArgumentMatchers import is added only for plain Mockito and only if that
                    // class can be found in the project; the document is committed when
                    // importStaticStatement returns true, so later PSI work sees the new import.
                    ClassFinder.findClass(expression.project, "org.mockito.ArgumentMatchers")?.let { argMatchersClass ->
                        TemplateHelper.getInstance(expression)?.importStaticStatement(bindClass, argMatchersClass, "*")
                            ?.runIfTrue { commitDocument(bindClass) }
                    }
                }
                val mockitoImport = if (isMockitoKotlin) "org.mockito.kotlin" else "org.mockito.Mockito"
                TemplateHelper.getInstance(expression)?.importStaticStatement(bindClass, mockitoImport, "*")
                    ?.runIfTrue { commitDocument(bindClass) }
            }
        }
        // setVariables reads the chosen method from its element under this key.
        expression.putUserData(SELECTED_METHOD, method)
        super.prepareAndExpandForChooseExpression(expression, editor)
    }

    override fun setVariables(template: Template, element: PsiElement) {
        // Without a stored method no variables are defined at all.
        val method = element.getUserData(SELECTED_METHOD) ?: return
        // The method name is a fixed value that the user does not step through (false).
        template.addVariable(METHOD, TextExpression(method.name), false)
        // A method without parameters defines only the method variable.
        val parameters = method.uastParameters.takeIf { it.isNotEmpty() } ?: return
        val useKotlinImport = MockitoUtil.isMockitoKotlinUse(element)
        // For Java, a null array (ArgumentMatchers not found) makes the name lookups fall back to
        // "any" and "argThat".
        val argThatMethods = if (useKotlinImport) {
            emptyArray()
        } else {
            ClassFinder.findClass(element.project, "org.mockito.ArgumentMatchers")?.methods
        }
        parameters.forEachIndexed { index, param ->
            val psiType = param.type
            // The Java default is the first ArgumentMatchers method whose name starts with "any"
            // and whose return type matches the parameter's type without generics, else plain
            // any().
            val anyExp = if (useKotlinImport) "org.mockito.kotlin.any()"
                else "org.mockito.ArgumentMatchers.${psiType.getAnyMethodName(argThatMethods)}()"
            // Each argument variable is editable (true), offers the matcher lookup items and
            // starts with the any expression.
            template.addVariable(ARG + index,
                ChooseValueExpression(
                    getArgLookupItems(element, useKotlinImport, param, argThatMethods),
                    anyExp
                ), true
            )
        }
    }

    // runTemplate opens its own write action for the imports.
    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getElementToRemove(expr: PsiElement?): PsiElement? {
        // For Java the parent of the selected expression is removed; in other languages the
        // expression itself is removed.
        return if (expr?.language == JavaLanguage.INSTANCE) expr.parent else expr
    }

    private fun getArgLookupItems(element: PsiElement,
                                  isMockitoImport: Boolean,
                                  param: UParameter,
                                  argThatMethods: Array<PsiMethod>?): List<ChooseValueExpression.LookupTemplateItem<String>> {
        val psiType = param.type
        // Items come in this order: eq, argThat, isNull and isNotNull, plus four string matchers
        // for CharSequence types; items that take an argument pass stopExp so the caret can stop
        // at $stop$.
        return buildList<ChooseValueExpression.LookupTemplateItem<String>> {
            val pack = if (isMockitoImport) "org.mockito.kotlin" else "org.mockito.ArgumentMatchers"
            val argThanExp = if (isMockitoImport) "org.mockito.kotlin.argThat{arg -> \$stop\$}"
                else "org.mockito.ArgumentMatchers.${psiType.getArgThatMethod(argThatMethods)}(arg -> \$stop\$)"
            add(ChooseValueExpression.LookupTemplateItem("eq", "$pack.eq(\$stop\$)", stopExp))
            add(ChooseValueExpression.LookupTemplateItem("argThat", replaceLambda(argThanExp, element), stopExp))
            add(ChooseValueExpression.LookupTemplateItem("isNull", "$pack.isNull()"))
            add(ChooseValueExpression.LookupTemplateItem("isNotNull", "$pack.isNotNull()"))
            if (psiType.isCharSequence()) {
                // The string matchers always come from ArgumentMatchers, even in Mockito-Kotlin
                // mode.
                add(ChooseValueExpression.LookupTemplateItem("contains", "org.mockito.ArgumentMatchers.contains(\$stop\$)", stopExp))
                add(ChooseValueExpression.LookupTemplateItem("startsWith", "org.mockito.ArgumentMatchers.startsWith(\$stop\$)", stopExp))
                add(ChooseValueExpression.LookupTemplateItem("endsWith", "org.mockito.ArgumentMatchers.endsWith(\$stop\$)", stopExp))
                add(ChooseValueExpression.LookupTemplateItem("matches", "org.mockito.ArgumentMatchers.matches(\$stop\$)", stopExp))
            }
        }
    }

    private fun PsiType.getArgThatMethod(argThatMethods: Array<PsiMethod>?): String {
        val typeFqn = fqnWithoutGenerics()
        // Picks the first method whose name ends in "That" and whose return type matches this type
        // without generics; a null array or no match gives "argThat".
        return argThatMethods
            ?.firstOrNull { it.name.endsWith("That") && it.returnType?.fqnWithoutGenerics() == typeFqn }?.name
            ?: "argThat"
    }

    private fun PsiType.getAnyMethodName(argThatMethods: Array<PsiMethod>?): String {
        val typeFqn = fqnWithoutGenerics()
        // Picks the first method whose name starts with "any" and whose return type matches;
        // otherwise it gives "any".
        return argThatMethods
            ?.firstOrNull { it.name.startsWith("any") && it.returnType?.fqnWithoutGenerics() == typeFqn }?.name
            ?: "any"
    }

    private fun replaceLambda(replaceLambda: String, context: PsiElement): String {
        val isJava = context.language == JavaLanguage.INSTANCE
        return if (isJava) {
            replaceLambda
        } else {
            // Every parenthesis becomes a brace, so "argThat(arg -> $stop$)" becomes "argThat{arg
            // -> $stop$}"; the Kotlin argThat text has no parentheses and is left unchanged.
            replaceLambda.replace('(', '{').replace(')', '}')
        }
    }

    companion object {
        /**
         * Carries the chosen method from runTemplate to setVariables.
         */
        val SELECTED_METHOD: Key<UMethod> = Key.create("SELECTED_METHOD")
        const val METHOD = "method"
        const val ARG = "arg"
        // Empty template variable where the caret stops inside a matcher's arguments
        const val STOP = "stop"
        /**
         * Adds an editable, empty STOP variable; lookup items whose text contains $stop$ apply it.
         */
        val stopExp: Template.() -> Unit = {
            addVariable(STOP, EmptyNode(), true)
        }
    }
}
