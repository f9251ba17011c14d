/*
 * Base for property-table items that each stand for one security configuration method call found
 * at `methodPath`. At construction it finds the target method and its last call through the
 * model's security reader and keeps both as smart pointers. Reading the value joins the call's
 * arguments. Writing runs inside a write command and deletes the call for an empty value, creates
 * it when it is missing, or replaces its arguments, then moves to the changed element. The `with*`
 * methods set options after construction, and subclasses change how values become arguments
 * through `wrapValue` and `unwrapArgument`.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.ptable.isInCollapsedParent
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityDocumentationHelper
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.getCompletedOrNull
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import java.util.concurrent.CompletableFuture
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

abstract class BaseSecurityMethodItem(
    model: SecurityInspectorModel,
    protected val myName: String,
    val methodPath: String,
    methodParams: Array<PsiType> = emptyArray(),
    val default: String? = null
) : StringPTableItem<SecurityInspectorModel>(model), SecurityMethodItem {
    var tooltip: String? = null
    /**
     * This is resolved once here. It stays null if the reader finds no method with these parameter
     * types.
     */
    protected var psiMethodPointer: SmartPsiElementPointer<PsiElement>? =
        model.securityReader(methodPath) {
            uMethod(arrayOf(), methodParams)
        }?.sourcePsi?.createSmartPointer()
    final override val psiMethod: PsiMethod?
        get() = slowOrNonBlocking { psiMethodPointer?.element as PsiMethod? }

    /**
     * This is a `var` so that `withMethodCall` can replace it and `setValue_` can clear or set it.
     */
    protected open var methodCallPointer: SmartPsiElementPointer<PsiElement>? =
        model.securityReader(methodPath) {
            lastMethodCall()
        }?.sourcePsi?.createSmartPointer()

    protected open val methodCall: UCallExpression?
        get() = slowOrNonBlocking { methodCallPointer?.element.toUElement(UCallExpression::class.java) }

    /**
     * Built once during construction. `getTooltipText` returns its result only after the future
     * has completed, and null until then.
     */
    private val documentationFuture: CompletableFuture<String?> =
        SecurityDocumentationHelper.createDocumentationTooltipFuture(tooltip, psiMethod)

    override fun addNewValue() {
        // A non-empty placeholder sends `setValue_` down the create-or-update path.
        setValue_("<configure value>")
    }

    fun withTooltip(tooltip: String): BaseSecurityMethodItem {
        this.tooltip = tooltip
        return this
    }

    /**
     * Passed to `writeCollection` when a missing call has to be created.
     */
    var addFirst = false

    fun withAddFirst(): BaseSecurityMethodItem {
        addFirst = true
        return this
    }

    /**
     * Overrides the call found at construction, and a null expression clears it.
     */
    fun withMethodCall(methodCall: UExpression?): BaseSecurityMethodItem {
        this.methodCallPointer = methodCall?.sourcePsi?.createSmartPointer()
        return this
    }

    override fun getName(): String = myName
    override fun getTooltipText(): String? =
        documentationFuture.getCompletedOrNull()

    override val inputPrompt: String? get() = default

    override fun setValue_(value: String?) {
        // An empty value removes the configuring call
        if (value.isNullOrEmpty()) {
            WriteCommandAction.runWriteCommandAction(
                project, "Disable $name", null,
                Runnable {
                    // Resolved inside the command. If there is no call, there is nothing to
                    // delete, but the pointer is still cleared so later reads show empty and the
                    // next write creates the call again.
                    val methodCall = methodCall
                    if (methodCall != null)
                        model.securityWriter(methodPath) { model.navigate(delete(methodCall)) }
                    methodCallPointer = null
                }
            )
        } else {
            WriteCommandAction.runWriteCommandAction(project, "Update $name", null, Runnable {
                // Captured before writing, so the branch below chooses between creating and
                // updating.
                val call = methodCall
                val valuesToWrite = wrapValue(value)
                model.securityWriter(methodPath) {
                    if (call == null) {
                        // The pointer is stored only when creation returns an element, and the
                        // factory is given a predicate that matches method call expressions.
                        val element = writeCollection(
                            emptyArray(),
                            addFirst
                        ) {
                            valuesToWrite
                        }
                        if (element != null) {
                            methodCallPointer =
                                KotlinAsJavaSmartPointerFactory.createPointer(element) { el -> el is PsiMethodCallExpression }
                            model.navigate(element)
                        }
                    } else {
                        // The arguments of the existing call are replaced in place by the wrapped
                        // values.
                        update(call) { valuesToWrite.toTypedArray() }
                        model.navigate(call.sourcePsi)
                    }
                }
            })
        }
    }

    override fun doGetValue(): String {
        // Rows inside a collapsed parent show empty without reading the source.
        if (isInCollapsedParent(this)) return ""

        // Each argument is unwrapped and nulls are dropped, so arguments "a", null and "b" read as
        // "a, b". With no call, the result is "".
        return model.securityReader(methodPath) {
            methodCall?.let { call ->
                value(call).mapNotNull { unwrapArgument(it) }.joinToString(", ")
            }
        } ?: ""
    }

    /**
     * By default the whole string is written as a single argument.
     */
    protected open fun wrapValue(value: String): List<String> = listOf(value)

    protected open fun unwrapArgument(argument: Any?): String? {
        return argument?.toString()
    }
}
