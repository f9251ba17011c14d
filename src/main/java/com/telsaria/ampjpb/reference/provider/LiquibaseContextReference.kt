/*
 * Offers completion for a Liquibase context attribute value, listing every context the project
 * search helper finds; resolve always returns null, so the reference serves completion only and
 * never navigates.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttributeValue

class LiquibaseContextReference(attributeValue: XmlAttributeValue) : LiquibaseReference(attributeValue) {

    override fun resolve(): PsiElement? = null

    override fun getVariants(): Array<Any> {
        val contexts = LiquibaseSearchHelper.getInstance(project).findAllContexts()
        return contexts.map { context -> JpbLookupElements.element(context, null) }.toTypedArray()
    }
}
