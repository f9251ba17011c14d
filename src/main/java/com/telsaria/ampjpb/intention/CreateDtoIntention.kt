/*
 * Wraps CreateDtoAction as an intention at order 4, available only through
 * isAvailableForDomainEntity, which needs a domain entity with the caret before its body;
 * premPlace reports PremPlace.DTO.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.action.creation.projection.CreateDtoAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateDtoIntention : ActionIntentionWrapper(CreateDtoAction(
        EntityResourceBundle.message("dto.create")), 4) {
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return super.isAvailableForDomainEntity(editor, file)
    }

    override fun premPlace(): PremPlace {
        return PremPlace.DTO
    }
}
