/*
 * Pairs a table name with a smart pointer to its class and an optional DbType; it prints as the
 * table name.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

class TableWithDbType(val table: String, val psiPointer: SmartPsiElementPointer<PsiClass>, val dbType: DbType?) {
  override fun toString(): String {
    return table
  }
}
