package com.telsaria.ampsbb.inspection

import com.intellij.openapi.util.TextRange

/**
 * One segment of a resource path literal, with its range inside that literal.
 */
internal class PathSegmentInfo(
        val text: String,
        val textRange: TextRange,

) {

    // Absolute path to the variable segment.
    lateinit var absolutePath: String

    // Path to the variable segment relative to the test resources folder.
    lateinit var relativePathFromTestResource: String
}
