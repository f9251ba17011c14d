/*
 * Shows one security configuration call as a checkbox that is true while a call at methodPath
 * exists. Pointers to the configuring method and to its last call are captured at construction.
 * Reading the value resolves the call pointer. Setting it inserts or deletes the call in a write
 * command, then moves the pointer so the next read sees the change.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.model.spring.getCompletedOrNull
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import java.util.concurrent.CompletableFuture
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

/**
 * Simple boolean security item: the value is true when the method call is present.
 *
 * @param default value shown as the input prompt.
 */
class SimpleSecurityMethodItem(
    model: SecurityInspectorModel,
    val myName: String,
    val methodPath: String,
    val default: Boolean? = null
) : BooleanPTableItem<SecurityInspectorModel>(model), SecurityMethodItem {

    /**
     * Must stay declared before documentationFuture, whose initializer reads psiMethod through
     * this pointer; placed later, it would still be null there.
     */
    private val methodPointer: SmartPsiElementPointer<PsiElement>? =
        model.securityReader(methodPath) { uMethod(emptyArray())?.sourcePsi }?.createSmartPointer()

    private var methodCallPointer: SmartPsiElementPointer<PsiElement>?  =
        simpleMethodCall(model)?.sourcePsi?.createSmartPointer()

    var addFirst = false
    /**
     * Returns this for chaining; the flag is passed to write as its second argument when the call
     * is inserted.
     */
    fun addFirst(): SimpleSecurityMethodItem {
        addFirst = true
        return this
    }

    private val documentationFuture: CompletableFuture<String?> = DocumentationGenerator.generateDocAsync(psiMethod)

    override val psiMethod: PsiMethod?
        get() = slowOrNonBlocking {
            methodPointer?.element as PsiMethod?
        }

    private fun simpleMethodCall(model: SecurityInspectorModel): UExpression? {
        return model.securityReader(methodPath) { lastMethodCall() }
    }

    fun getMethodCall(): UExpression? {
        return slowOrNonBlocking {
            methodCallPointer?.element.toUElement(UExpression::class.java)
        }
    }

    override fun addNewValue() {}

    override fun getName(): String = myName

    override fun getTooltipText(): String? = documentationFuture.getCompletedOrNull()

    override fun setValue_(value: Boolean?) {
        // Inserts only when no call exists yet, so enabling twice adds no second call; a null
        // value takes the delete branch.
        if (value == true && !doGetValue()) {
            WriteCommandAction.runWriteCommandAction(project, "Enable ${getName()}", null, Runnable {
                model.securityWriter(methodPath) {
                    val methodCall = write(arrayOf(), addFirst)

                    if (methodCall != null) {
                        // Repointing at the new call makes doGetValue return true without
                        // rereading the source; the predicate accepts only a
                        // PsiMethodCallExpression.
                        methodCallPointer = KotlinAsJavaSmartPointerFactory.createPointer(methodCall) {
                            it is PsiMethodCallExpression
                        }

                        model.navigate(methodCall)
                    }
                }
            })
        } else if (value != true) {
            WriteCommandAction.runWriteCommandAction(project, "Disable ${getName()}", null, Runnable {
                val methodCall = getMethodCall()

                if (methodCall != null) {
                    model.securityWriter(methodPath) {
                        val cur = delete(methodCall)

                        model.navigate(cur)
                    }
                }

                // Cleared even when no call was found, so the item reads false afterward.
                methodCallPointer = null
            })
        }
    }

    override val inputPrompt: String? get() = default?.toString()

    /**
     * A pointer whose call was removed or invalidated resolves to null, which gives false.
     */
    override fun doGetValue(): Boolean {
        return getMethodCall() != null
    }
}
