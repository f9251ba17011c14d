package com.telsaria.ampintellij.terraform.model.hcl

interface TFBlockBody : TFObjectBody, TFBodyWithBlocks {
    val elements: List<TFBlockBodyElement>

    override val attributes: Map<String, TFHclExpression>

    /**
     * Looks up the name in the attributes snapshot, so each call builds a fresh map.
     */
    override fun getAttribute(name: String): TFHclExpression? {
        return attributes[name]
    }
}
