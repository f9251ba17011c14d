/*
 * Holds the settings of a sequence-based id generator; isSystemIdx is the only value that can
 * change after construction.
 */
package com.telsaria.ampjpb.model

class SequenceGenerator(
        val name: String,
        val sequenceName: String,
        val initialValue: Int,
        val allocationSize: Int
) {

    var isSystemIdx = false

    /**
     * Nulls become an empty sequence name, an initial value of 1 and an allocation size of 50;
     * Long values are narrowed with toInt, so values outside the Int range wrap.
     */
    constructor(name: String, sequenceName: String?, initialValue: Long?, allocationSize: Long?) : this(
        name,
        sequenceName.orEmpty(),
        initialValue?.toInt() ?: 1,
        allocationSize?.toInt() ?: 50
    )

}
