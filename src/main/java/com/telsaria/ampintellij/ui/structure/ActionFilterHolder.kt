/*
 * Exposes an ActionFilter; the nested AlwaysDeny variant supplies one that rejects every action.
 */
package com.telsaria.ampintellij.ui.structure

interface ActionFilterHolder {

    val actionFilter: ActionFilter

    interface AlwaysDeny : ActionFilterHolder {

        override val actionFilter
            get() = ActionFilter { false }
    }
}
