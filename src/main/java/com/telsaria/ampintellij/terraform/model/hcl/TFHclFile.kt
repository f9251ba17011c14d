/*
 * A top-level HCL file: a block container that also carries a name.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclFile : TFBodyWithBlocks {
    val name: String
}
