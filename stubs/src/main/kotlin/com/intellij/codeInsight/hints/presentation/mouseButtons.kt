// Stand-in for the IntelliJ Platform's inlay mouse helpers: the button of a mouse event, called as a plain function.
package com.intellij.codeInsight.hints.presentation

import java.awt.event.MouseEvent

fun getMouseButton(e: MouseEvent): MouseButton? = e.getMouseButton()
