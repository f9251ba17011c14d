/*
 * Kotlin UI DSL extensions: one places a package-name combo with recent-entry history in a row,
 * the other binds a text-bearing component's text to a mutable string property.
 */
package com.telsaria.ampsbb.ui.dsl

import com.intellij.openapi.project.Project
import com.intellij.refactoring.ui.PackageNameReferenceEditorCombo
import com.intellij.ui.TextAccessor
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0
import org.jetbrains.annotations.Nls

fun Row.packageCombo(
        project: Project,
        text: String,
        recentsKey: String?,
        @Nls(capitalization = Nls.Capitalization.Title) chooserTitle: String = "Choose Destination Package"
) = cell(PackageNameReferenceEditorCombo(text, project, recentsKey, chooserTitle))

/**
 * Reads the component's text on apply and writes it with setText on reset; T must be both a
 * JComponent and a TextAccessor so both calls exist.
 */
fun <T> Cell<T>.bindItem(prop: KMutableProperty0<String>): Cell<T> where T : JComponent, T : TextAccessor {
    return bind(componentGet = { it.text }, componentSet = { t, v -> t.setText(v) }, prop = prop.toMutableProperty())
}
