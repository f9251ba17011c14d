/*
 * Adds an extension that forwards only mouse clicks on any AWT component to a lambda, handing the
 * optional parent disposable to the platform's addMouseListener helper.
 */
package com.telsaria.ampjpb.util.swing

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.util.addMouseListener

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

fun Component.whenMouseClicked(parentDisposable: Disposable? = null, listener: (MouseEvent) -> Unit) {
    addMouseListener(parentDisposable, object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
            listener(e)
        }
    })
}
