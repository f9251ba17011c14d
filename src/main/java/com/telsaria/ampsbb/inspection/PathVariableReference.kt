/*
 * A highlighted reference that exposes the path variable name it points to.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.codeInsight.highlighting.HighlightedReference

interface PathVariableReference : HighlightedReference {
  val name: String
}
