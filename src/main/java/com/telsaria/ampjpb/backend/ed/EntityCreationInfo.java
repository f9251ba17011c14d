/*
 * Holds, without change after construction, what is needed to create a new entity class: a
 * required class name and target directory, plus an optional parent entity and an optional
 * persistence configuration XML file. The constructor takes the name before the directory, the
 * reverse of the field order.
 */
package com.telsaria.ampjpb.backend.ed;

import com.telsaria.ampjpb.model.Entity;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityCreationInfo {

    @NotNull
    public final PsiDirectory targetDirectory;

    @NotNull
    public final String className;

    @Nullable
    public final Entity parentEntity;

    @Nullable
    public final XmlFile persistenceConfig;

    public EntityCreationInfo(@NotNull String className, @NotNull PsiDirectory targetDirectory,
                              @Nullable Entity parentEntity, @Nullable XmlFile persistenceConfig) {
        this.targetDirectory = targetDirectory;
        this.className = className;
        this.parentEntity = parentEntity;
        this.persistenceConfig = persistenceConfig;
    }
}
