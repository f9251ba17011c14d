package com.telsaria.ampjpb.ui.toolwindow.structure.node2

/**
 * Marks a structure node on which the data source actions (e.g. a custom data source) are offered.
 */
interface DataSourceActionsPlace
