package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock

sealed interface TFResource: TFConfigurationElement {
    val block: TFHclBlock

    val isData: Boolean
    val type: String
    val name: String
    /**
     * data "aws_ami" "x" gives "data.aws_ami.x"; a managed resource omits the prefix.
     */
    override val ref: String get() = listOfNotNull(if (isData) "data" else null, type, name).joinToString(".")

    fun hasProperty(name: String, rawExpr: String): Boolean
    fun hasStringProperty(name: String, value: String): Boolean

    companion object {
        private val resourceKeywords = setOf("data", "resource")

        /**
         * Throws IllegalArgumentException unless the first identifier is "data" or "resource";
         * ofSafely returns null instead.
         */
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
