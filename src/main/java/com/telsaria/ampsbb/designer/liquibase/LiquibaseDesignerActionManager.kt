/*
 * Offers Liquibase designer actions for any element in an XML file that LiquibaseConstant
 * recognises as a changelog, not only the root-tag token that the gutter marker targets. The
 * actions come from the Liquibase designer group, and the one intention opens the inspector popup
 * for the element.
 */
package com.telsaria.ampsbb.designer.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlFile

class LiquibaseDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        val psiFile = psiElement.containingFile
        // The XmlFile check comes first, so the changelog test only ever receives XML files. An
        // element with no containing file also fails this check.
        return psiFile is XmlFile && LiquibaseConstant.isLiquibaseChangeLog(psiFile)
    }

    override fun getActions(psiElement: PsiElement): List<AnAction> {
        return getActionsFromGroup("com.telsaria.ampsbb.liquibase.designer.group")
    }

    override fun getIntentions(psiElement: PsiElement): List<IntentionAction> {
        return listOf(ShowInspectorPopupIntention(psiElement))
    }

}
