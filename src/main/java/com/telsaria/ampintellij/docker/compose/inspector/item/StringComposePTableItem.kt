/*
 * Abstract compose inspector row whose value type is fixed to String, passing project and model to
 * ComposePTableItem.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.intellij.openapi.project.Project

abstract class StringComposePTableItem<M : ComposeInspectorModel>(project: Project?, model: M) :
        ComposePTableItem<M, String>(project, model)
