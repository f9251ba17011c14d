/*
 * Shared base for inspector rows that read and edit one property of a named query through an
 * EntityNamedQueryModel.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.nq

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.EntityNamedQueryModel
import com.intellij.openapi.project.Project

abstract class NamedQueryItem<V>(project: Project, model: EntityNamedQueryModel)
    : InspectorModelItem<EntityNamedQueryModel, V>(project, model)
