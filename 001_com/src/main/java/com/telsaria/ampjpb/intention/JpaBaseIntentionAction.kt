package com.telsaria.ampjpb.intention

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.util.ComponentVisibilityFilter

/**
 * An intention of the plug-in. Its work runs only under the licence check, unless the intention
 * skips the check (free intentions), like the plug-in's actions.
 */
abstract class JpaBaseIntentionAction : BaseIntentionAction() {

    /** The work of the intention, once the licence allows it. */
    protected abstract fun doInvoke(project: Project, editor: Editor?, file: PsiFile?)

    /** True for a free intention, which runs without the licence check. */
    protected open fun skipLicenseCheck(): Boolean = false

    /** Not offered in projects a visibility filter rejects. */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
        !ComponentVisibilityFilter.isNotAcceptable(project)

    final override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (skipLicenseCheck()) {
            doInvoke(project, editor, file)
            return
        }
        PftService.runPremContext(project, PremPlace.OTHER) { doInvoke(project, editor, file) }
    }
}
