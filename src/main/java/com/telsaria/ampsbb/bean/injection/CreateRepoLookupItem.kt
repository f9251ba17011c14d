/*
 * Offers a completion item that creates a repository for an entity class and then injects it into
 * a target class. The lookup string is the entity's simple name plus the project's repository
 * postfix, with the first letter lowercased. The same string is reused as the injected bean's
 * name. On insert, the repository is created later on the application thread. Then
 * `InjectionInsertHandler`, inside a write command, adds it to the class behind
 * `injectionTargetClassPointer`.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.psiDelegate
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.ClassUtil
import java.util.Locale

class CreateRepoLookupItem(
        entityClass: PsiClass,
        private val injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>
) : LookupElement() {

    /**
     * Backed by `psiDelegate`, so this getter can yield null; every member checks for null before
     * use.
     */
    val entityClass: PsiClass? by entityClass.psiDelegate()

    /**
     * For example, with entity `Owner` and postfix `Repository` this returns `ownerRepository`,
     * using the default locale for the lowercasing.
     */
    override fun getLookupString(): String {
        val entityName = entityClass?.name ?: entityClass.toString()
        val postfix = ProjectState().repositoryClassNamePostfix
        return (entityName + postfix)
            .replaceFirstChar { it.lowercase(Locale.getDefault()) }
    }

    /**
     * The completion event is recorded even when the entity is gone, and in that case nothing else
     * happens.
     */
    override fun handleInsert(context: InsertionContext) {
        Event.registerCodeCompletion(CompletionId("create_repo"), context)
        val entityClass = entityClass ?: return
        val project = injectionTargetClassPointer.project
        ApplicationManager.getApplication().invokeLater {
            // If repository creation yields no class, the injection step is skipped entirely.
            val pc = InjectionHelper.createRepositoryClass(entityClass) ?: return@invokeLater
            WriteCommandAction.runWriteCommandAction(project) {
                InjectionInsertHandler(injectionTargetClassPointer,
                                    DefaultBeanInjectionCandidate(pc, lookupString))
                    .handleInsert(context, this@CreateRepoLookupItem)
            }
        }
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.itemText = lookupString
        presentation.icon = JpaIcons.SpringData.Autowire
        presentation.setTailText("", true)
        // Falls back to JPA when the entity is null. The type text then reads like `new
        // JpaRepository<Owner>`, taking the simple name of that domain type's general repository
        // class.
        val domainType = entityClass?.let { PojoBeanUtils.getDomainType(it) } ?: DomainEntityType.JPA
        val generalRepoClassName = ClassUtil.extractClassName(domainType.generalRepositoryClassFqn)
        presentation.typeText = "new $generalRepoClassName<${entityClass?.name ?: entityClass.toString()}>"
    }
}
