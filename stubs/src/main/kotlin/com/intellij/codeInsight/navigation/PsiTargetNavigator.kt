// Stand-in for the IntelliJ Platform's PsiTargetNavigator: picks one of several targets (the selected or the first)
// and hands it to the processor.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import java.util.function.Supplier

class PsiTargetNavigator<T : PsiElement>(val supplier: Supplier<Collection<T>>) {
    constructor(elements: List<T>) : this(Supplier { elements })
    constructor(elements: Array<T>) : this(Supplier { elements.toList() })

    private var selection: T? = null
    private var presentationProvider: ((T) -> Any?)? = null

    fun selection(selection: T?): PsiTargetNavigator<T> = apply { this.selection = selection }

    fun presentationProvider(provider: (T) -> Any?): PsiTargetNavigator<T> = apply { presentationProvider = provider }

    /** With one target (or a selection) the processor gets it; returns whether a target was processed. */
    fun navigate(editor: Editor?, title: String?, processor: (T) -> Boolean): Boolean {
        val targets = supplier.get()
        val target = selection?.takeIf { it in targets } ?: targets.firstOrNull() ?: return false
        return processor(target)
    }
}
