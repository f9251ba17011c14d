// Stand-in for the IntelliJ Platform's default code insight context: the one context of a file when there is no choice.
package com.intellij.codeInsight.multiverse

private object DefaultContext : CodeInsightContext {
    override fun toString(): String = "DefaultContext"
}

fun defaultContext(): CodeInsightContext = DefaultContext
