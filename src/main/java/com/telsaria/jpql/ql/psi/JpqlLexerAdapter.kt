package com.telsaria.jpql.ql.psi

import com.intellij.lexer.FlexAdapter

/**
 * The JPQL lexer as a platform lexer.
 */
class JpqlLexerAdapter : FlexAdapter(JpqlLexer())
