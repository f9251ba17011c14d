// Stand-in for the IntelliJ Platform's UI DSL gaps: spaces around a cell or a row.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
    constructor(all: Int) : this(all, all, all, all)

    val width: Int get() = left + right
    val height: Int get() = top + bottom

    companion object {
        @JvmField
        val EMPTY = UnscaledGaps(0)
    }
}

data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0) {
    val height: Int get() = top + bottom

    companion object {
        @JvmField
        val EMPTY = UnscaledGapsY(0, 0)
    }
}
