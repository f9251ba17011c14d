@file:JvmName("TFHclFileChangeKt")

package com.telsaria.ampintellij.terraform.model.hcl.changes

import com.telsaria.ampintellij.terraform.model.hcl.TFHclFile

fun TFHclFile.startChange(): TFHclFileChange = TFHclFileChange(this)

fun TFHclFile.edit(actions: TFHclFile.() -> Unit) {
    val change = startChange()
    // If the actions throw, the change is discarded and the file is left untouched.
    change.apply(actions)
    change.commit()
}
