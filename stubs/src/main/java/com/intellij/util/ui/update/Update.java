// Stand-in for the IntelliJ Platform's Update: a unit of work for a MergingUpdateQueue; equal identities merge.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public abstract class Update implements Runnable {
    private final Object myIdentity;

    public Update(@NotNull Object identity) { myIdentity = identity; }

    public static @NotNull Update create(@NotNull Object identity, @NotNull Runnable runnable) {
        return new Update(identity) {
            @Override
            public void run() { runnable.run(); }
        };
    }

    public @NotNull Object getIdentity() { return myIdentity; }

    public boolean canEat(@NotNull Update update) { return false; }

    @Override
    public boolean equals(Object o) { return o instanceof Update u && Objects.equals(myIdentity, u.myIdentity); }

    @Override
    public int hashCode() { return Objects.hashCode(myIdentity); }
}
