/*
 * Applies repository edits to Kotlin source by mapping light (Java-view) classes and methods back
 * to their Kotlin PSI through kotlinOrigin. Most update methods look up the existing annotation or
 * supertype entry first and then edit inside a write command action. Text for new entries is built
 * by a shared KtPsiFactory, and references are shortened or imports optimized afterwards.
 * updateNullability is the only method that runs Kotlin analysis, and it turns on analysis
 * permissions just for that step and restores them afterwards.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.backend.kotlin.addTypeArgument
import com.telsaria.ampjpb.backend.kotlin.findAnnotation
import com.telsaria.ampjpb.backend.kotlin.getClassFqn
import com.telsaria.ampjpb.backend.kotlin.processChangeType
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.changeNullability
import com.telsaria.ampjpb.util.getText
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAnalysisPermissionRegistry
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightMethod
import org.jetbrains.kotlin.idea.util.addAnnotation
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.jetbrains.kotlin.psi.KtSuperTypeEntry
import org.jetbrains.kotlin.psi.KtTypeProjection
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

class KtRepositoryUpdater(
    val project: Project
) : RepositoryUpdater {

    /**
     * Shared factory that turns source text into supertype and annotation entries for every edit
     * below.
     */
    private val psiFactory = KtPsiFactory(project, false)

    /**
     * A null nullability compares unequal to Nullable, so it yields the non-nullable return type.
     */
    override fun updateNullability(nullability: BasicRepositoryAttribute.Nullability?, repositoryMethodPsi: RepositoryMethodPsi) {
        val ktFunction = getKtFunction(repositoryMethodPsi)
        // Resolving the return type needs analysis to be permitted in write actions and on the EDT
        val isWriteActionAllowed = KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedInWriteAction
        // The flag is only switched when it was off, and the finally block restores it only in
        // that case, so a caller that already enabled it keeps its setting.
        if (!isWriteActionAllowed) KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedInWriteAction = true
        val newType = try {
            val isWriteEdtAllowed = KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedOnEdt
            if (!isWriteEdtAllowed) KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedOnEdt = true
            try {
                // The return type must be resolved inside analyze; its text is captured there, and
                // the PSI edit happens later, outside the permission block.
                analyze(ktFunction) {
                    getText(
                        changeNullability(ktFunction.returnType, nullability == BasicRepositoryAttribute.Nullability.Nullable)
                    )
                }
            } finally {
                if (!isWriteEdtAllowed) KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedOnEdt = isWriteEdtAllowed
            }
        } finally {
            if (!isWriteActionAllowed) KaAnalysisPermissionRegistry.getInstance().isAnalysisAllowedInWriteAction = isWriteActionAllowed
        }

        // Runs after both permissions have been restored, using only the computed type text.
        ktFunction.processChangeType(newType)
    }

    override fun updateAsyncAnnotation(async: Boolean, repositoryMethodPsi: RepositoryMethodPsi) {
        val ktFunction = getKtFunction(repositoryMethodPsi)
        // Looked up before the write command, so the closure acts on the state at call time;
        // requesting async when the annotation already exists changes nothing.
        val asyncAnn = ktFunction.findAnnotation("org.springframework.scheduling.annotation.Async")
        WriteCommandAction.runWriteCommandAction(project) {
            if (!async) asyncAnn?.delete()
            else {
                if (asyncAnn == null) {
                    ktFunction.addAnnotation(FqName("org.springframework.scheduling.annotation.Async"))
                }
            }
        }
    }

    override fun updateModifying(modifying: Boolean, repositoryMethodPsi: RepositoryMethodPsi) {
        val ktFunction = getKtFunction(repositoryMethodPsi)
        val annotation = ktFunction.findAnnotation("org.springframework.data.jpa.repository.Modifying")
        // With no psiElement the method returns without any edit, even for removal.
        val psiElement = repositoryMethodPsi.psiElement ?: return
        if (modifying) {
            if (annotation == null) {
                // If no appender is available for the element, nothing is added.
                AnnotationAppender.getInstance(psiElement)?.append(
                    ktFunction.toUElement() as UDeclaration,
                    arrayOf(AnnotationInfo("org.springframework.data.jpa.repository.Modifying")),
                    true
                )
            }
        } else {
            annotation?.delete()
        }
    }

    override fun updateRepositoryParent(repositoryPsi: RepositoryPsi, parentFqn: String) {

        // Stays null unless the repository is a light class backed by a Kotlin class or object.
        val ktClassOrObject = (repositoryPsi.psiElement as? KtLightClass)?.kotlinOrigin as? KtClassOrObject
        // Only the first supertype entry is rewritten.
        val superTypeEntry = ktClassOrObject?.superTypeList?.entries?.get(0)
        // The type projections are copied before the write, so their text is still available after
        // the original entry is replaced.
        val typeArguments = PsiTreeUtil.findChildrenOfType(superTypeEntry, KtTypeProjection::class.java)
            .map { it.copy() as KtTypeProjection }

        WriteCommandAction.runWriteCommandAction(project) {
            if (superTypeEntry != null) {
                // For example, with CrudRepository<User, Long> and parentFqn set to a JPA
                // repository name, the new source is that name followed by <User, Long>.
                val typeEntrySource = if (typeArguments.isEmpty()) {
                    parentFqn
                } else {
                    "$parentFqn<${typeArguments.joinToString(", ") { it.text }}>"
                }
                val newEntry = psiFactory.createSuperTypeEntry(typeEntrySource)
                (superTypeEntry.replace(newEntry) as KtSuperTypeEntry).shortenReferences()
            } else {
                // With no existing entry, type arguments are attached only when the added entry
                // turns out to be a call entry.
                val newEntry = psiFactory.createSuperTypeEntry(parentFqn)
                val result = ktClassOrObject?.addSuperTypeListEntry(newEntry)
                if (result is KtSuperTypeCallEntry) {
                    result.addTypeArgument(typeArguments)
                }
            }
        }
    }

    override fun updateSpecification(repoPsiClass: PsiClass, useSpecification: Boolean): PsiClass {
        val ktClassOrObject = (repoPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject
        val superTypeList = ktClassOrObject?.superTypeList
        // Matches by resolved fully qualified name, so an imported or qualified reference is found
        // either way.
        val specificationEntry = superTypeList?.entries?.firstOrNull {
            (it.typeReference?.getClassFqn()) == "org.springframework.data.jpa.repository.JpaSpecificationExecutor"
        }
        WriteCommandAction.runWriteCommandAction(project) {
            if (useSpecification) {
                if (specificationEntry == null) {
                    // The entity type is taken from the light class's supertypes; when none is
                    // found the write command ends without adding the entry.
                    val domainType = RepositorySearch.getInstance(project).getDomainType { repoPsiClass.superTypes as Array<PsiType> }
                        ?: return@runWriteCommandAction
                    val entry = psiFactory.createSuperTypeEntry(
                        "org.springframework.data.jpa.repository.JpaSpecificationExecutor<${domainType.className}>"
                    )
                    ktClassOrObject?.addSuperTypeListEntry(entry)?.shortenReferences()
                }
            } else if (specificationEntry != null) {
                // After the entry is removed, optimizing imports drops the import that only it
                // used.
                superTypeList!!.removeEntry(specificationEntry)
                OptimizeImportsProcessor(project, ktClassOrObject!!.containingFile).run()
            }
        }
        // Returns the light class of the Kotlin declaration, falling back to the class passed in
        // when that cannot be obtained.
        return (ktClassOrObject?.let { it.toLightElement() } as? PsiClass) ?: repoPsiClass
    }

    override fun updateEntityGraph(repositoryMethodPsi: RepositoryMethodPsi, graph: EntityGraph) {
        val ktFunction = getKtFunction(repositoryMethodPsi)
        val graphAnn = ktFunction.findAnnotation("org.springframework.data.jpa.repository.EntityGraph")
        WriteCommandAction.runWriteCommandAction(project) {
            when {
                // An empty graph, with no attribute paths and no value, removes the annotation;
                // anything else replaces it or adds a new one.
                graph.attributePaths.isEmpty() && graph.value.isEmpty() -> {
                    graphAnn?.delete()
                }
                else -> {
                    // The annotation text is generated in Kotlin syntax so the factory can parse
                    // it as an annotation entry.
                    val annotationEntry = psiFactory.createAnnotationEntry(graph.toAnnotation(Annotation.GenerationStrategy.KOTLIN))
                    if (graphAnn != null) {
                        graphAnn.replace(annotationEntry)
                    } else {
                        ktFunction.addAnnotationEntry(annotationEntry)
                    }
                    // Shortens the qualified names in the inserted annotation across the whole
                    // function.
                    ktFunction.shortenReferences()
                }
            }
        }
    }

    /**
     * Maps the light method to its Kotlin function declaration.
     */
    private fun getKtFunction(repositoryMethodPsi: RepositoryMethodPsi) =
        ((repositoryMethodPsi.psiMethod as? KtLightMethod)?.kotlinOrigin as KtFunction)
}
