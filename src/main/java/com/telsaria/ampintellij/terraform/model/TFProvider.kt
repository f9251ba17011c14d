/*
 * Wraps a provider block, reading its name and alias and reading or writing attributes through the
 * block. create builds a new mutable block labelled provider and name, and
 * getConstantProviderProperties keeps the attributes whose constant value can be resolved.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute
import com.telsaria.ampintellij.terraform.model.utils.getConstantValue

class TFProvider(val hclBlock: TFHclBlock): TFConfigurationElement {
    val block: TFHclBlock get() = hclBlock

    val name: String get() = hclBlock.identifiers.getOrElse(1) {""}

    val alias: String? get() = hclBlock.getStringAttribute("alias")

    override val ref: String get() = createRef(name, alias)

    fun findProperty(name: String): TFHclExpression? {
        return hclBlock.getAttribute(name)
    }

    fun setProperty(name: String, expr: TFHclExpression?) {
        hclBlock.setAttribute(name, expr)
    }

    companion object {

        fun of(block: TFHclBlock): TFProvider {
            return TFProvider(block)
        }

        fun create(name: String, alias: String?, init: TFHclBlock.() -> Unit): TFProvider {
            val block = TFHclBlockMutable.create(listOf("provider", name)) {
                // This step runs only when alias is neither null nor blank, and it runs before
                // init.
                if (!alias.isNullOrBlank()) "alias".to(alias)
                init.invoke(this)
            }
            return TFProvider(block)
        }

        /**
         * Joins name and alias with a dot and skips a null alias, so aws and east give aws.east
         * while aws and null give aws.
         */
        fun createRef(name: String, alias: String?): String {
            return listOfNotNull(name, alias).joinToString(".")
        }
    }
}

/**
 * Attributes that getConstantValue maps to null are dropped, so the later non-null assertion holds
 * for every remaining entry.
 */
fun TFConfiguration.getConstantProviderProperties(provider: TFProvider): Map<String, String> {
    return provider.block.attributes
            .mapValues { e -> getConstantValue(e.value) }
            .filterValues { it != null }
            .mapValues { it.value!! }
}
