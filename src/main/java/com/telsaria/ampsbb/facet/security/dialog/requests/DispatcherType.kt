/*
 * Lists servlet dispatcher types, each shown by its uppercase name with no description.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampjpb.ui.Presentable

enum class DispatcherType(override val text: String, override val description: String? = null) : Presentable {
    Forward("FORWARD"),
    Include("INCLUDE"),
    Request("REQUEST"),
    Async("ASYNC"),
    Error("ERROR")
}
