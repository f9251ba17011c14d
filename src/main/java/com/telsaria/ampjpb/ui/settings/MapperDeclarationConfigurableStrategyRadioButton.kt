/*
 * Fills a UI DSL row with a radio button titled by the strategy's presentable name and a label in
 * the context-help colour showing its description. It stores the button in the shared Ref for
 * later reading.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.config.ProjectState.MappingCollectionMethodNamingStrategy
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.UIUtil

import kotlin.jvm.internal.Ref

private class MapperDeclarationConfigurableStrategyRadioButton(
    private val result: Ref.ObjectRef<JBRadioButton>,
    private val strategy: MappingCollectionMethodNamingStrategy
) : (Row) -> Unit {

    override fun invoke(row: Row): Unit = configureStrategyRow(row)

    private fun configureStrategyRow(row: Row) {
        // Each call overwrites the Ref's element, so it holds only the button from the most recent
        // invocation.
        result.element = row.radioButton(strategy.presentableName()).component
        row.label(strategy.description()).component.foreground = UIUtil.getContextHelpForeground()
    }
}
