/*
 * Keeps the list of persistence units as project state that the platform saves and loads. The
 * platform calls getState to write and loadState to read. Callers get the service through
 * getInstance and read or change the live list from getPersistenceUnits.
 */
package com.telsaria.ampjpb.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The project's configured persistence units, kept beside the other project settings.
 */
@Service(Service.Level.PROJECT)
@State(name = "AmplicodePersistenceUnits", storages = @Storage(value = "../amplicode.xml"))
public final class PersistenceUnitConfig implements PersistentStateComponent<PersistenceUnitConfig.UnitsState> {

    /**
     * The serialized bean; its single list property is what gets stored.
     */
    public static class UnitsState {
        private List<PersistenceUnit> persistenceUnits = new ArrayList<>();

        public List<PersistenceUnit> getPersistenceUnits() {
            return persistenceUnits;
        }

        public void setPersistenceUnits(List<PersistenceUnit> persistenceUnits) {
            this.persistenceUnits = persistenceUnits;
        }
    }

    /**
     * This field is never replaced: loadState copies into it. The copy does set a new list,
     * though, so callers should fetch getPersistenceUnits again after a reload.
     */
    private final UnitsState state = new UnitsState();

    public static PersistenceUnitConfig getInstance(@NotNull Project project) {
        return project.getService(PersistenceUnitConfig.class);
    }

    @NotNull
    @Override
    public UnitsState getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull UnitsState state) {
        XmlSerializerUtil.copyBean(state, this.state);
    }

    @NotNull
    public List<PersistenceUnit> getPersistenceUnits() {
        // Returns the live list. Adding or removing units here changes what getState hands to the
        // platform for saving.
        return state.getPersistenceUnits();
    }

    @Nullable
    public PersistenceUnit findByName(@Nullable String name) {
        // A linear scan where the first unit with an equal name wins if names repeat. Unit names
        // are non-null, so a null name gives null.
        for (PersistenceUnit unit : state.getPersistenceUnits()) {
            if (Objects.equals(unit.getName(), name)) return unit;
        }
        return null;
    }
}
