/*
 * Parse-tree node type for JPQL, tied to the JPQL language.
 */
package com.telsaria.jpql.ql.psi

import com.telsaria.jpql.ql.JpqlLanguage
import com.intellij.psi.tree.IElementType

class JpqlElementType(debugName: String) : IElementType(debugName, JpqlLanguage)
