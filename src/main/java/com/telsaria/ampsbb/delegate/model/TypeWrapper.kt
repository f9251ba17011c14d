/*
 * Wraps a PSI type as a component belonging to a prioritized group.
 */
package com.telsaria.ampsbb.delegate.model

import com.intellij.psi.PsiType

interface TypeWrapper : DelegateComponent {

    val type: PsiType

    val group: Group

    /**
     * By default, writes are discarded and reads return false.
     */
    var isIgnoreDelegateServiceParam: Boolean
        get() = false
        set(_) {}

    data class Group(val name: String, val priority: Int = 100)
}
