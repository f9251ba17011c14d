/*
 * Links bean-naming attribute values in Spring beans XML files to the bean tags they name. Only
 * files whose root is a beans tag in the beans namespace match. Each value is split into names,
 * and each name gets its own reference, which is resolved by XmlBeanSearchHelper.
 */
package com.telsaria.ampsbb.xml.reference

import com.telsaria.ampintellij.util.polyReference
import com.telsaria.ampintellij.util.registerXmlAttributeValueReferences
import com.telsaria.ampintellij.util.splitWithRanges
import com.telsaria.ampintellij.util.xmlAttributeValuePattern
import com.telsaria.ampsbb.xml.XmlBeanConstants
import com.telsaria.ampsbb.xml.XmlBeanSearchHelper
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.XmlPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.search.GlobalSearchScopes

class XmlBeansReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        val filePattern = XmlPatterns.xmlFile()
                .withRootTag(
                        XmlPatterns.xmlTag()
                                .withLocalName("beans")
                                .withNamespace("http://www.springframework.org/schema/beans"))

        // c: and p: namespace attributes ending with "-ref" also point to beans
        val atrPatterns = XmlBeanReference.entries.map {
            // Spreading attrNames gives one pattern per tag, so BEAN covers parent, factory-bean
            // and depends-on together.
            xmlAttributeValuePattern(it.tag, *it.attrNames).inFile(filePattern)
        } + xmlAttributeValuePattern("bean") {
            it.endsWith("-ref")
        }
                .withNamespace("http://www.springframework.org/schema/c", "http://www.springframework.org/schema/p")
                .inFile(filePattern)

        registerXmlAttributeValueReferences(registrar, StandardPatterns.or(*atrPatterns.toTypedArray()))
        { element ->
            val searchScope = GlobalSearchScopes.projectProductionScope(element.project)

            // The quote character is added to the name delimiters, so a multi-name value gets one
            // reference per name.
            element.text.splitWithRanges(*XmlBeanConstants.beanNamesDelimiters, '"')
                    .map { (value, range) ->
                        element.polyReference(TextRange(range.first, range.last + 1), true) {
                            XmlBeanSearchHelper.getInstance(element.project)
                                    .findBeanTags(value.trim(), searchScope)
                                    .toList()
                        }
                    }
                    .toList()
        }
    }
}
