@file:JvmName("TFProviderKt")

package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.utils.getConstantValue

/**
 * Keeps only attributes whose value resolves to a constant; others are silently dropped, so the
 * map may be empty.
 */
fun TFConfiguration.getConstantProviderProperties(provider: TFProvider): Map<String, String> {
    return provider.block.attributes
            .mapValues { e -> getConstantValue(e.value) }
            .filterValues { it != null }
            .mapValues { it.value!! }
}
