/*
 * Holds per-project tool window flags that the IDE persists in the workspace file, with defaults
 * loaded from a resource. getInstance fetches the project service; the platform saves the public
 * fields of the object getState returns and hands a deserialized copy to loadState.
 */
package com.telsaria.ampjpb.ui.toolwindow;

import com.telsaria.ampintellij.pg.PgKeepClassMembers;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
@State(name = "AmplicodeJpaToolWindowState", defaultStateAsResource = true, storages = @Storage("$WORKSPACE_FILE$"))
public final class JpbToolWindowState implements PersistentStateComponent<JpbToolWindowState>, PgKeepClassMembers {
    public boolean isDesignerTabSelected = true;
    public boolean isSearchInLibrariesForStructure = false;
    public boolean isImportToolWindowVisible = true;


    public static JpbToolWindowState getInstance(@NotNull Project project) {
        return project.getService(JpbToolWindowState.class);
    }

    @Override
    public @Nullable JpbToolWindowState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull JpbToolWindowState state) {
        // Copies fields into this instance instead of replacing it, so references obtained earlier
        // through getInstance see the loaded values.
        XmlSerializerUtil.copyBean(state, this);
    }
}
