/*
 * Module-named menu action with the module icon that hands each invocation to the supplied
 * callback.
 */
package com.telsaria.ampsbb.util

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class ChooseModuleAction(
    module: Module,
    description: String? = null,
    private val actionPerformedImpl: (AnActionEvent) -> Unit
) :
    AnAction(module.simpleName(), description, AllIcons.Nodes.Module) {

    override fun actionPerformed(e: AnActionEvent) {
        actionPerformedImpl.invoke(e)
    }
}
