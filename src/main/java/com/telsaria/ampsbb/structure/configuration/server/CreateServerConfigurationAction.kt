/*
 * Creates web configuration for a module through one dialog that combines server settings with an
 * optional WebMvcConfigurer class. doActionPerformed picks the module and shows
 * CreateWebMvcConfigurationView in a DialogBuilder. On OK it hands ServerSettingsManager the
 * view's settings model together with a callback that generates the class. update shows the action
 * only where Spring Web MVC is not yet detected.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.settings.server.ServerSettingsManager
import com.telsaria.ampsbb.structure.controller.EndpointsSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.DialogBuilder

class CreateServerConfigurationAction : BasePluginAnAction(SpringIcons.Configurations.webIcon) {

    init {
        templatePresentation.text = SpringBundle.message("spring.web.configuration")
    }

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { module ->
            doActionPerformed(module, e)
        }
    }

    private fun doActionPerformed(module: Module, e: AnActionEvent) {
        val project = module.project

        val view = CreateWebMvcConfigurationView(module, e)

        val ok = DialogBuilder(project)
            .title("Configure Spring Web MVC")
            .centerPanel(view.panel)
            .resizable(true)
            .dimensionKey("com.telsaria.ampsbb.structure.configuration.server.CreateServerConfigurationAction")
            .showAndGet()

        // Cancelling the dialog leaves both the settings and the sources untouched.
        if (!ok) return

        // The callback defers its work until the IDE leaves dumb (indexing) mode, then creates and
        // opens the class inside a write command, which PSI changes require.
        val createWebMvcConfigurerCallback = {
            DumbService.getInstance(project).runWhenSmart {
                WriteCommandAction.writeCommandAction(project)
                    .withName("Crate Web MVC Configurer")
                    .run<Nothing> {

                        // The checkbox is read inside the write command, so leaving it unticked
                        // still commits the server settings but creates no class.
                        if (!view.isCreateConfigurer) return@run

                        val model = view.configurerModel

                        val template: CustomFileTemplate = CreateWebMvcConfigurerAction.createTemplate(model)

                        model.createClass(template).navigate(true)
                    }
            }
        }

        // The settings model is taken from the view here, after the dialog has closed with OK;
        // when the callback runs is up to commitServerSetting.
        ServerSettingsManager.getInstance(project)
            .commitServerSetting(view.serverSettingsModel, module, null, createWebMvcConfigurerCallback)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        // When enableIfGlobalActionPlace returns true, the method stops here and keeps whatever
        // presentation that call set.
        if (e.enableIfGlobalActionPlace()) return

        e.presentation.isEnabledAndVisible = false

        val module = ActionUtils.getModule(e)

        // Projects already detected as Spring Web MVC keep the action hidden.
        if (SpringUtil.isSpringWebMvc(project, module)) {
            return
        }

        // Otherwise the action is shown on an EndpointsSection node, and elsewhere only when it is
        // invoked from the configuration popup.
        val node = e.node() as? EndpointsSection

        if (node != null) {
            e.presentation.isEnabledAndVisible = true
            return
        }

        e.presentation.isEnabledAndVisible = isFromConfigurationPopup(e)
    }
}
