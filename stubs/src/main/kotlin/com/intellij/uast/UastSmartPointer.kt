// Stand-in for the IntelliJ Platform's UastSmartPointer: a UAST element kept through its PSI's smart pointer.
package com.intellij.uast

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

class UastSmartPointer<T : UElement>(element: T, private val elementClass: Class<T>) {
    private val pointer = element.sourcePsi?.let { SmartPointerManager.createPointer(it) }

    val element: T?
        get() = pointer?.element.toUElement(elementClass)
}

inline fun <reified T : UElement> T.createUastSmartPointer(): UastSmartPointer<T> = UastSmartPointer(this, T::class.java)

/** Counts changes of code UAST reads (the PSI of the project). */
class UastModificationTracker private constructor(private val project: Project) : ModificationTracker {
    override fun getModificationCount(): Long = PsiManager.getInstance(project).modificationTracker.modificationCount

    companion object {
        /**
         * This stub builds a new tracker on each call, while the platform returns one shared
         * service per project.
         */
        @JvmStatic
        fun getInstance(project: Project): UastModificationTracker = UastModificationTracker(project)
    }
}
