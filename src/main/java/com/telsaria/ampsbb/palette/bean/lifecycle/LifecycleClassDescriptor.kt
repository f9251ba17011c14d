/*
 * Describes one lifecycle class as a selectable entry, identified by its qualified name with any
 * angle-bracket part removed plus its group. It keeps a smart pointer to the class and shows the
 * interface node icon.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import java.util.Objects
import javax.swing.Icon

class LifecycleClassDescriptor(
        lifecycleClass: PsiClass,
        override val group: String
): SelectClassDescriptor {

    private val psiClassPointer = SmartPointerManager.createPointer(lifecycleClass)
    /**
     * The greedy pattern drops everything from the first '<' to the last '>', so "a.Foo<T>"
     * becomes "a.Foo". A null qualifiedName or name throws during construction.
     */
    private val classFqn = lifecycleClass.qualifiedName!!.replace("<.*>".toRegex(), "") //remove generic parameters

    override val psiClass: PsiClass? = psiClassPointer.element

    override val name: String = lifecycleClass.name!!

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LifecycleClassDescriptor

        if (classFqn != other.classFqn) return false
        if (group !== other.group) return false

        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(classFqn, group)
    }

    override val descriptorIcon: Icon
        get() = AllIcons.Nodes.Interface
}
