package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifierListOwner
import io.amplicode.connekt.intellij.action.getConnektScript

class GenerateRequestForEndpointAction: CodeInsightAction() {

    init {
        templatePresentation.icon = SpringIcons.Methods.getMixedIcon32()
    }

    override fun update(e: AnActionEvent) {
        // The action is offered only where a Connekt script can be found for the event.
        val isEnabled = e.getConnektScript() != null
        e.presentation.setEnabledAndVisible(isEnabled)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // When the licensing dialog has to be shown, the action stops here and the handler never
        // runs.
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.CONNECT))
            return

        super.actionPerformed(e)
    }

    public override fun getHandler(): CodeInsightActionHandler {
        return Handler()
    }



    class Handler : CodeInsightActionHandler {
        override fun invoke(project: Project, editor: Editor, file: PsiFile) {
            val elementAtCaret: PsiElement? = editor.getPsiElementAtCaret(file)
            // The caret must be on a declaration with modifiers, such as a method. Otherwise the
            // action silently does nothing.
            if (elementAtCaret !is PsiModifierListOwner) {
                return
            }

            // Parsing runs under a modal progress, which blocks the user until a model is built or
            // found missing.
            runWithModalProgressBlocking(project, PluginBundle["generate.request.progress.message"]) {
                val endpoinModel = elementAtCaret.parseRequestInfo()
                if (endpoinModel == null)
                    // Unlike the gutter action, a missing endpoint ends quietly here, with no
                    // notification.
                    return@runWithModalProgressBlocking

                endpoinModel.startTemplateInScratchFile(project)

            }
        }

        override fun startInWriteAction(): Boolean {
            // The handler opens its own progress and scratch file, so it must not start inside a
            // write action.
            return false
        }
    }
}
