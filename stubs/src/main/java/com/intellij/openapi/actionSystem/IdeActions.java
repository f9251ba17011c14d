// Stand-in for the IntelliJ Platform's IdeActions: ids of the host's own actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
    String ACTION_SHOW_INTENTION_ACTIONS = "ShowIntentionActions";
    String ACTION_FILE_STRUCTURE_POPUP = "FileStructurePopup";
}
