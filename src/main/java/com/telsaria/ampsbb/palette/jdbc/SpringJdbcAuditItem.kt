/*
 * Lets the Spring audit action work on JDBC entities, which it finds from the editor's selection.
 * It uses the selected class if that class is a JDBC table. Otherwise it takes the file's JDBC
 * domain class. The chosen class is then handed to the standard Spring auditing dialog.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.palette.audit.SpringAuditItem
import com.telsaria.ampsbb.ui.audit.SpringAuditingDialog
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

class SpringJdbcAuditItem : SpringAuditItem() {

    override fun findPsiClass(psiFile: PsiFile, editor: Editor): PsiClass? {
        return getSelectedJdbcTableOrFirst(psiFile, editor)
    }

    override fun getAuditDialog(entityClass: PsiClass) = SpringAuditingDialog(entityClass)

    /**
     * All PSI reads run inside one read action.
     */
    private fun getSelectedJdbcTableOrFirst(psiFile: PsiFile, editor: Editor): PsiClass? {
        return ReadAction.compute<PsiClass?, RuntimeException> {
            val psiClass = psiFile.getSelectedClass(editor)
            // Checks the selected class first, and uses it as is when it is a JDBC table.
            if (PojoBeanUtils.isJdbcTable(psiClass))
                psiClass
            else
                psiClass?.containingFile?.let { PojoBeanUtils.getDomainClass(it, DomainEntityType.JDBC) }
        }
    }
}
