/*
 * Wraps the generated flex lexer so the IDE can drive it.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.telsaria.ampsbb.aop.aspectj.lang._AspectJLexer
import com.intellij.lexer.FlexAdapter

class AspectJLexerAdapter : FlexAdapter(_AspectJLexer(null))
