// Stand-in for the Kotlin plug-in's removeOverrideModifier helper.
package org.jetbrains.kotlin.idea.refactoring.safeDelete

import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtModifierListOwner

fun KtModifierListOwner.removeOverrideModifier() = removeModifier(KtTokens.OVERRIDE_KEYWORD)
