/*
 * Presents named options as a table item that picks among chained method calls under one security
 * configuration path. Each option pairs a display key with a method-chain suffix: null removes the
 * call, blank means the bare path call, and other text is appended as a further call. Reading
 * probes the model for each non-blank suffix and falls back to the blank option. Writing runs in a
 * write command that deletes the current call, writes the new chain and then re-resolves the
 * tracked call pointer.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityDocumentationHelper
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.getCompletedOrNull
import com.telsaria.ampsbb.model.spring.security.uast.firstUMethod
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import javax.swing.ListCellRenderer
import kotlin.Pair
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElementOfType

class OptionMethodsSecurityMethodItem(
        model: SecurityInspectorModel,
        val myName: String,
        val methodPath: String,
        val options: Array<Pair<String, String?>>,
        val addFirst: Boolean = false,
        val tooltip: String? = null,
        val defaultSelected: String? = null
) : StringPTableItem<SecurityInspectorModel>(model), SecurityMethodItem, OptionsTableItem<String> {

    /**
     * Resolves the no-argument method at methodPath once at construction; if the reader finds
     * nothing, psiMethod stays null.
     */
    private val classPointer: SmartPsiElementPointer<PsiElement>? =
            model.securityReader(methodPath) { uMethod(emptyArray()) }?.let { (it as PsiElement).createSmartPointer() }

    /**
     * Kept mutable because setValue_ clears it on disable and re-resolves it after each update.
     */
    private var methodCallPointer: SmartPsiElementPointer<PsiElement>? = simpleMethodCall(model)?.sourcePsi?.createSmartPointer()

    override val psiMethod: PsiMethod? get() = slowOrNonBlocking { classPointer?.element as PsiMethod? }

    fun getMethodCall(): UCallExpression? = slowOrNonBlocking {
        methodCallPointer?.element?.toUElementOfType<UCallExpression>()
    }

    override fun addNewValue() {
        setValue_(defaultSelected)
    }

    override fun getName() = myName

    /**
     * Started once at construction, so the tooltip reflects psiMethod as resolved then.
     */
    private val documentationFuture = SecurityDocumentationHelper.createDocumentationTooltipFuture(tooltip, psiMethod)

    override fun getTooltipText() = documentationFuture.getCompletedOrNull()

    override val inputPrompt: String? get() = defaultSelected

    override fun getDefaultValue(): String? = defaultSelected

    private fun simpleMethodCall(model: SecurityInspectorModel): UExpression? {
        // Tries a call with no parameters first, then one taking a single Customizer argument.
        return model.securityReader(methodPath) { lastParameterizedMethodCall(emptyArray()) }
                ?: model.securityReader(methodPath) { lastParameterizedMethodCall(emptyArray(), arrayOf("org.springframework.security.config.Customizer".toPsiType(project))) }
    }

    override fun setValue_(key: String?) {
        // Throws if the key matches no option; addNewValue sends the default option's key.
        val value = options.first { it.first == key }.second
        if (value == null) {
            WriteCommandAction.runWriteCommandAction(project, "Disable ${getName()}", null, {
                getMethodCall()?.let { methodCall ->
                    model.securityWriter(methodPath) {
                        model.navigate(delete(methodCall))
                    }
                }
                methodCallPointer = null
            })
        } else {
            WriteCommandAction.runWriteCommandAction(project, "Update ${getName()}", null, {
                // For example, path http.csrf with suffix disable writes http.csrf.disable, while
                // a blank suffix writes http.csrf alone.
                val methodChain = if (value.isBlank()) methodPath else "$methodPath.$value"
                model.securityWriter(methodChain) {
                    // The deleted call's result becomes the anchor for the new write; with no
                    // current call the anchor is null.
                    val replace = getMethodCall()?.let { delete(it) }
                    write(emptyArray(), addFirst, anchor = replace)
                            ?.let { model.navigate(it) }
                }
                // Re-resolved because the previous pointer targeted the deleted call.
                methodCallPointer = simpleMethodCall(model)?.sourcePsi?.createSmartPointer()
            })
        }
    }

    /**
     * Options are checked in array order, so the first existing suffix call wins; the result is
     * empty text when nothing matches and there is no blank option.
     */
    override fun doGetValue(): String = slowOrNonBlocking {
        // Get value by method call, if customize method value is exists.
        options.filter { !it.second.isNullOrBlank() }.find { model.securityReader("$methodPath.${it.second}") { lastMethodCall() } != null }?.first
                // Otherwise fall back to the option with an empty method chain.
                ?: options.find { it.second == "" }?.first ?: ""
    }

    /**
     * LinkedHashSet keeps option order and drops duplicate keys.
     */
    override fun getOptions() = LinkedHashSet(options.map { it.first })

    override fun getRenderer(): ListCellRenderer<*> = DocumentedMethodListRenderer(
            project,
            options.map {
                // Pairs each key with the method used for its documentation: none for a removing
                // option, the base method for a blank suffix, else the named method on the base
                // method's return type.
                Pair(it.first, when {
                    it.second == null -> null
                    it.second!!.isBlank() -> psiMethod
                    else -> (psiMethod?.returnType.toPsiClass()?.toUElementOfType<UClass>())?.let { uClass ->
                        uClass.firstUMethod(it.second!!)
                    }
                })
            },
            true
    )
}
