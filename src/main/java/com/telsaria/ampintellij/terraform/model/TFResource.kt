/*
 * Models data and resource blocks. of throws IllegalArgumentException for any other block, while
 * ofSafely returns null. The extensions build references and identifiers from ref, match a
 * resource to a provider by type prefix and alias, and search attribute text for another
 * resource's ref.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.getAttributeText
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute
import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind

sealed interface TFResource: TFConfigurationElement {
    val block: TFHclBlock

    val isData: Boolean
    val type: String
    val name: String
    /**
     * A data block of type aws_ami named x gives data.aws_ami.x, and a managed resource leaves out
     * the data prefix.
     */
    override val ref: String get() = listOfNotNull(if (isData) "data" else null, type, name).joinToString(".")

    fun hasProperty(name: String, rawExpr: String): Boolean
    fun hasStringProperty(name: String, value: String): Boolean

    companion object {
        private val resourceKeywords = setOf("data", "resource")

        fun of(block: TFHclBlock): TFResourceImpl {
            return ofSafely(block) ?: throw IllegalArgumentException("HCL Block is not TF Resource")
        }

        fun ofSafely(block: TFHclBlock): TFResourceImpl? {
            return if (isTFResource(block)) TFResourceImpl(block) else null
        }

        fun isTFResource(block: TFHclBlock): Boolean {
            return block.identifiers.getOrNull(0) in resourceKeywords
        }
    }
}

val TFResource.kind: TerraformResourceKind
    get() = if (isData) TerraformResourceKind.DATA else TerraformResourceKind.RESOURCE

fun TFResource.getFieldRef(field: String): String = "$ref.$field"

fun TFResource.getFieldIdentifier(field: String) = TFHclIdentifier.of(getFieldRef(field))

fun TFResource.matchesProvider(providerName: String): Boolean {
    // Provider aws matches aws_instance and aws itself but not awscc_x, because an underscore must
    // follow the name.
    return type.startsWith("${providerName}_") || type == providerName
}

fun TFResource.matchesProvider(provider: TFProvider): Boolean {
    val providerAlias = block.getStringAttribute("provider")
    // When neither the resource's provider attribute nor the provider's alias is set, both are
    // null and still match.
    return matchesProvider(provider.name) &&
        providerAlias == provider.alias
}

/**
 * Test on the raw text for the whole reference, so "aws_s3.a" does not match inside "aws_s3.ab".
 */
fun TFResource.hasReference(field: String, otherResource: TFResource): Boolean {
    val attributeText = block.getAttributeText(field)
    // A missing attribute gives false, and aws_s3.a.id still matches aws_s3.a because the
    // lookahead does not exclude a dot.
    return attributeText?.let { Regex(Regex.escape(otherResource.ref) + "(?![\\w-])").containsMatchIn(it) } ?: false
}

val TFResource.resourceIdentifier
    get() = TFHclIdentifier.of(ref)
