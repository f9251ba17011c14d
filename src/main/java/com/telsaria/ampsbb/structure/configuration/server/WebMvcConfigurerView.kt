/*
 * Subclass of SimpleClassEditorView that passes its own qualified class name and false to the base
 * constructor.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.intellij.openapi.actionSystem.AnActionEvent

open class WebMvcConfigurerView(e: AnActionEvent)
    : SimpleClassEditorView(
        e,
        WebMvcConfigurerView::class.java.name,
        false
)
