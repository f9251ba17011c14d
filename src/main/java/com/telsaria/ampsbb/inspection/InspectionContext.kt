/*
 * Holds one path literal's element, file path, parsed segments, leading-slash flag and resource
 * prefix together.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.psi.PsiElement

internal class InspectionContext(
        val psiLiteral: PsiElement,
        val filePath: String,
        val segments: List<PathSegmentInfo>,
        val isStartWithSlash: Boolean,
        val resourcePrefix: SpringResourcePrefix,
)
