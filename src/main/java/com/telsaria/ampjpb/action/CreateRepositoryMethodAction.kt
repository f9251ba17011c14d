/*
 * Provides a Generate action that adds a derived query method to a Spring Data repository. The
 * work is done by the handler passed to the base class, which defaults to
 * RepositoryMethodActionHandler. isValidForClass decides where the action appears, and subclasses
 * supply their own handler and narrow that check.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass

open class CreateRepositoryMethodAction(
        handler: CodeInsightActionHandler = RepositoryMethodActionHandler()
) : JpaBaseGenerateAction(handler), AmplicodeDesignerActionPresentation {

    init {
        templatePresentation.icon = AllIcons.Nodes.Method
    }

    /**
     * The action is offered only if the project passes the visibility filter and the class is both
     * writable and a repository.
     */
    override fun isValidForClass(targetClass: PsiClass): Boolean {
        val project = targetClass.project
        if (ComponentVisibilityFilter.isNotAcceptable(project)) return false
        return targetClass.isNavigationElementWritable() && RepositorySearch.isRepository(targetClass)
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.spring.repos.derived.method")
}
