package com.telsaria.ampjpb.enp

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.action.SelectOpenedFileAction
import com.intellij.icons.AllIcons

/**
 * The editor header's button that selects the opened file in the structure tree (runs SelectOpenedFileAction).
 */
class SelectOpenedFileNotificationProviderAction : EditorHeaderDelegateAction(
    SelectOpenedFileAction.ID,
    MainResourceBundle.message("select.in.jpa.structure"),
    AllIcons.General.Locate
)
