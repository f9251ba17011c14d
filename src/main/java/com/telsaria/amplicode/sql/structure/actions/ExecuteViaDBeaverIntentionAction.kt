/*
 * Exposes ExecuteViaDBeaverAction as an intention under the family name "Execute query".
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.sql.intentions.SqlIntroduceTableAliasIntention

class ExecuteViaDBeaverIntentionAction : ActionIntentionWrapper(ExecuteViaDBeaverAction(), 0) {

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // A new SqlIntroduceTableAliasIntention is created on each check, and only its isAvailable
        // answer is used, so this intention appears wherever that one would.
        return SqlIntroduceTableAliasIntention(false).isAvailable(project, editor, file)
    }

    override fun getFamilyName(): String = "Execute query"
}
