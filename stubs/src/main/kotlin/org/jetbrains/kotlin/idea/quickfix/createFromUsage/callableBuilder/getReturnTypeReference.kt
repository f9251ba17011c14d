// Stand-in for the Kotlin plug-in's getReturnTypeReference helper.
package org.jetbrains.kotlin.idea.quickfix.createFromUsage.callableBuilder

import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtTypeReference

fun KtCallableDeclaration.getReturnTypeReference(): KtTypeReference? = typeReference
