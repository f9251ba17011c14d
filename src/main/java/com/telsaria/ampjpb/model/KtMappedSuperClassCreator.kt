/*
 * Kotlin-specific handling of mapped superclass creation, where each member is wrapped in a plain
 * MemberInfo and annotation swaps edit the Kotlin source behind a light class instead of its Java
 * view. Annotation text goes through deleteFirstAt, annotations are rendered by a
 * KotlinAnnotationRenderer, and return-type conversion after pull-up is skipped.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.action.creation.mappedSuperClass.MappedSuperClassCreator
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.refactoring.memberPullUp.PullUpProcessor
import com.intellij.refactoring.util.classMembers.MemberInfo
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightAbstractAnnotation
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtMappedSuperClassCreator(project: Project) : MappedSuperClassCreator(project) {

    override fun addMemberInfo(psiMember: PsiMember, entity: Entity, members: MutableList<MemberInfo>) {
        // Every member is added without any check; the entity argument is not used.
        members += MemberInfo(psiMember)
    }

    override fun prepareAnnotationText(annotationFqn: String) = deleteFirstAt(annotationFqn)

    /**
     * Changes something only when the class is a KtLightClass and the old annotation is a
     * KtLightAbstractAnnotation, both with a Kotlin origin; in any other case the call does
     * nothing.
     */
    override fun replaceAnnotation(psiClass: PsiClass, oldAnnotation: PsiAnnotation, newAnnotationFqn: String) {
        (psiClass as? KtLightClass)?.kotlinOrigin?.let { ktClassOrObject ->
            val ktPsiFactory = KtPsiFactory(project)
            val newEntry = ktPsiFactory.createAnnotationEntry(newAnnotationFqn)
            (oldAnnotation as? KtLightAbstractAnnotation)?.kotlinOrigin?.let { ktCallElement ->
                ktCallElement.replace(newEntry)
                // References are shortened across the whole class after the swap, so the entry
                // built from the fully qualified name is also covered.
                ktClassOrObject.shortenReferences()
            }
        }
    }

    override val annotationRenderer: AnnotationRenderer get() = KotlinAnnotationRenderer()

    /**
     * Does nothing for Kotlin classes.
     */
    override fun convertParentReturnTypes(targetClass: PsiClass, parentClass: PsiClass, pullUpProcessor: PullUpProcessor) = Unit
}
