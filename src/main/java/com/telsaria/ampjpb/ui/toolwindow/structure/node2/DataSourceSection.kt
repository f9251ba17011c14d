/*
 * A data source node built on AbstractDataSourceSection that also implements
 * DataSourceActionsPlace.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.model.DataStore
import com.intellij.openapi.project.Project

open class DataSourceSection(
  myProject: Project,
  dataStore: DataStore
) : AbstractDataSourceSection(myProject, dataStore), DataSourceActionsPlace
