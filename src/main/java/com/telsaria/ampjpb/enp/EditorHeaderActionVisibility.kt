/*
 * Two visibility checks for editor header actions. They are extensions on AnActionEvent, so an
 * action's update can call them on its event.
 */
package com.telsaria.ampjpb.enp

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.telsaria.ampintellij.util.ComponentVisibilityFilter

/**
 * Whether the event comes from a file of the IDE's own SQL support (its SQL editor or console),
 * where the header's DDL actions apply.
 */
fun AnActionEvent.isVisibleUltimateSqlAction(): Boolean {
    val file = getData(CommonDataKeys.PSI_FILE) ?: return false
    // The language id or the file type name may say SQL, compared case-insensitively; an event
    // without a PSI file returned false above.
    return file.language.id.equals("SQL", ignoreCase = true) || file.fileType.name.equals("SQL", ignoreCase = true)
}

/**
 * False when a registered visibility filter turns the plug-in's components off for the event's
 * project (as the editor notifications do); also false without a project.
 */
fun AnActionEvent.isComponentVisibilityAcceptable(): Boolean {
    val project = project ?: return false
    return !ComponentVisibilityFilter.isNotAcceptable(project)
}
