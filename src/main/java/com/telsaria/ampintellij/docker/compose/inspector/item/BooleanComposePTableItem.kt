/*
 * Specializes the compose table item to Boolean values and mixes in BooleanTableItem, so concrete
 * subclasses carry both types through one model.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanTableItem
import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.intellij.openapi.project.Project

abstract class BooleanComposePTableItem<M : ComposeInspectorModel>(project: Project?, model: M) :
  ComposePTableItem<M, Boolean>(project, model),
  BooleanTableItem
