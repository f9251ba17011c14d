/*
 * Writes repository settings into Java source by editing PSI: nullability, @Async, @Modifying and
 * @EntityGraph annotations on repository methods, the parent repository reference, and
 * JpaSpecificationExecutor in the extends list. Most edits run inside WriteCommandAction, which
 * IntelliJ requires for PSI changes and which makes them undoable as one command. The @Modifying
 * path instead delegates to AnnotationAppender and AnnotationReplacer. New annotations are built
 * from fully qualified text and then shortened to simple names with imports by
 * JavaCodeStyleManager.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.util.NullabilityCommonUtils
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiReferenceParameterList
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.impl.light.LightClassReference
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

class JavaRepositoryUpdater(val project: Project): RepositoryUpdater {

    private val elementFactory: PsiElementFactory = PsiElementFactory.getInstance(project)
    private val codeStyleManager: JavaCodeStyleManager = JavaCodeStyleManager.getInstance(project)

    override fun updateNullability(nullability: BasicRepositoryAttribute.Nullability?,
                                   repositoryMethodPsi: RepositoryMethodPsi) {
        // NotSet collapses to null, so both a null argument and NotSet mean that any present
        // nullability annotation is removed.
        val newMethodReturnTypeNullability = if (nullability == BasicRepositoryAttribute.Nullability.NotSet) {
            null
        } else {
            nullability
        }

        val repoPsiMethod = repositoryMethodPsi.psiMethod
        // Any known nullability annotation is found, not only the preferred one, so switching
        // libraries replaces the old annotation instead of adding a second.
        val presentNullabilityAnno = AnnotationUtil.findAnnotation(repoPsiMethod, *NullabilityCommonUtils.ALL_NULLABILITY_ANNO_FQNS)

        WriteCommandAction.runWriteCommandAction(repoPsiMethod.project) {
            if (newMethodReturnTypeNullability == null) {
                presentNullabilityAnno?.delete()
            } else {
                val module = repoPsiMethod.module()
                // If the module yields no preferred annotation name, nothing is written and any
                // present annotation is left as it is.
                val nullabilityAnnFqn = newMethodReturnTypeNullability.getPreferredAnnoFqn(project, module)
                        ?: return@runWriteCommandAction

                val newAnno = elementFactory.createAnnotationFromText("@$nullabilityAnnFqn", repoPsiMethod)
                // Replacing keeps the annotation's place; a new one goes at the start of the
                // modifier list, since addAfter with a null anchor inserts first.
                val addedAnno = if (presentNullabilityAnno != null) {
                    presentNullabilityAnno.replace(newAnno)
                } else {
                    repoPsiMethod.modifierList.addAfter(newAnno, null)
                }

                codeStyleManager.shortenClassReferences(addedAnno)
            }
        }
    }

    override fun updateAsyncAnnotation(async: Boolean, repositoryMethodPsi: RepositoryMethodPsi) {
        val repoPsiMethod = repositoryMethodPsi.psiMethod
        // Only Spring's @Async is looked for, and a new one is added only when none is present, so
        // it is never duplicated.
        val asyncAnn = AnnotationUtil.findAnnotation(repoPsiMethod, "org.springframework.scheduling.annotation.Async")

        WriteCommandAction.runWriteCommandAction(repoPsiMethod.project) {
            if (!async) {
                asyncAnn?.delete()
            } else if (asyncAnn == null){
                val newAnn = elementFactory.createAnnotationFromText("@org.springframework.scheduling.annotation.Async", repoPsiMethod)
                codeStyleManager.shortenClassReferences(repoPsiMethod.modifierList.addAfter(newAnn, null))
            }
        }
    }

    override fun updateModifying(modifying: Boolean, repositoryMethodPsi: RepositoryMethodPsi) {
        val psiMethod = repositoryMethodPsi.psiMethod
        val modifyingAnn = AnnotationUtil.findAnnotation(psiMethod, "org.springframework.data.jpa.repository.Modifying")
        // Without a PSI element the method does nothing, whether adding or removing.
        val psiElement = repositoryMethodPsi.psiElement
                ?: return

        if (modifying) {
            if (modifyingAnn == null) {
                // The element must convert to a UDeclaration for this cast; if no appender is
                // available for it, nothing is added.
                AnnotationAppender.getInstance(psiElement)?.append(psiElement.toUElement() as UDeclaration,
                        arrayOf(AnnotationInfo("org.springframework.data.jpa.repository.Modifying")), true)
            }
        } else if (modifyingAnn != null) {
            AnnotationReplacer.getInstance(psiElement)?.removeAnnotation(modifyingAnn)
        }
    }

    override fun updateRepositoryParent(repositoryPsi: RepositoryPsi, parentFqn: String) {
        // Returns without change when the repository has no parent reference or parentFqn does not
        // resolve in all scope, libraries included.
        val parentRefElement = repositoryPsi.parentRepositoryRefElement ?: return
        val project = repositoryPsi.project

        val foundParentClass = JavaPsiFacade.getInstance(project)
                .findClass(parentFqn, GlobalSearchScope.allScope(project)) ?: return


        val elementFactory = PsiElementFactory.getInstance(project)
        WriteCommandAction.runWriteCommandAction(project) {
            val children = parentRefElement.children

            //preserve generics
            var copyParameterList: PsiReferenceParameterList? = null
            // For a reference such as CrudRepository<User, Long>, the second child is the
            // parameter list <User, Long>, which is copied before the replace discards it.
            if (children.size >= 2 && children[1] is PsiReferenceParameterList) {
                copyParameterList = children[1].copy() as PsiReferenceParameterList
            }

            val newParentRef = parentRefElement.replace(elementFactory.createClassReferenceElement(foundParentClass))
            if (newParentRef is PsiJavaCodeReferenceElement && copyParameterList != null) {
                val newChildren = newParentRef.children
                // If the new reference already has a parameter list as its second child, that list
                // is overwritten; otherwise the copied list is appended.
                if (newChildren.size == 2 && newChildren[1] is PsiReferenceParameterList)
                    newChildren[1].replace(copyParameterList)
                else
                    newParentRef.add(copyParameterList)
            }
        }
    }

    /**
     * Returns null only when the class has no extends list; otherwise it returns the same class
     * after the edit.
     */
    override fun updateSpecification(repoPsiClass: PsiClass, useSpecification: Boolean): PsiClass? {
        val extendsList = repoPsiClass.extendsList ?: return null
        // Matching by fully qualified name means an executor already extended is never added
        // twice.
        val specificationElement = extendsList.referenceElements.firstOrNull { it.qualifiedName == "org.springframework.data.jpa.repository.JpaSpecificationExecutor" }

        WriteCommandAction.runWriteCommandAction(project) {
            if (useSpecification) {
                if (specificationElement == null) {
                    addSpecificationInterface(repoPsiClass, extendsList)
                }
            } else {
                specificationElement?.delete()
            }
        }
        return repoPsiClass
    }

    override fun updateEntityGraph(repositoryMethodPsi: RepositoryMethodPsi,
                                   graph: EntityGraph) {
        val repoPsiMethod = repositoryMethodPsi.psiMethod
        val graphAnn = AnnotationUtil.findAnnotation(repoPsiMethod, "org.springframework.data.jpa.repository.EntityGraph")

        WriteCommandAction.runWriteCommandAction(repoPsiMethod.project) {
            // A graph with neither attribute paths nor a value means removal; the early return
            // then skips the reference shortening below.
            if (graph.attributePaths.isEmpty() && graph.value.isEmpty()) {
                graphAnn?.delete()
                return@runWriteCommandAction
            } else {
                // The graph is rendered as Java annotation text, which replaces any present
                // @EntityGraph or is inserted at the start of the modifiers.
                val annotationText = graph.toAnnotation(Annotation.GenerationStrategy.JAVA)
                val newAnn = elementFactory.createAnnotationFromText(annotationText, repoPsiMethod)

                if (graphAnn != null) {
                    graphAnn.replace(newAnn)
                } else {
                    repoPsiMethod.modifierList.addAfter(newAnn, null)
                }
            }
            // Shortening covers the whole method, not only the new annotation.
            codeStyleManager.shortenClassReferences(repoPsiMethod)
        }

    }

    /**
     * Nothing is added if the repository's domain type cannot be found from its supertypes or
     * JpaSpecificationExecutor is not on the classpath.
     */
    private fun addSpecificationInterface(repoPsiClass: PsiClass, extendsList: PsiReferenceList) {
        val elementFactory = PsiElementFactory.getInstance(project)

        //added class
        val repoDomainType = RepositorySearch.getInstance(project).getDomainType { repoPsiClass.superTypes }
                ?: return
        val newParentClass = JavaPsiFacade.getInstance(project).findClass("org.springframework.data.jpa.repository.JpaSpecificationExecutor",
                GlobalSearchScope.allScope(project)) ?: return

        // For a domain class Order, genericType is Order and parentType is
        // JpaSpecificationExecutor<Order>.
        val genericType = elementFactory.createTypeByFQClassName(repoDomainType.className)
        val parentType = elementFactory.createType(newParentClass, genericType)

        //add parent reference with generic
        val newRef = LightClassReference(PsiManager.getInstance(project), parentType.presentableText, newParentClass)
        extendsList.add(newRef)
    }
}
