/*
 * Exposes a Liquibase plugin CreateSequence DOM element through this plugin's own CreateSequence
 * interface, so callers need not depend on the Liquibase types.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.liquibase.common.dom.CreateSequence as LiquibaseCreateSequence

/**
 * DomElement members are forwarded to the wrapped element by delegation, and each getter returns
 * whatever the wrapped element returns for that attribute.
 */
open class JpabCreateSequenceWrapper(private val createSequence: LiquibaseCreateSequence) : CreateSequence, DomElement by createSequence {
    override fun getSequenceName(): GenericAttributeValue<String> = createSequence.sequenceName
    override fun getStartValue(): GenericAttributeValue<String> = createSequence.startValue
    override fun getIncrementBy(): GenericAttributeValue<String> = createSequence.incrementBy
}

/** Adapts the Liquibase plugin's DOM element to this plugin's [CreateSequence]. */
fun LiquibaseCreateSequence.wrap(): CreateSequence = JpabCreateSequenceWrapper(this)
