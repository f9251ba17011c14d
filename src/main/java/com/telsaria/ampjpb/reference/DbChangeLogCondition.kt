/*
 * Pattern condition that accepts an XML element only when LiquibaseConstant recognizes its
 * containing file as a Liquibase changelog.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.patterns.PatternCondition
import com.intellij.psi.xml.XmlElement
import com.intellij.util.ProcessingContext

class DbChangeLogCondition : PatternCondition<XmlElement>("DbChangeLogCondition") {

    override fun accepts(t: XmlElement, context: ProcessingContext?): Boolean {
        return LiquibaseConstant.isLiquibaseChangeLog(t.containingFile)
    }
}
