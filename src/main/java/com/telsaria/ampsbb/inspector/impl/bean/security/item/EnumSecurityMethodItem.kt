package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.ptable.isInCollapsedParent
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiEnumConstant
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UCallExpression
import javax.swing.ListCellRenderer
import com.telsaria.ampintellij.util.resolveMethod
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

/**
 * Table item for a security method whose single parameter is an enum. Options come from the
 * resolved parameter class rather than a fixed type array.
 */
internal open class EnumSecurityMethodItem(model: SecurityInspectorModel,
                                                      myName: String,
                                                      methodPath: String,
                                                      defaultValue: String? = null) : BaseSecurityMethodItem(
        model, myName, methodPath, emptyArray(), defaultValue),
        OptionsTableItem<String> {
    private val paramPointer: SmartPsiElementPointer<PsiElement>?

    init {
        // The pointer must be set before psiMethod is read below, since the parameter class is
        // resolved from it.
        psiMethodPointer = defaultPsiMethod(model, methodPath)?.let {
            KotlinAsJavaSmartPointerFactory.createPointer(it) { it is PsiMethod }
        }
        withMethodCall(defaultMethodCall(model, methodPath))

        // Stays null when the method has no parameters or the first parameter is not a resolvable
        // class.
        val pc = resolvedPsiParameter(psiMethod)
        paramPointer = pc?.let { KotlinAsJavaSmartPointerFactory.createPointer(it) { it is PsiClass } }
    }

    // Class of the method's first parameter, if it is a class reference
    private fun resolvedPsiParameter(psiMethod: PsiMethod?): PsiClass? {
        // first() throws on an empty parameter list; defaultPsiMethod only yields one-parameter
        // methods.
        val type = psiMethod?.parameters?.first()?.type
        return (type as? PsiClassReferenceType)?.resolve()
    }

    val psiParam: PsiClass?
        get() = paramPointer?.element as PsiClass?

    val options: List<PsiEnumConstant>? by lazy {
        resolveDatatype()
    }

    override fun wrapValue(value: String): List<String> {
        // Writes the qualified constant, e.g. "Mode" and "ON" give "pkg.Mode.ON". Requires the
        // parameter class to have resolved.
        return listOf(psiParam!!.qualifiedName + "." + value)
    }

    override fun doGetValue(): String {
        // Collapsed rows show empty text instead of reading the source.
        if (this.isInCollapsedParent()) return ""
        return model.securityReader(methodPath) {
            (lastMethodCall() as? UCallExpression)?.let { mc -> unwrapArgument(enumConstant(mc)) }
        } ?: ""
    }

    override fun getOptions(): LinkedHashSet<String> {
        // A non-enum or unresolved parameter yields no options at all, not even the empty entry.
        val constants = options ?: return LinkedHashSet()
        return LinkedHashSet(listOf("") + constants.map { it.name })
    }

    override fun getRenderer(): ListCellRenderer<out Any?> = DocumentedEnumListRenderer(project, options, false)

    override fun getDefaultValue(): String? = default

    /**
     * Non-enum classes give null; only enum constant fields count, so other fields are skipped.
     */
    private fun resolveDatatype(): List<PsiEnumConstant>? = this.psiParam?.let {
        if (!it.isEnum) return@let null
        it.fields.filterIsInstance<PsiEnumConstant>()
    }
}

// First configured method taking exactly one parameter
internal fun defaultPsiMethod(model: SecurityInspectorModel, methodPath: String): UMethod? {
    // Null when the path reads nothing; the result is then null too.
    val methods = model.securityReader(methodPath) { psiMethods() }
    return methods
            ?.firstOrNull { it.parameterList.parametersCount == 1 }
}

// First method call whose resolved method takes exactly one parameter
internal fun defaultMethodCall(model: SecurityInspectorModel, methodPath: String): UExpression? {
    // Calls that do not resolve to a method are skipped, as are calls to methods taking zero or
    // several parameters.
    return model.securityReader(methodPath) { methodCalls() }
            ?.firstOrNull { it.resolveMethod()?.uastParameters?.size == 1 }
}
