/*
 * Single-method predicate that decides whether a given action applies.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.openapi.actionSystem.AnAction

fun interface ActionFilter {

    fun isApplicable(action: AnAction): Boolean
}
