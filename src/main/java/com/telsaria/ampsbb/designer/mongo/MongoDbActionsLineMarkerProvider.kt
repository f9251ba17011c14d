/*
 * Puts a gutter icon on classes that PojoBeanUtils treats as MongoDB documents, and only in
 * modules that HProjectUtils reports as Spring Data MongoDB projects. The
 * PsiClassActionsLineMarkerProvider base class drives the marker, and this subclass supplies its
 * label, icon, class test and module test.
 */
package com.telsaria.ampsbb.designer.mongo

import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.Icon

class MongoDbActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {

    override fun getName(): String {
        return SpringBundle.message("gutter.icon.show.actions", "MongoDB")
    }

    override fun isAvailable(psiElement: PsiClass): Boolean {
        return PojoBeanUtils.isMongoDocument(psiElement)
    }

    override fun getIcon(): Icon {
        return AllIcons.Javaee.PersistenceEntity
    }

    /**
     * The module may be null and is passed on unchanged, so HProjectUtils decides what happens in
     * that case.
     */
    override fun isVisibleForModule(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataMongoDbProject(project, module)
    }
}
