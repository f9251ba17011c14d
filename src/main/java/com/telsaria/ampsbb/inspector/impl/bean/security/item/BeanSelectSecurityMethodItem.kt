/*
 * Builds its options from a bean search filtered by the method's first parameter type. getOptions
 * caches the found beans by name in beans, and wrapValue later uses that cache to turn a picked
 * name into an autowired reference. setBeanCreationModel writes a bean made in the dialog instead,
 * clearing the cache first. Reading goes through model.securityReader with a
 * BeanSelectReferenceReader bound to this row.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.ptable.isInCollapsedParent
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.facet.security.configurer.ConfigurationBeanInitializer
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.inspector.items.SecurityBeanOptionsTableItem
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.canBeAssignedToType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression

/**
 * Inspector row for a security method that takes a bean (a filter, a handler, a repository...).
 * The value is the source text of the call's argument; the options are the beans of the module
 * that fit the method's parameter type. Choosing one autowires it into the configuration class and
 * passes its name; the editor's "Create Bean" action hands a [BeanCreatorModel] to
 * [setBeanCreationModel].
 *
 * @param classNames parameter types that pick the overload of the method.
 */
class BeanSelectSecurityMethodItem(
    model: SecurityInspectorModel,
    name: String,
    methodName: String,
    classNames: Array<PsiType> = emptyArray()
) : BaseSecurityMethodItem(model, name, methodName, classNames), OptionsTableItem<String>, SecurityBeanOptionsTableItem {

    /** Open to [BeanSelectReferenceReader], which reads the reference from this call. */
    public override val methodCall: UCallExpression?
        get() = super.methodCall

    /** Beans offered last time, by name, so a chosen name can be autowired. */
    private var beans: Map<String, BeanInfo> = emptyMap()

    /**
     * The search runs on every call and replaces beans, so the cache holds the options last
     * returned unless setBeanCreationModel has cleared it since.
     */
    override fun getOptions(): LinkedHashSet<String> {
        val type = getBeanPsiClassType()
        val module = model.module
        // No parameter class type or no module gives no beans, leaving only the empty option.
        beans = if (type == null || module == null) emptyMap() else slowOrNonBlocking(Computable {
            // Beans are searched in the module and its libraries; when two beans share a name,
            // associateBy keeps the last one.
            BeanSearch.getInstance(project).queryAllBeans(module.moduleWithLibrariesScope)
                .filter { it.canBeAssignedToType(type) }
                .associateBy { it.beanName }
        })
        // The empty string comes first as the choice of no bean; e.g. beans a and b give ["", "a",
        // "b"].
        return LinkedHashSet(listOf("") + beans.keys)
    }

    /** Free text stays allowed: any expression of the right type may be passed. */
    override fun isStrict(): Boolean = false

    override fun doGetValue(): String {
        // Nothing is read while isInCollapsedParent is true; the row shows empty then.
        if (isInCollapsedParent(this)) return ""
        return model.securityReader(methodPath, BeanSelectReferenceReader(this)) ?: ""
    }

    /**
     * A bean name from the options is autowired into the configuration class first; other text is
     * written as typed.
     */
    override fun wrapValue(value: String): List<String> {
        // A name not in beans (typed text, or any value after setBeanCreationModel cleared the
        // map) passes through unchanged.
        val bean = beans[value] ?: return listOf(value)
        val module = model.module ?: return listOf(value)
        val reference = ConfigurationBeanInitializer(HModule.of(module))
            .createAndGetBeanReference(model.configurationPsiClass, BeanCreatorModel.Autowire(bean))
        // If no reference is created, the plain bean name is passed instead.
        return listOf(reference ?: value)
    }

    override fun getConfigurationPsiClass(): PsiClass? = model.configurationPsiClass

    /** The type of the method's first parameter, the bean the method takes. */
    override fun getBeanPsiClassType(): PsiClassType? =
        psiMethod?.parameterList?.parameters?.firstOrNull()?.type as? PsiClassType

    /** Suggested name of a new bean class: the method name, capitalized. */
    override fun getNewClassName(): String? = methodPath.substringAfterLast('.').replaceFirstChar { it.uppercase() }

    /** Writes the bean the dialog described (a new class, an existing one, ...) and passes it to the method. */
    override fun setBeanCreationModel(value: BeanCreatorModel) {
        // Without a module nothing is created, and the cached beans stay as they were.
        val module = model.module ?: return
        // The reference is final here; it must not be autowired a second time by wrapValue.
        beans = emptyMap()
        // Creating the bean and writing the argument run in one write command named after the row,
        // so they are undone together.
        WriteCommandAction.runWriteCommandAction(project, "Configure $name", null, Runnable {
            val reference = ConfigurationBeanInitializer(HModule.of(module))
                .createAndGetBeanReference(model.configurationPsiClass, value)
            // A null reference leaves the argument as it was.
            if (reference != null) setValue_(reference)
        })
    }
}
