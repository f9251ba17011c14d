/*
 * Answers both place checks of BuddyActionUpdater by handing the event and a fixed place name to
 * ActionUtils.isActionInPlace: "JpaStructureToolBar" counts as the global place, "StructurePopup"
 * as the navigator context menu.
 */
package com.telsaria.ampjpb.testonly;

import com.telsaria.ampjpb.action.BuddyActionUpdater;
import com.telsaria.ampjpb.util.ActionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class JpaBuddyActionUpdater implements BuddyActionUpdater {

    @Override
    public boolean isGlobalActionPlace(@NotNull AnActionEvent e) {
        return ActionUtils.isActionInPlace(e, "JpaStructureToolBar");
    }

    @Override
    public boolean isNavigatorContextMenu(@NotNull AnActionEvent e) {
        return ActionUtils.isActionInPlace(e, "StructurePopup");
    }
}
