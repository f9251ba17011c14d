/*
 * Offers inlay actions only on AmpSQLString elements whose containing file FlywayHelper accepts as
 * an SQL file.
 */
package com.telsaria.ampsbb.sql.inlay

import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampsbb.intention.inlay.InlayActionSupporter
import com.telsaria.ampsbb.sql.lang.psi.AmpSQLString
import com.intellij.psi.PsiElement

class SqlInlayActionSupporter : InlayActionSupporter {
    override fun isSuitableElementForInlay(psiElement: PsiElement?): Boolean {
        if (psiElement !is AmpSQLString) return false
        val containingFile = psiElement.containingFile
        return FlywayHelper.isSqlFile(containingFile)
    }
}
