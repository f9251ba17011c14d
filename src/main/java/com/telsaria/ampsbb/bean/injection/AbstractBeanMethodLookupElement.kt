/*
 * Completion item that, when picked inside a Spring component or Spring test class, makes a bean
 * of the needed type reachable and rewrites the typed qualified reference into a call that a
 * subclass builds. handleInsert finds the qualified reference where the inserted text starts and
 * checks the class that encloses it. It gets the bean type from completeBeanType and reuses a
 * variable of that type already in scope, or else injects a new one through BeanInjector. It then
 * replaces the reference and moves the caret. Subclasses supply the bean type, the expression
 * builder, the caret offset and the texts shown in the popup.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.getContainingStaticClass
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement
import java.util.Locale

abstract class AbstractBeanMethodLookupElement(val psiMethod: PsiMethod) : LookupElement() {
    /**
     * Returning null stops the insertion after the lookup string is typed, and nothing is injected
     * or rewritten.
     */
    protected abstract fun completeBeanType(): PsiClassType?

    open val tailText: String = ""

    abstract val typeText: String

    /**
     * beanVarName is either an existing variable of the bean type or the name of the field
     * injected just before this call.
     */
    abstract fun createNewExpressionBuilder(beanVarName: String, uExpression: UQualifiedReferenceExpression): ExpressionBuilder
    /**
     * The result is passed directly to the editor caret model, so it must be an offset in the
     * document.
     */
    abstract fun getCaretPositionAfterInsertion(insertedElement: PsiElement): Int

    /**
     * When true, the whole insertion runs at once on the current call, with no write command of
     * its own. When false, it is deferred with invokeLater and the edit is wrapped in a write
     * command.
     */
    open val isCompleteBeanInWriteThread = true

    override fun getLookupString() = psiMethod.name

    override fun handleInsert(context: InsertionContext) {
        val invokeLaterRunnable = Runnable {
            // The inserted lookup text begins at startOffset, so the element there belongs to the
            // qualified reference that gets rewritten.
            val element = context.file.findElementAt(context.startOffset)?.toUElement() ?: return@Runnable
            val parentReferenceElement = UastUtils.getParentOfType(element, UQualifiedReferenceExpression::class.java, true)
                    ?: return@Runnable

            val dummyReferencePsiElement = parentReferenceElement.sourcePsi ?: return@Runnable

            val stub = dummyReferencePsiElement.getContainingStaticClass() ?: return@Runnable

            // Any other kind of enclosing class leaves the typed text unchanged.
            val springcomp = stub.takeIf { InjectionUtils.isSpringComponent(it) || InjectionUtils.isSpringTestClass(it) } ?: return@Runnable

            val toInjectBeanType = completeBeanType() ?: return@Runnable

            val writeCommandRunnable = Runnable {
                val beanVar = dummyReferencePsiElement.findVariableOfType(toInjectBeanType)
                val beanVarName = beanVar?.name ?: run {
                    val className = toInjectBeanType.className
                    // The new field name is the simple class name with its first letter lowercased
                    // in the default locale, e.g. "OwnerRepository" becomes "ownerRepository". An
                    // empty name stays empty.
                    val beanVarName = if (className.isNotEmpty()) className[0].lowercase(Locale.getDefault()) + className.substring(1) else className
                    // The injector is picked per target class and caret element, so the caret
                    // element steers a Bean-method target.
                    BeanInjector.getInstance(springcomp.project, springcomp, dummyReferencePsiElement)
                            .injectBean(springcomp, toInjectBeanType, beanVarName)
                    beanVarName
                }
                val expressionBuilder = createNewExpressionBuilder(beanVarName, parentReferenceElement)
                // replace returns the element now in the tree, and that element, not the dummy, is
                // used for shortening and caret placement.
                val newElement = dummyReferencePsiElement.replace(
                        expressionBuilder.buildPsiElement(context.project, dummyReferencePsiElement))

                TemplateHelper.getInstance(newElement)?.shortenReferences(newElement)
                context.editor.caretModel.moveToOffset(getCaretPositionAfterInsertion(newElement))
            }

            if (isCompleteBeanInWriteThread) writeCommandRunnable.run()
            else WriteCommandAction.runWriteCommandAction(context.project, writeCommandRunnable)
        }

        if (isCompleteBeanInWriteThread) invokeLaterRunnable.run()
        else ApplicationManager.getApplication().invokeLater(invokeLaterRunnable)
    }

    /**
     * The first available variable whose type equals the bean type wins, so a variable of a
     * subtype is not matched.
     */
    private fun PsiElement.findVariableOfType(type: PsiClassType): PsiVariable? {
        return TemplateHelper.getInstance(this)?.findAllAvailableVariables(this)?.firstOrNull { it.type == type }
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)

        // The base renderElement has already set itemText from the lookup string, the method name,
        // which selects the icon.
        presentation.icon = JpaIcons.SpringData.getByMethodName(presentation.itemText!!)

        presentation.setTailText(tailText, true)

        presentation.typeText = typeText
    }
}
