/*
 * Wraps a library class together with the request parameter provider that produced it, so the
 * wizard can list the class and later hand the provider back. A smart pointer keeps the class
 * reference, while the name, group and icon are read once at construction, with the group and icon
 * coming from the provider's presentation.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard

import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.util.Objects
import javax.swing.Icon

class EndpointReservedParamDescriptor(
        psiClass: PsiClass,
        val provider: RequestParameterProvider<*>
): SelectClassDescriptor, RequestParameterProviderHolder {

    private val psiClassPointer: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(psiClass)
    /**
     * Drops everything from the first '<' to the last '>' so equality and hashing use the raw
     * name. For example, "a.B<C>" becomes "a.B".
     */
    private val classFqn: String = psiClass.qualifiedName!!.replace("<.*>".toRegex(), "")

    override val psiClass: PsiClass? = psiClassPointer.element
    override val name: String = psiClass.name!!
    override val group: String = provider.presentation.category
    override val descriptorIcon: Icon = provider.presentation.icon ?: AllIcons.Nodes.NewParameter

    override val parameterProvider: RequestParameterProvider<*>
        get() = provider

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as EndpointReservedParamDescriptor

        return classFqn == other.classFqn
                && group === other.group
    }

    override fun hashCode(): Int {
        return Objects.hash(classFqn, group)
    }
}
