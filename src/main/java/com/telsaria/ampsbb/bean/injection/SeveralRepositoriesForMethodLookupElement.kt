/*
 * Stands for one method name that several repositories can supply. Choosing it in completion opens
 * a single-selection popup of those repositories. The picked pair is then inserted through
 * ExistBeanMethodLookupElement inside a write command. The lookup string and the project both come
 * from the first pair, so the list must not be empty.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.icons.AllIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import java.awt.Dimension
import javax.swing.ListSelectionModel
import kotlin.Pair

class SeveralRepositoriesForMethodLookupElement(repositoryMethods: List<Pair<PsiClass, PsiMethod>>,
                                                private val wrapType: ExpressionCompletionProvider.WrapType? = null) : LookupElement() {

    private val repositoryMethods: List<Pair<PsiClass, PsiMethod>> = repositoryMethods

    override fun getLookupString(): String {
        // first() throws on an empty list, and only the first pair's method name is shown and
        // matched.
        return repositoryMethods.first().second.name
    }

    override fun handleInsert(context: InsertionContext) {
        val project = repositoryMethods.first().first.project
        val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(repositoryMethods)
                .setModalContext(false)
                .setCancelOnClickOutside(true)
                .setCancelKeyEnabled(true)
                .setCancelOnWindowDeactivation(true)
                .setRequestFocus(true)
                .setTitle(EntityResourceBundle.message("select.repository"))
                .setRenderer(RepositoryMethodPopupRenderer())
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        // The callback runs when the user picks an entry, after completion insertion has returned,
        // so it keeps the captured insertion context for that later moment.
        val popupBuilder = builder
                .setItemChosenCallback { chosen ->
                    WriteCommandAction.runWriteCommandAction(project) {
                        with(chosen) { ExistBeanMethodLookupElement(first, second, wrapType) }
                                .handleInsert(context)
                    }
                }
        // Only longer lists get the type-to-search hint and a 270-pixel minimum height: 11
        // repositories qualify, 10 do not.
        if (repositoryMethods.size > 10) {
            popupBuilder.setAdText(ToolWindowResourceBundle.message("start.typing.for.search"))
            popupBuilder.setMinSize(Dimension(0, 270))
        }
        popupBuilder.createPopup().showCenteredInCurrentWindow(project)
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.icon = AllIcons.Nodes.Template
        // The tail text is set to an empty grey string, so whatever the default rendering put
        // there is cleared.
        presentation.setTailText("", true)
    }
}
