/*
 * Lets a configurable fill a colored component with its display text.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.intellij.ui.SimpleColoredComponent

interface ColoredTextBuilder {
    fun buildColoredText(container: SimpleColoredComponent)
}
