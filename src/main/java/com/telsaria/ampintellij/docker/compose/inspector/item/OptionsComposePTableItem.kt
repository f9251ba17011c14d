/*
 * Abstract compose inspector row that is both a ComposePTableItem over model M and an
 * OptionsTableItem with values of type V.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.openapi.project.Project

abstract class OptionsComposePTableItem<M : ComposeInspectorModel, V>(project: Project?, model: M) :
        ComposePTableItem<M, V>(project, model), OptionsTableItem<V>
