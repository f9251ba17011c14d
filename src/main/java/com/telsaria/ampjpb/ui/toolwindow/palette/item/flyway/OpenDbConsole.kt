package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.intellij.openapi.project.Project

/**
 * Project service contract for opening a database console from a URL, a username and some text.
 */
interface OpenDbConsole {

    fun openConsole(url: String, username: String, text: String)

    companion object {

        // Returns the project's registered service, typed nullable so callers must handle its
        // absence.
        fun getInstance(project: Project): OpenDbConsole? {
            return project.getService(OpenDbConsole::class.java)
        }
    }
}
