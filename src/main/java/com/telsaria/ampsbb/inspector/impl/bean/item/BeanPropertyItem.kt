/*
 * Base class for inspector rows that show one property of the object a bean factory method
 * returns. From the method it finds the returned class and looks for a setter or constructor
 * parameter that matches propertyName. It reads the current value once, during construction.
 * Subclasses convert that value and write changes back through beanWriter. The resolved value
 * comes from initResolvedValue.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.telsaria.ampsbb.service.bean.BeanModelReader
import com.telsaria.ampsbb.service.bean.BeanModelWriter
import com.telsaria.ampsbb.service.bean.java.JavaBeanModelUtils
import com.telsaria.ampsbb.type.PsiValueHolder
import com.intellij.openapi.components.service
import com.intellij.psi.PsiModifierListOwner

@Suppress("LeakingThis", "MemberVisibilityCanBePrivate")
abstract class BeanPropertyItem<V>(
    model: BeanMethodInspectorModel,
    private val name: String,
    val propertyName: String
) : SpringInspectorModelItem<BeanMethodInspectorModel, V>(model) {

    protected val psiMethod = model.psiMethod
    protected val contextSourceClass = psiMethod?.let { JavaBeanModelUtils.findReturnClass(it) }

    /**
     * Only the first method matching by name is kept; parameter types are not checked.
     */
    protected val propertySetter = contextSourceClass?.allMethods?.firstOrNull {
        it.name == "set" + propertyName.capitalize()
    }

    /**
     * A constructor counts when any of its parameters is named exactly propertyName.
     */
    protected val constructorSetter = contextSourceClass?.constructors?.firstOrNull {
        it.parameterList.parameters.any { p -> p.name == propertyName }
    }

    protected val beanReader = psiMethod?.let { BeanModelReader.getInstance(it) }
    protected val beanWriter = psiMethod?.let { BeanModelWriter.getInstance(it) }

    protected fun readValue(): PsiValueHolder? {
        if (contextSourceClass == null) {
            return null
        }
        return if (psiMethod != null)
            beanReader?.readValue(psiMethod, contextSourceClass, propertyName)
        else null
    }

    /**
     * This runs during construction, so psiMethod, contextSourceClass and beanReader must stay
     * declared above it; otherwise readValue would see them uninitialized.
     */
    protected var elementWithValue = readValue()

    fun propertyExists() = propertySetter != null || constructorSetter != null

    override fun getName(): String {
        return this.name
    }

    /**
     * Documentation comes from the setter if one is found, otherwise from the constructor, and is
     * null when neither exists.
     */
    override fun getTooltipText(): String? {
        return (propertySetter ?: constructorSetter)
            ?.let { DocumentationGenerator.getInstance(project).generateDoc(it) }
            ?.let { it.onlyDocContent() }
    }

    private val resolvedValueProp by precompute(::initResolvedValue)

    override fun getResolvedValue(): String? {
        return resolvedValueProp
    }

    internal fun initResolvedValue(): String? {
        val psiElement = elementWithValue?.psiElement
        val value = elementWithValue?.value
        val module = psiElement?.module
        // The placeholder is resolved only when the element holding the value carries Spring's
        // @Value annotation, belongs to a module and has a non-null value. In that case the
        // value's string form is passed to PropertyResolverService for that module. Otherwise the
        // superclass result is used.
        return if (
            psiElement is PsiModifierListOwner
            && module != null
            && value != null
            && psiElement.hasAnnotation("org.springframework.beans.factory.annotation.Value")
        ) {
            module.project.service<PropertyResolverService>()
                .resolvePropertyValue(value.toString(), module)
        } else super.getResolvedValue()
    }
}
