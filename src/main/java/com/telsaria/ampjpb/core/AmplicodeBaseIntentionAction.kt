/*
 * Puts every subclass's intention behind one gate. Real invocations are recorded for analytics.
 * doInvoke then runs for previews, when skipLicenseCheck returns true, or when
 * JpaSectionUtils.needToShowDialog reports no dialog for premPlace; otherwise nothing runs.
 */
package com.telsaria.ampjpb.core

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.amplicode.analytics.registerIntentionInvocation
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class AmplicodeBaseIntentionAction : BaseIntentionAction() {
    final override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val forPreview = forPreview(file)

        if (!forPreview) {
            registerIntentionInvocation(this, project)
        }

        if (forPreview || skipLicenseCheck() || JpaSectionUtils.needToShowDialog(
                project,
                premPlace()
            ).not()
        ) doInvoke(project, editor, file)
    }

    /**
     * A null or non-physical file marks a preview, which is neither recorded nor license-checked.
     */
    private fun forPreview(file: PsiFile?) = file == null || !file.isPhysical

    protected open fun skipLicenseCheck() = false

    protected open fun premPlace() = PremPlace.OTHER

    protected abstract fun doInvoke(project: Project, editor: Editor?, file: PsiFile?)
}
