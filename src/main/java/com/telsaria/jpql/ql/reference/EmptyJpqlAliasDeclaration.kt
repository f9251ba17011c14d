/*
 * Stands in as the alias declaration of an entity access that has no alias. Its parent is that
 * entity access and its referenced element is the entity access's identifier, and it has an empty
 * name and no name identifier.
 */
package com.telsaria.jpql.ql.reference

import com.telsaria.jpql.ql.psi.JpqlAliasDeclaration
import com.telsaria.jpql.ql.psi.JpqlEntityAccess
import com.telsaria.jpql.ql.psi.JpqlIdentifier
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement

internal class EmptyJpqlAliasDeclaration(private val parent: JpqlEntityAccess) : FakePsiElement(), JpqlAliasDeclaration {
    override fun getParent(): PsiElement = parent
    override fun getName(): String = ""
    override fun getNameIdentifier(): PsiElement? = null
    override fun getIdentifier(): JpqlIdentifier = throw ProcessCanceledException()
    override fun getReferencedElement(): JpqlIdentifier = parent.identifier
}
