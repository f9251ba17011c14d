/*
 * Resolves and completes the dotted identifiers inside a JPQL constructor expression against Java
 * packages and classes. Both public methods first check that the identifier sits in a path
 * reference whose parent is a constructor expression, and return null otherwise. Resolution joins
 * the identifiers up to and including this one into a qualified name. Completion joins the
 * identifiers before it and offers that package's classes and subpackages.
 */
package com.telsaria.jpql.ql.reference

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.jpql.ql.psi.JpqlConstructorExpression
import com.telsaria.jpql.ql.psi.JpqlIdentifier
import com.telsaria.jpql.ql.psi.JpqlPathReferenceExpression
import com.intellij.codeInsight.lookup.PackageLookupItem
import com.intellij.codeInsight.lookup.PsiTypeLookupItem
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.ResolveResult

class ConstructorReferenceResolver(private val element: JpqlIdentifier) {

    fun resolveReference(): Array<ResolveResult>? {
        val constructorReferenceExpression = getConstructorPathReferenceExpression() ?: return null

        val identifiersPath = constructorReferenceExpression.identifierList.toList()
        val elementIndex = identifiersPath.indexOf(element)
        // The path comes from the identifier's own parent, so it should always contain the
        // identifier; if it does not, require throws IllegalArgumentException.
        require(elementIndex != -1)
        val referencedElements = resolveReferencedPsiElements(identifiersPath, elementIndex)

        return PsiElementResolveResult.createResults(referencedElements)
    }

    fun getVariants(): List<Any>? {
        val constructor = getConstructorPathReferenceExpression() ?: return null

        // Only identifiers before this one form the package name, so for a.b.x the lookup uses
        // "a.b".
        val prevIdentifiers = constructor.identifierList.asSequence().takeWhile { it != element }
        val packagePath = prevIdentifiers.joinToString(".") { it.text }
        // An unknown package gives null, not an empty list.
        val psiPackage = JavaPsiFacade.getInstance(element.project).findPackage(packagePath) ?: return null

        val classCompletions = psiPackage.classes.asSequence()
            .map { it.toPsiType() }
            .map { PsiTypeLookupItem.createLookupItem(it, element) }

        val childPackageCompletions = psiPackage.subPackages.asSequence()
            .map { PackageLookupItem(it, element) }

        return (classCompletions + childPackageCompletions).toList()
    }

    private fun getConstructorPathReferenceExpression(): JpqlPathReferenceExpression? {
        val expression = element.parent as? JpqlPathReferenceExpression ?: return null
        if (expression.parent !is JpqlConstructorExpression) {
            return null
        }

        return expression
    }

    /**
     * Only the last identifier may name a class, but any identifier may name a package. For a.b.C,
     * C can yield both class a.b.C and package a.b.C, while b yields only package a.b.
     */
    private fun resolveReferencedPsiElements(identifiers: List<JpqlIdentifier>, toIndex: Int): List<PsiElement> {
        val elementPath = identifiers.asSequence()
            .take(toIndex + 1)
            .joinToString(".") { it.text }
        val javaPsiFacade = JavaPsiFacade.getInstance(element.project)

        return sequence {
            if (toIndex == identifiers.lastIndex) {
                val psiClass = javaPsiFacade.findClass(elementPath, element.resolveScope)
                yield(psiClass)
            }

            val psiPackage = javaPsiFacade.findPackage(elementPath)
            yield(psiPackage)
        }.filterNotNull().toList()
    }
}
