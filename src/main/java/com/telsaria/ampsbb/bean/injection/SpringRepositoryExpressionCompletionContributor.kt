/*
 * Offers repository-method generation items when completion runs on an instance of a repository
 * class. Class references get nothing here. Wrapped instances, classes that are not repositories,
 * and any smart-completion setting other than ENABLE_CREATION also end processing early. For a
 * domain-entity repository it adds find, delete, exists and count items, plus an update item when
 * the domain class is also an entity according to EntityUtil.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.IocStateComponent.SmartCompletionAvailability
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiClass

class SpringRepositoryExpressionCompletionContributor : ExpressionCompletionContributorEP {
    override val isOnlyForInjectableContext: Boolean
        get() = false

    /**
     * Left empty, so references to the class itself produce no items from this contributor.
     */
    override fun processClassReference(psiClass: PsiClass, result: CompletionResultSet,
                                       smartCompletionAvailability: SmartCompletionAvailability,
                                       parameters: CompletionParameters) {

    }

    override fun processClassInstance(referencedClass: PsiClass, wrapType: ExpressionCompletionProvider.WrapType?,
                                      result: CompletionResultSet,
                                      smartCompletionAvailability: SmartCompletionAvailability,
                                      parameters: CompletionParameters) {

        // Any non-null wrap type is enough to skip the instance, whatever the other checks would
        // say.
        if (wrapType != null ||
                !RepositorySearch.isRepository(referencedClass) ||
                smartCompletionAvailability != SmartCompletionAvailability.ENABLE_CREATION) {
            return
        }
        val entityClass = RepositorySearch.getInstance(referencedClass.project).getDomainClass(referencedClass)

        if (PojoBeanUtils.isDomainEntity(entityClass)) {
            result.addElement(FindRepoMethodLookupItem(referencedClass))
            result.addElement(DeleteRepoMethodLookupItem(referencedClass))
            // Update is the only item with this extra entity check; the other four need only a
            // domain entity.
            if (EntityUtil.isEntity(entityClass)) {
                result.addElement(UpdateRepoMethodLookupItem(referencedClass))
            }
            result.addElement(ExistsRepoMethodLookupItem(referencedClass))
            result.addElement(CountRepoMethodLookupItem(referencedClass))
        }
    }
}
