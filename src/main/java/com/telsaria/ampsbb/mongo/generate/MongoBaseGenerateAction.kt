/*
 * Base for MongoDB generate actions, which pass their palette handler to `JpaBaseGenerateAction`
 * and share one availability rule. A class qualifies only when the visibility filter accepts its
 * project, its navigation element is writable, and `PojoBeanUtils` recognizes it as a Mongo
 * document.
 */
package com.telsaria.ampsbb.mongo.generate

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.psi.PsiClass

abstract class MongoBaseGenerateAction(actionHandler: CodeInsightActionHandler) : JpaBaseGenerateAction(actionHandler),
        AmplicodeDesignerActionPresentation {

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        val project = targetClass.project
        // The checks short-circuit in order, so the Mongo document test runs only on writable
        // classes in an accepted project.
        return !ComponentVisibilityFilter.isNotAcceptable(project) &&
                targetClass.isNavigationElementWritable() &&
                PojoBeanUtils.isMongoDocument(targetClass)
    }
}
