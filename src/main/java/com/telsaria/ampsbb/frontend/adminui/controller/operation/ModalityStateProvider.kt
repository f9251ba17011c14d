/*
 * Supplies the IntelliJ modality state on demand, either from a lambda or from a mutable holder
 * whose supplier can be swapped, and turns that state into a coroutine context element.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import kotlin.coroutines.CoroutineContext

fun interface ModalityStateProvider {
    fun getModalityState(): ModalityState

    class Mutable(var provideState: () -> ModalityState) : ModalityStateProvider {
        override fun getModalityState(): ModalityState {
            return provideState()
        }
    }
}

val ModalityStateProvider.modalityContextElement: CoroutineContext get() = getModalityState().asContextElement()
