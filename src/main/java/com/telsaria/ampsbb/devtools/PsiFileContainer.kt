/*
 * Keeps smart pointers to a growing list of PSI files rather than raw PsiFile references, and runs
 * every registered Runnable listener after each add or clear. Readers get a snapshot copy of the
 * pointers through filePointers.
 */
package com.telsaria.ampsbb.devtools

import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class PsiFileContainer {

    private val filesInternal = ArrayList<SmartPsiElementPointer<PsiFile>>()
    private val listeners = ArrayList<Runnable>()

    fun addFileCollectionChangedListener(listener: Runnable) {
        listeners.add(listener)
    }

    @Synchronized
    fun addFiles(files: List<PsiFile>) {
        // Duplicates are not filtered, so adding the same file twice stores two pointers, and
        // listeners run even when the list is empty.
        files.map { SmartPointerManager.createPointer(it) }.forEach { filesInternal.add(it) }
        listeners.forEach(Runnable::run)
    }

    val filePointers: List<SmartPsiElementPointer<PsiFile>>
        get() = filesInternal.toList()

    @Synchronized
    fun clear() {
        filesInternal.clear()
        listeners.forEach(Runnable::run)
    }
}
