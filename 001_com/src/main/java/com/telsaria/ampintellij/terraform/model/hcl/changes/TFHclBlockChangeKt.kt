@file:JvmName("TFHclBlockChangeKt")

package com.telsaria.ampintellij.terraform.model.hcl.changes

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock

/**
 * The change is a live view and base stays unchanged until commit is called.
 */
fun TFHclBlock.startChange(): TFHclBlockChange = TFHclBlockChange(this)

fun TFHclBlock.edit(actions: TFHclBlock.() -> Unit) {
    val change = startChange()
    // If the actions throw, commit is never reached and base is left unmodified.
    change.apply(actions)
    change.commit()
}
