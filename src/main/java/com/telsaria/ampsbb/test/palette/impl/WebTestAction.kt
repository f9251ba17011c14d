/*
 * Defines an editor action that is shown only for a module that has a build system or whose test
 * module can see the web MVC test libraries. When run, it puts a WebTestDelegateModel for its
 * WebTestType into the event's data context. It then hands the new event to the action registered
 * under the CreateMockMvcInTestClassAction id, so the generation work happens there.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateModel
import com.telsaria.ampsbb.test.intention.CreateMockMvcAction
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.module.Module
import javax.swing.Icon

open class WebTestAction(
    val type: WebTestType,
    name: String,
    icon: Icon? = SpringIcons.Tests.mvcTestIcon
) : AnAction(name, "", icon) {

    /**
     * A null module hides and disables the action. Otherwise either check is enough to show it.
     */
    override fun update(e: AnActionEvent) {
        val module = ActionUtils.getModule(e)
        e.presentation.isEnabledAndVisible = module != null && (
                BuildSystemModuleUtils.hasBuildSystem(module) || hasTestDependency(module)
                )
    }

    /**
     * BGT runs update off the UI thread, so the module and dependency checks above must be
     * callable there.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * Returns false when HModule finds no test module. The scope passed in includes test
     * dependencies, because the flag is true.
     */
    private fun hasTestDependency(module: Module): Boolean {
        val testModule = HModule.of(module).testModule ?: return false
        return HProjectUtils.isWebMvcTestsAvailable(
            module.project,
            testModule.getModuleWithDependenciesAndLibrariesScope(true)
        )
    }

    override fun actionPerformed(e: AnActionEvent) {
        val webTestDelegateModel = WebTestDelegateModel(type, false, false)
        val dataContext = object : CustomizedDataContext(e.dataContext, object : DataProvider {

            // Only the delegate model key is answered here. Every other id falls through to the
            // original context, so the project, editor and similar data stay available to the
            // target action.
            override fun getData(dataId: String): Any? {
                return if (dataId == CreateMockMvcAction.WEB_TEST_DELEGATE_MODEL_KEY.name) {
                    webTestDelegateModel
                } else {
                    e.dataContext.getData(dataId)
                }
            }

        }, null) {
        }
        // Reuses the original place so the forwarded event reports the same origin as the one that
        // triggered this action.
        val event = AnActionEvent.createFromDataContext(e.place, null, dataContext)
        ActionManager.getInstance().getAction("com.telsaria.ampsbb.test.intention.CreateMockMvcInTestClassAction")
            .actionPerformed(event)
    }
}
