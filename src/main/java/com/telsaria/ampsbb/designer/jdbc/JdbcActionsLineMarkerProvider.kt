/*
 * Puts a gutter icon on classes that PojoBeanUtils treats as JDBC tables, and only in modules that
 * HProjectUtils reports as Spring Data Relational projects. The PsiClassActionsLineMarkerProvider
 * base class drives the marker, and this subclass supplies its label, icon, class test and module
 * test.
 */
package com.telsaria.ampsbb.designer.jdbc

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.Icon

class JdbcActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {

    override fun getName(): String {
        return SpringBundle.message("gutter.icon.show.actions", "JDBC")
    }

    override fun isAvailable(psiElement: PsiClass): Boolean {
        return PojoBeanUtils.isJdbcTable(psiElement)
    }

    override fun getIcon(): Icon {
        return JpaIcons.Tree.DATA_STORES
    }

    /**
     * The module may be null and is passed on unchanged, so HProjectUtils decides what happens in
     * that case.
     */
    override fun isVisibleForModule(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataRelationalProject(project, module)
    }
}
