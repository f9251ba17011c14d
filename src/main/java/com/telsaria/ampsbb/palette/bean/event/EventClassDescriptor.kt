/*
 * Describes one selectable event class within a named group. It keeps a smart pointer to the
 * class, and two descriptors are equal when their qualified names, with any angle-bracket part
 * removed, and their groups match.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.util.Objects
import javax.swing.Icon

class EventClassDescriptor(listenerClass: PsiClass, override val group: String) : SelectClassDescriptor {
    private val psiClassPointer: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(listenerClass)
    /**
     * The greedy pattern removes everything from the first "<" to the last ">", so "a.B<T>"
     * becomes "a.B". Equality and hashing use this value.
     */
    private val classFqn: String = listenerClass.qualifiedName!!.replace(Regex("<.*>"), "")

    /**
     * This is resolved once, when the descriptor is built, so it is null if the pointer did not
     * resolve at that moment.
     */
    override val psiClass: PsiClass? = psiClassPointer.element
    override val name: String = listenerClass.name!!
    override val descriptorIcon: Icon
        get() = SpringIcons.Events.eventGeneratorIcon

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as EventClassDescriptor
        return classFqn == that.classFqn &&
                group === that.group
    }

    /**
     * Hashes the same two values that equals compares, so equal descriptors produce the same hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(classFqn, group)
    }
}
