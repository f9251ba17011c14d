// Stand-in for the IntelliJ Platform's DasObject: an object of a database model.
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasObject {
    @NotNull String getName();

    @NotNull ObjectKind getKind();

    @Nullable String getComment();

    @Nullable DasObject getDasParent();

    /** Children of the given kind, or all children when the kind is null. */
    @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind);
}
