/*
 * Offers a generic create-DTO quick fix for an unresolved reference outside entity classes when no
 * known POJO bean already has the referenced name. The fix then guesses which entity the DTO is
 * built from by turning the DTO name into possible entity names and picking the best matching
 * bean.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.action.creation.entity.NamePatternDtoSearcher
import com.telsaria.ampjpb.inspection.fix.AbstractCreateDtoFix
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

class UnresolvedDtoRefQuickFixProvider : UnresolvedClassReferenceQuickFixEP {
    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        val element = ref.element
        val unresolvedText = element.text
        val project = element.project
        val containingClass = element.getContainingClass() ?: return emptyList()

        if (EntityUtil.isEntity(containingClass)) return emptyList()
        // The lookup uses the reference text as written and the element's resolve scope, so a bean
        // with that name visible from here suppresses the fix.
        val existPojoBeans = PojoBeanSearch.getInstance(project).findAllPojoBeansByNames(setOf(unresolvedText),
                element.resolveScope)
        return if (existPojoBeans.isEmpty())
            listOf(CreateDtoFix(ref))
        else
            emptyList()
    }

    class CreateDtoFix(ref: PsiReference) : AbstractCreateDtoFix(ref) {
        override fun getEntity(ref: PsiReference): PojoBean? {
            val refElement = ref.element
            val dtoClassName = refElement.text ?: return null
            val project = refElement.project
            val idToEntityClassName = NamePatternDtoSearcher.getEntityPossibleNamesFromDtoNameProvider(project)
            val possibleEntityNames = idToEntityClassName.getPossibleEntityNamesForDtoName(dtoClassName, null)
            if (possibleEntityNames.isEmpty()) {
                return null
            }
            val possibleEntityClasses = PojoBeanSearch.getInstance(project)
                    .findAllPojoBeansByNames(possibleEntityNames, refElement.resolveScope)
                    .sortedWith(compareBy({ !PojoBeanUtils.isDomainEntity(it) }, { !it.isNavigationElementWritable() }))

            return possibleEntityClasses.firstOrNull()?.let { PojoBeanFactory.getBean(it) }
        }

        /**
         * Always true, leaving the decision of when to offer the fix to createQuickFixes.
         */
        override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
            return true
        }
    }
}
