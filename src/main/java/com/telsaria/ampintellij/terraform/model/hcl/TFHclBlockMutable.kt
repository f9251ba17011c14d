/*
 * A concrete block with its own new mutable body. Both factories copy the identifiers, then run
 * init on the new block, so its contents are filled before it is returned.
 */
package com.telsaria.ampintellij.terraform.model.hcl

class TFHclBlockMutable(override val identifiers: List<String>) : TFHclBlock {
    override val body = TFBlockBodyMutable()

    companion object {
        fun create(identifiers: List<String>, init: TFHclBlock.() -> Unit): TFHclBlockMutable {
            return TFHclBlockMutable(identifiers.toList()).apply(init)
        }

        fun create(identifiers: Array<out String>, init: TFHclBlock.() -> Unit): TFHclBlockMutable {
            return TFHclBlockMutable.create(identifiers.toList(), init)
        }
    }
}
