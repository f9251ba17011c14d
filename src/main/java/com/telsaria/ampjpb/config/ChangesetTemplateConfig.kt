/*
 * Serializable settings for a Liquibase changeset template, stored as XML attributes under the
 * liquibase-changeset-templates tag. Instances can be built empty, from a name, or as a copy of
 * another, and equality covers all four persisted fields.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("liquibase-changeset-templates")
class ChangesetTemplateConfig {

    @Attribute("objectQuotingStrategy")
    var name: String = ""

    /**
     * Null is kept apart from false here and in runOnChange, and equals treats null and false as
     * different values.
     */
    @Attribute("failOnError")
    var failOnError: Boolean? = null

    @Attribute("runOnChange")
    var runOnChange: Boolean? = null

    @Attribute("createPrecondition")
    var createPrecondition: Boolean = false

    constructor()

    constructor(name: String) {
        this.name = name
    }

    constructor(other: ChangesetTemplateConfig) {
        copyFrom(other)
    }

    fun copyFrom(other: ChangesetTemplateConfig) {
        name = other.name
        failOnError = other.failOnError
        runOnChange = other.runOnChange
        createPrecondition = other.createPrecondition
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ChangesetTemplateConfig
        if (name != other.name) return false
        if (failOnError != other.failOnError) return false
        if (runOnChange != other.runOnChange) return false
        if (createPrecondition != other.createPrecondition) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier scheme over the same fields as equals, where a null Boolean
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + failOnError.hashCode()
        result = 31 * result + runOnChange.hashCode()
        result = 31 * result + createPrecondition.hashCode()
        return result
    }
}
