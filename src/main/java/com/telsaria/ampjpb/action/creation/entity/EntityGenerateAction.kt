/*
 * Generate action for JPA entities. It is offered only where the base checks pass, the target
 * class is an entity, and the class's navigation element is writable. isEntityAction marks it as
 * the entity variant for the base action.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.psi.PsiClass

open class EntityGenerateAction(codeInsightActionHandler: CodeInsightActionHandler) : JpaBaseGenerateAction(codeInsightActionHandler) {
    override val isEntityAction = true

    override fun isValidForClass(targetClass: PsiClass): Boolean =
            super.isValidForClass(targetClass)
                    && EntityUtil.isEntity(targetClass)
                    && targetClass.isNavigationElementWritable()
}
