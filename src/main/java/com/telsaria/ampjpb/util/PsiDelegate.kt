/*
 * Property delegate that keeps a PSI element as a smart pointer, so the property can be re-read
 * after the PSI changes.
 */
package com.telsaria.ampjpb.util

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PsiDelegate<T : PsiElement>(element: T? = null) : ReadWriteProperty<Any, T?> {

    private var pointer: SmartPsiElementPointer<T>? = element?.createSmartPointer()

    /**
     * Gives null when nothing is stored, or when the pointer can no longer restore its element.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? = pointer?.element

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        // Assigning null clears the pointer.
        pointer = value?.createSmartPointer()
    }
}
