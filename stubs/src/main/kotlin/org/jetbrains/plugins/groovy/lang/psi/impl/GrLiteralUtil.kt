// Stand-in for the Groovy plug-in's literal helpers: the text a literal denotes, where it is a string.
package org.jetbrains.plugins.groovy.lang.psi.impl

import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteral

fun GrLiteral.stringValue(): String? = value as? String
