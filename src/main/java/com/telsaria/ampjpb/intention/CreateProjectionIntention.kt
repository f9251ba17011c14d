/*
 * Offers the Spring Data projection action as an intention.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.action.creation.projection.CreateProjectionAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateProjectionIntention : ActionIntentionWrapper(
    CreateProjectionAction(
        EntityResourceBundle.message("create.spring.data.projection")
    ),
    5
) {

    /**
     * Availability rests only on isAvailableForDomainEntity; the inherited isAvailable is never
     * called, so its checks do not apply here.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return isAvailableForDomainEntity(editor, file)
    }
}
