@file:JvmName("ModalityStateProviderKt")

package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.intellij.openapi.application.asContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Evaluated on each access, so the context carries whatever modality state the provider returns at
 * that moment.
 */
val ModalityStateProvider.modalityContextElement: CoroutineContext get() = getModalityState().asContextElement()
