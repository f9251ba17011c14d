// Stand-in for the IntelliJ Platform's AbstractDataSource: a data source with a name and a unique id.
package com.intellij.database.dataSource;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

public abstract class AbstractDataSource implements RawDataSource {
    private volatile @NotNull String name;
    private final @NotNull String uniqueId;

    protected AbstractDataSource(@Nullable String name, @Nullable String uniqueId) {
        this.name = name == null ? "" : name;
        this.uniqueId = uniqueId == null ? UUID.randomUUID().toString() : uniqueId;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Override
    public @NotNull String getUniqueId() {
        return uniqueId;
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.ROOT;
    }

    @Override
    public @Nullable String getComment() {
        return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
