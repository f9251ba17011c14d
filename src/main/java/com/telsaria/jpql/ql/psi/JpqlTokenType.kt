/*
 * Token type for JPQL lexing, tied to the JPQL language.
 */
package com.telsaria.jpql.ql.psi

import com.telsaria.jpql.ql.JpqlLanguage
import com.intellij.psi.tree.IElementType

class JpqlTokenType(debugName: String) : IElementType(debugName, JpqlLanguage)
