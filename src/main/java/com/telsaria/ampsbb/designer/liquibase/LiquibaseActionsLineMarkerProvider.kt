/*
 * Puts a Liquibase gutter icon on the first token of the root tag of an XML changelog, in modules
 * that depend on the project's Liquibase artifact. Unlike the class-based providers, it works
 * directly on XmlToken elements. prepareElementForLineMarker returns the token unchanged, so the
 * marker stays on that token.
 */
package com.telsaria.ampsbb.designer.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.designer.ActionsLineMarkerProvider
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlToken
import javax.swing.Icon

class LiquibaseActionsLineMarkerProvider : ActionsLineMarkerProvider<XmlToken>() {

    override fun getName(): String {
        return SpringBundle.message("gutter.icon.show.actions", "liquibase")
    }

    override fun isAvailable(psiElement: XmlToken): Boolean {
        val rootTag = (psiElement.containingFile as? XmlFile)?.rootTag ?: return false
        // Requiring the token to be both a direct child and the first child of the root tag gives
        // at most one marker per file instead of one per token. The changelog check runs last,
        // after the cheaper structural tests.
        return psiElement.parent == rootTag && psiElement == rootTag.firstChild && LiquibaseConstant.isLiquibaseChangeLog(psiElement.containingFile)
    }

    override fun elementTypes(): List<Class<XmlToken>> {
        return listOf(XmlToken::class.java)
    }

    override fun getIcon(): Icon? {
        return JpaIcons.Tree.LIQUIBASE
    }

    override fun prepareElementForLineMarker(psiElement: PsiElement): PsiElement {
        return psiElement
    }

    override fun isVisibleForModule(project: Project, module: Module?): Boolean {
        // With no module there are no dependencies to check, so no icon is shown.
        if (module == null)
            return false

        val liquibase = CandidateDependencies.DbMigration.liquibase.byOrDefault(project)

        return module.hasDependency(liquibase)
    }

}
