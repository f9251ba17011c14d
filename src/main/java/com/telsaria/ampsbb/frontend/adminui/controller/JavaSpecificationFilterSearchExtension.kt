/*
 * Finds the classes that declare Specification methods for a given entity class. Usages of the
 * entity within the search scope are converted to UAST references. These are narrowed to
 * references that sit inside a nested type reference whose enclosing type is a Specification type.
 * The enclosing methods that pass isSpecificationMethodForEntity are kept, and the result is their
 * distinct containing classes.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.util.findUniqueUsages
import com.intellij.find.findUsages.JavaClassFindUsagesOptions
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElementOfType

class JavaSpecificationFilterSearchExtension : SpecificationFilterSearchExtension {
    override fun findFiltersForEntity(entityPsi: PsiClass, searchScope: GlobalSearchScope): Set<PsiClass> {
        // Precondition: the entity's own file must lie within the scope, otherwise
        // IllegalArgumentException is thrown.
        require(searchScope.contains(entityPsi.containingFile.virtualFile))
        // Only method usages are searched, with field and inherited usages excluded and import
        // statements skipped, so imports never count as filter references.
        val options = JavaClassFindUsagesOptions(searchScope)
        options.isFieldsUsages = false
        options.isMethodsUsages = true
        options.isIncludeInherited = false
        options.isSkipImportStatements = true
        // Example: in a method with return type Specification<Order>, the reference Order has a
        // type reference as its parent, and the outer type reference is Specification<Order>, so
        // the method's class is returned. A class with several such methods appears only once.
        return entityPsi
            .findUniqueUsages(options)
            .asSequence()
            .mapNotNull { it.element }
            .mapNotNull { it.toUElementOfType<UReferenceExpression>() }
            // See which usages of our entity class are inside type references
            .mapNotNull { it.uastParent as? UTypeReferenceExpression }
            .mapNotNull { it.getParentOfType<UTypeReferenceExpression>() }
            // keep only the enclosing types that are Specification types
            .filter { it.type.isSpecificationType }
            // select the methods containing these Specification types
            .mapNotNull { it.getParentOfType<UMethod>() }
            .distinct()
            .filter { it.isSpecificationMethodForEntity(entityPsi) }
            // take the classes to which these functions belong
            .mapNotNull { it.getContainingUClass() }
            .map { it.javaPsi }
            .distinct()
            .toSet()
    }
}
