/*
 * Gives JPA intentions a shared isAvailable that asks only the component visibility filter about
 * the project.
 */
package com.telsaria.ampjpb.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction

/**
 * A JPA intention of the plug-in: runs like every plug-in intention (its work only under the
 * licence check, unless it skips the check), and is offered only in projects no visibility filter
 * rejects; subclasses add their own conditions to this one.
 */
abstract class JpaBaseIntentionAction : AmplicodeBaseIntentionAction() {

    /**
     * An override that does not call this one loses the visibility check.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
        !ComponentVisibilityFilter.isNotAcceptable(project)
}
