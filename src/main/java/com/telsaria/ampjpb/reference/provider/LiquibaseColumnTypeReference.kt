/*
 * A reference spanning the value text of a Liquibase column type attribute. It resolves through
 * LiquibaseDataTypeManager to the class for the named type, ignoring any parameter list. Its
 * completion offers every target database type, matched without regard to case.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.xml.XmlAttributeValue

class LiquibaseColumnTypeReference(attributeValue: XmlAttributeValue) :
        PsiReferenceBase<PsiElement>(attributeValue, ElementManipulators.getValueTextRange(attributeValue), true) {

    val project: Project = attributeValue.project
    val dataTypeManager: LiquibaseDataTypeManager = LiquibaseDataTypeManager.getInstance(project)
    /**
     * The value is captured once, when the reference is created, and resolve works on this
     * snapshot.
     */
    val typeName: String = attributeValue.value

    override fun resolve(): PsiElement? {
        if (typeName.isBlank()) return null
        var typeWithoutParams = typeName
        // At least one character must come before "(", so "varchar(255)" and "varchar (255)" both
        // become "varchar" after the trim below, while "(255)" is looked up unchanged.
        if (".+\\s*\\(.*".toRegex().matches(typeName)) {
            typeWithoutParams = typeName.substringBefore('(')
        }
        return dataTypeManager.findDataTypeClassByType(typeWithoutParams.trim())
    }

    override fun getVariants(): Array<Any> {
        val allVariants = dataTypeManager.getAllDbTargetTypes(null)
        return allVariants.map {
            // Case-insensitive matching lets a typed "VARCHAR" match a lowercase variant.
            withAnalyticsEvent(JpbLookupElements.element(it, null).withCaseSensitivity(false), CompletionId("liquibase.column.type.xml"))
        }.toTypedArray<Any>()
    }
}
