/*
 * Maps a PsiClass to a JdbcTablePsi by delegating to the asJdbcTable method of the given
 * companion.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.psi.PsiClass

internal class FindReferencedAttributeAsJdbcTable(
        private val receiver: PojoBeanUtils.Companion
) : (PsiClass) -> JdbcTablePsi? {
    /**
     * Returns null whenever asJdbcTable does, with no check of its own.
     */
    override fun invoke(psiClass: PsiClass): JdbcTablePsi? {
        return receiver.asJdbcTable(psiClass)
    }
}
