/*
 * Base class for creation actions that hides itself without a usable project and offers helpers to
 * pick a module and guess a target package; guessDefaultPackage takes the Module that getModule
 * can return.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.service.BeanService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.search.searches.AnnotatedElementsSearch

abstract class AbstractCreateAction : BasePluginAnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project
        // This only ever hides the action; otherwise the visibility set by the superclass update
        // stands.
        if (project == null || ComponentVisibilityFilter.isNotAcceptable(project)) {
            e.presentation.isEnabledAndVisible = false
        }
    }

    /**
     * Needs a project on the event; it picks the first main module found, not one tied to the
     * selection.
     */
    protected fun getModule(e: AnActionEvent): Module? =
            HModuleManager.getInstance(e.project!!).modules.asSequence().mapNotNull { it.mainModule }.firstOrNull()

    protected fun guessDefaultPackage(module: Module, subpackage: String): String {
        return slowOrNonBlocking {
            BeanService.getInstance(module.project).springBootApplication?.run {
                // For example, annotated class com.example.App with subpackage web gives
                // com.example.web.
                AnnotatedElementsSearch.searchPsiClasses(this, module.moduleScope).firstOrNull()?.qualifiedName?.let {
                    return@slowOrNonBlocking StringUtil.getQualifiedName(StringUtil.getPackageName(it), subpackage)
                }
            }

            null
        } ?: "com.company.$subpackage"
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
