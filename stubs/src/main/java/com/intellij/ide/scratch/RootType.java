// Stand-in for the IntelliJ Platform's RootType: a kind of scratch file with its own folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RootType {
    public static final ExtensionPointName<RootType> ROOT_EP = ExtensionPointName.create("com.intellij.scratch.rootType");
    private static final Map<Class<?>, RootType> created = new ConcurrentHashMap<>();

    private final String id;
    private final String displayName;

    protected RootType(@NotNull String id, @Nullable String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public final @NotNull String getId() {
        return id;
    }

    public final @Nullable String getDisplayName() {
        return displayName;
    }

    public @Nullable Icon substituteIcon(@NotNull Project project, @NotNull VirtualFile file) {
        return null;
    }

    public static @NotNull List<RootType> getAllRootTypes() {
        List<RootType> all = new ArrayList<>(ROOT_EP.getExtensionList());
        // Unlike the platform's list, this one also holds the types that findByClass made.
        for (RootType type : created.values()) if (!all.contains(type)) all.add(type);
        return all;
    }

    /** The registered root type of the class; one made with its no-argument constructor where none is registered. */
    public static @NotNull RootType findByClass(@NotNull Class<? extends RootType> aClass) {
        for (RootType type : ROOT_EP.getExtensionList()) {
            if (type.getClass() == aClass) return type;
        }
        // The platform fails here for an unregistered class, while this stub caches one instance
        // per class, and a class with no no-argument constructor gives IllegalStateException.
        return created.computeIfAbsent(aClass, c -> {
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RootType) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Root type not registered: " + c.getName(), e);
            }
        });
    }

    public static @Nullable RootType findById(@NotNull String id) {
        for (RootType type : getAllRootTypes()) if (type.getId().equals(id)) return type;
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
