/*
 * Wraps an icon in a Swing label tied to a disposable's lifetime. The extension form lets Kotlin
 * callers write icon.toGifComponent(disposable).
 */
@file:JvmName("GifComponent")

package com.telsaria.ampintellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * A component showing an (animated) image icon; the animation stops when the disposable is
 * disposed.
 */
fun toGifComponent(icon: Icon, disposable: Disposable): JComponent {
    val label = JLabel(icon)
    // When the disposable is disposed, the label drops its icon.
    Disposer.register(disposable) { label.icon = null }
    return label
}

/**
 * Both functions compile to the same static signature in this file class, so this one needs a
 * different JVM name.
 */
@JvmName("iconToGifComponent")
fun Icon.toGifComponent(disposable: Disposable): JComponent = toGifComponent(this, disposable)
