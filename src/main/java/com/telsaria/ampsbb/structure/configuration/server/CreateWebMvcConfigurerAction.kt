/*
 * Generates an empty Spring WebMvcConfigurer class annotated with @Configuration. createTemplate
 * turns a class editor model into a Java or Kotlin template, and CreateServerConfigurationAction
 * calls it as well. update shows the action only in the navigator context menu, on a web
 * configuration section whose sources hold no configurer. actionPerformed collects the class
 * details in a dialog, then creates the class and opens it.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.structure.util.sourcesScope
import com.telsaria.ampsbb.structure.util.sourcesWithLibsScope
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.psi.PsiClass

class CreateWebMvcConfigurerAction : AnAction() {

    companion object {
        /**
         * Serves both as the dialog's size key and as the key handed to the class editor view.
         */
        private const val KEY = "com.telsaria.ampsbb.structure.configuration.server.CreateWebMvcConfigurerAction"

        /**
         * Type names are fully qualified, so the template needs no imports. trimMargin strips each
         * line up to its leading bar. For example, KOTLIN with className
         * ApplicationWebMvcConfigurer yields the header "class ApplicationWebMvcConfigurer :
         * org.springframework.web.servlet.config.annotation.WebMvcConfigurer".
         */
        fun createTemplate(model: SimpleClassEditorView.Model): CustomFileTemplate {
            return when (model.selectedLanguage) {
                SourceLanguage.JAVA -> {
                    CustomFileTemplate("", "java").apply {
                        text = """
                    |@org.springframework.context.annotation.Configuration
                    |class ${model.className} implements org.springframework.web.servlet.config.annotation.WebMvcConfigurer {
                    |
                    |}
                    """.trimMargin()
                    }
                }

                SourceLanguage.KOTLIN -> {
                    CustomFileTemplate("", "kt").apply {
                        text = """
                    |@org.springframework.context.annotation.Configuration
                    |class ${model.className} : org.springframework.web.servlet.config.annotation.WebMvcConfigurer {
                    |
                    |}
                    """.trimMargin()
                    }
                }
                else -> {
                    // Any other selected language throws UnsupportedOperationException, so callers
                    // must limit the choice to Java or Kotlin.
                    throw UnsupportedOperationException()
                }
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return

        if (e.enableIfGlobalActionPlace()) return

        val node = e.node() as? WebConfigurationSection

        if (node == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        if (!e.isNavigatorContextMenu()) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        // The WebMvcConfigurer lookup uses sources together with libraries, while
        // findConfigurations is given the sources-only scope. Any result at all hides the action.
        val webConfigurerIsNotDefined = WebMvcConfigurer(project, node.nodeScope.sourcesWithLibsScope)
            .findConfigurations(node.nodeScope.sourcesScope)
            .none()

        e.presentation.isEnabledAndVisible = webConfigurerIsNotDefined
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        val view = SimpleClassEditorView(e, KEY)
        val ok = DialogBuilder(project)
            .centerPanel(view.createComponent())
            .title("New WebMvcConfigurer")
            .dimensionKey(KEY)
            .resizable(true)
            .showAndGet()

        if (!ok)
            return

        val model = view.model
        // Reformatting is switched on only in this path, so the generated text is laid out with
        // the project's code style.
        val fileTemplate = createTemplate(model).apply {
            reformatCode = true
        }

        // compute returns the new PsiClass out of the write command, so navigation runs after the
        // write has finished.
        WriteCommandAction.writeCommandAction(project)
            .withName("Create WebMvcConfigurer")
            .compute<PsiClass, Throwable> {
                model.createClass(fileTemplate)
            }
            .navigate(true)
    }
}
