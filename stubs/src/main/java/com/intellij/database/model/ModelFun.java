// Stand-in for the IntelliJ Platform's ModelFun: helpers over a database model.
package com.intellij.database.model;

import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicSchema;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModelFun {
    private ModelFun() {
    }

    public static @Nullable BasicSchema getCurrentSchema(@NotNull BasicDatabase database) {
        for (DasObject child : database.getDasChildren(ObjectKind.SCHEMA)) {
            if (child instanceof BasicSchema && ((BasicSchema) child).isCurrent()) return (BasicSchema) child;
        }
        return null;
    }
}
