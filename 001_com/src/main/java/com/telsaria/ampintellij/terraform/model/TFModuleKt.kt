@file:JvmName("TFModuleKt")

package com.telsaria.ampintellij.terraform.model

/**
 * Only relative paths count as local; "/abs", "modules/x" and a null source give false.
 */
val TFModule.isLocalSource get(): Boolean {
    val source = this.source
    return source != null && (source.startsWith("./") || source.startsWith("../"))
}
