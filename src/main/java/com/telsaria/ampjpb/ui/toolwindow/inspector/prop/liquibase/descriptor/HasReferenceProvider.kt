/*
 * Declares how a descriptor supplies a PSI pattern for XML attribute values and the reference
 * provider to register for them, plus two helpers that build such patterns.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampjpb.reference.DbChangeLogCondition
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.patterns.XmlPatterns.xmlAttributeValue
import com.intellij.patterns.XmlPatterns.xmlTag
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider

interface HasReferenceProvider {
    fun getReferenceElementPattern(): ElementPattern<out PsiElement>

    fun createReferenceProvider(): PsiReferenceProvider

    // region Pattern
    fun attributeNamePattern(
        vararg attrNames: String,
    ): XmlAttributeValuePattern = xmlAttributeValue(*attrNames).with(DbChangeLogCondition())

    /**
     * Matches a value of attrName only when its grandparent, going from value to attribute to tag,
     * is a tag with local name tagName; unlike attributeNamePattern, it adds no
     * DbChangeLogCondition.
     */
    fun tagWithAttributePattern(
        tagName: String,
        attrName: String,
    ) = xmlAttributeValue(attrName)
        .withSuperParent(2, xmlTag().withLocalName(tagName))
    // endregion
}
