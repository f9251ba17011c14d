// Stand-in for the IntelliJ Platform's DimensionService: remembers window and panel sizes by key, per project.
package com.intellij.openapi.util;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;
import java.util.TreeMap;

@State(name = "DimensionService", storages = @Storage("window.state.xml"))
public class DimensionService implements PersistentStateComponent<DimensionService.StateBean> {
    private StateBean state = new StateBean();

    public static @NotNull DimensionService getInstance() {
        return ApplicationManager.getApplication().getService(DimensionService.class);
    }

    private static String key(@NotNull String key, @Nullable Project project) {
        return project == null ? key : project.getLocationHash() + "." + key;
    }

    public synchronized @Nullable Dimension getSize(@NotNull String key, @Nullable Project project) {
        String value = state.sizes.get(key(key, project));
        if (value == null) return null;
        String[] wh = value.split("x");
        return new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
    }

    public @Nullable Dimension getSize(@NotNull String key) {
        return getSize(key, null);
    }

    public synchronized void setSize(@NotNull String key, @Nullable Dimension size, @Nullable Project project) {
        if (size == null) state.sizes.remove(key(key, project));
        else state.sizes.put(key(key, project), size.width + "x" + size.height);
    }

    public void setSize(@NotNull String key, @Nullable Dimension size) {
        setSize(key, size, null);
    }

    public synchronized @Nullable Point getLocation(@NotNull String key, @Nullable Project project) {
        String value = state.locations.get(key(key, project));
        if (value == null) return null;
        String[] xy = value.split(",");
        return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }

    public synchronized void setLocation(@NotNull String key, @Nullable Point point, @Nullable Project project) {
        if (point == null) state.locations.remove(key(key, project));
        else state.locations.put(key(key, project), point.x + "," + point.y);
    }

    @Override
    public synchronized @NotNull StateBean getState() {
        return state;
    }

    @Override
    public synchronized void loadState(@NotNull StateBean state) {
        this.state = state;
    }

    public static class StateBean {
        public Map<String, String> sizes = new TreeMap<>();
        public Map<String, String> locations = new TreeMap<>();
    }
}
