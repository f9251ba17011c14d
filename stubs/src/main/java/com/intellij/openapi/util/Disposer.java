// Stand-in for the IntelliJ Platform's Disposer: a tree of disposables, children disposed before parents.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Disposer {
    private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
    private static final Set<Disposable> disposed = Collections.newSetFromMap(new IdentityHashMap<>());

    private static volatile boolean debugMode;

    private Disposer() {
    }

    /** Whether the disposal tree is watched for leaks; off unless somebody switches it on. */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Nothing in this stub reads the flag, whereas the platform records where disposables were
     * registered while debug mode is on.
     */
    public static void setDebugMode(boolean debugMode) {
        Disposer.debugMode = debugMode;
    }

    public static @NotNull Disposable newDisposable() {
        return newDisposable("newDisposable");
    }

    public static @NotNull Disposable newDisposable(@NotNull String debugName) {
        return new Disposable() {
            @Override
            public void dispose() {
            }

            @Override
            public String toString() {
                return debugName;
            }
        };
    }

    public static @NotNull Disposable newDisposable(@NotNull Disposable parent, @NotNull String debugName) {
        Disposable result = newDisposable(debugName);
        register(parent, result);
        return result;
    }

    public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
        if (parent == child) {
            throw new IllegalArgumentException("Cannot register to itself: " + parent);
        }
        if (disposed.contains(parent)) {
            throw new IllegalStateException("Parent is already disposed: " + parent);
        }
        Disposable oldParent = parents.put(child, parent);
        if (oldParent != null) {
            children.get(oldParent).remove(child);
        }
        children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
    }

    public static synchronized boolean tryRegister(@NotNull Disposable parent, @NotNull Disposable child) {
        if (disposed.contains(parent)) {
            return false;
        }
        register(parent, child);
        return true;
    }

    public static synchronized boolean isDisposed(@NotNull Disposable disposable) {
        return disposed.contains(disposable);
    }

    public static synchronized @Nullable Disposable findRegisteredObject(@NotNull Disposable parent, @NotNull Object key) {
        List<Disposable> list = children.get(parent);
        if (list == null) return null;
        for (Disposable child : list) {
            if (child.equals(key)) return child;
        }
        return null;
    }

    public static void dispose(@NotNull Disposable disposable) {
        List<Disposable> toDispose;
        synchronized (Disposer.class) {
            if (!disposed.add(disposable)) {
                return;
            }
            List<Disposable> list = children.remove(disposable);
            toDispose = list == null ? List.of() : new ArrayList<>(list);
        }
        if (disposable instanceof Disposable.Parent) {
            ((Disposable.Parent) disposable).beforeTreeDispose();
        }
        for (int i = toDispose.size() - 1; i >= 0; i--) {
            // A child whose dispose throws stops this loop, so its later siblings and this
            // disposable are left undisposed, while the platform goes on through the tree and
            // reports the failures afterwards.
            dispose(toDispose.get(i));
        }
        try {
            disposable.dispose();
        } finally {
            synchronized (Disposer.class) {
                Disposable parent = parents.remove(disposable);
                if (parent != null && children.containsKey(parent)) {
                    children.get(parent).remove(disposable);
                }
            }
        }
    }
}
