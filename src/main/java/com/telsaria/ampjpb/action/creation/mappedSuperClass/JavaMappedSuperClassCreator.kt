/*
 * Supplies the Java-specific steps for creating a mapped superclass. It chooses which members to
 * pull up, pairing a property field with its getter and setter. It swaps annotations using Java
 * PSI built from fully qualified text. After a pull-up it renames classes so that references in
 * the moved members are retargeted.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.generateUniqueClassName
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.rename
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.refactoring.memberPullUp.PullUpProcessor
import com.intellij.refactoring.util.classMembers.MemberInfo

class JavaMappedSuperClassCreator(project: Project) : MappedSuperClassCreator(project) {

    override fun addMemberInfo(psiMember: PsiMember, superEntity: Entity, members: MutableList<MemberInfo>) {
        // A physical method that is not a property accessor is added on its own, and the early
        // return below then ends the call.
        if (psiMember is PsiMethod && psiMember.isPhysical && PropertyUtilBase.findPropertyFieldByMember(psiMember) == null) {
            members += MemberInfo(psiMember)
        }

        // When the member resolves to a property field, the getter, the setter and the field
        // itself are added together, so a property moves as a unit.
        val field = PropertyUtilBase.findPropertyFieldByMember(psiMember)
                ?: return

        var getter = PropertyUtilBase.findGetterForField(field)
        // A getter is skipped only when it is not physical and the super entity uses a Lombok
        // getter. The same rule applies to setters below.
        if (getter != null && (getter.isPhysical || !superEntity.isLombokGetter)) {
            members += MemberInfo(getter)
        }

        var setter = PropertyUtilBase.findSetterForField(field)
        if (setter != null && (setter.isPhysical || !superEntity.isLombokSetter)) {
            members += MemberInfo(setter)
        }

        members += MemberInfo(field)
    }

    /**
     * Java annotation text can be the fully qualified name itself, so it is returned unchanged.
     */
    override fun prepareAnnotationText(annotationFqn: String) = annotationFqn

    override fun replaceAnnotation(psiClass: PsiClass, oldAnnotation: PsiAnnotation, newAnnotationFqn: String) {
        val javaElementFactory = JavaPsiFacade.getElementFactory(project)
        // The annotation is created with psiClass as its context before it replaces the old one in
        // place.
        val newAnnotation = javaElementFactory.createAnnotationFromText(newAnnotationFqn, psiClass)
        oldAnnotation.replace(newAnnotation)
    }

    override val annotationRenderer: AnnotationRenderer
        get() = JavaAnnotationRenderer()

    // Temporarily renames the target class so that references to the parent class inside the
    // moved members can be retargeted to the target class name
    override fun convertParentReturnTypes(targetClass: PsiClass, parentClass: PsiClass, pullUpProcessor: PullUpProcessor) = with(targetClass) {
        // Both classes must be named, because a null name throws here.
        val targetClassName = name!!
        val parentClassName = parentClass.name!!
        val containingDirectory = containingFile.containingDirectory
        // A unique name starting with "Tmp" is generated in the target's own directory and
        // package, so renaming the target to it does not clash with an existing class.
        val tmpClassName = containingDirectory.generateUniqueClassName(getPackage(), "Tmp")

        val movedMembers = pullUpProcessor.movedMembers
                .filter { it.containingClass?.qualifiedName == parentClass.qualifiedName }
                .toTypedArray<PsiElement>()
        val movedMembersScope = LocalSearchScope(movedMembers)

        // The target first gives up its name inside itself, so the parent can briefly take that
        // name within the moved members. The target's name is then restored last.
        targetClass.rename(tmpClassName, LocalSearchScope(targetClass))
        parentClass.rename(targetClassName, movedMembersScope)
        parentClass.rename(parentClassName, movedMembersScope)
        targetClass.rename(targetClassName, LocalSearchScope(targetClass))
    }
}
