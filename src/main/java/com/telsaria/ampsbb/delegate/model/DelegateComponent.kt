/*
 * Named, renderable components that sort by name and may suggest a selection, which defaults to
 * null.
 */
package com.telsaria.ampsbb.delegate.model

import com.telsaria.ampsbb.ui.Renderable

interface DelegateComponent : Renderable, Comparable<DelegateComponent> {

    val name: String

    fun preferredToSelect(): String? = null

    /**
     * The comparison is case-sensitive, so "Zeta" sorts before "alpha".
     */
    override fun compareTo(other: DelegateComponent): Int {
        return name.compareTo(other.name)
    }
}
