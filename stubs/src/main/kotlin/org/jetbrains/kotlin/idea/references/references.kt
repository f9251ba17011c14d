// Stand-in for the Kotlin plug-in's reference utilities: the main reference of a Kotlin name.
package org.jetbrains.kotlin.idea.references

import org.jetbrains.kotlin.psi.KtSimpleNameExpression

val KtSimpleNameExpression.mainReference: KtSimpleNameReference
    get() = KtSimpleNameReference(this)
