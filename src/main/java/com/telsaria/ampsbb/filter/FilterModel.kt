/*
 * Describes one entity a filter is generated for: its names, class-kind flags and chosen
 * attributes, with the entity name and record flag changeable.
 */
package com.telsaria.ampsbb.filter

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute

class FilterModel(val className: String, val packageName: String,
                  var entityFqn: String, var isJavaRecord: Boolean,
                  val isKotlinDataClass: Boolean,
                  val isDistinct: Boolean,
                  val attributes: List<RepositoryAttribute>)
