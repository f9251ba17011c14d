// Stand-in for the IntelliJ Platform's ExtensionPointName: the extensions registered for a name.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ExtensionPointName<T> extends BaseExtensionPointName<T> {
    public ExtensionPointName(@NotNull String name) {
        super(name);
    }

    public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) {
        return new ExtensionPointName<>(name);
    }

    public @NotNull ExtensionPoint<T> getPoint() {
        return getPointImpl(null);
    }

    public @NotNull ExtensionPoint<T> getPoint(@Nullable AreaInstance areaInstance) {
        return getPointImpl(areaInstance);
    }

    public @NotNull List<T> getExtensionList() {
        return getPoint().getExtensionList();
    }

    public T @NotNull [] getExtensions() {
        return getPoint().getExtensions();
    }

    public @NotNull List<T> getExtensionList(@Nullable AreaInstance areaInstance) {
        return getPointImpl(areaInstance).getExtensionList();
    }

    public T @NotNull [] getExtensions(@Nullable AreaInstance areaInstance) {
        return getPointImpl(areaInstance).getExtensions();
    }

    public boolean hasAnyExtensions() {
        return !getExtensionList().isEmpty();
    }

    /**
     * The sequence is built from the full extension list, read in one go, not lazily one extension
     * at a time as in the platform.
     */
    public @NotNull kotlin.sequences.Sequence<T> lazySequence() {
        return kotlin.collections.CollectionsKt.asSequence(getExtensionList());
    }

    public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
        for (T extension : getExtensionList()) {
            if (instanceOf.isInstance(extension)) {
                return instanceOf.cast(extension);
            }
        }
        return null;
    }

    public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf) {
        V result = findExtension(instanceOf);
        if (result == null) {
            throw new IllegalArgumentException("could not find extension implementation " + instanceOf);
        }
        return result;
    }

    /**
     * Every RuntimeException is logged and skipped, cancellation included, unlike the platform,
     * which rethrows cancellation; computeSafeIfAny and forEachExtensionSafe do the same.
     */
    public @Nullable T findFirstSafe(@NotNull Predicate<? super T> predicate) {
        for (T extension : getExtensionList()) {
            try {
                if (predicate.test(extension)) return extension;
            } catch (RuntimeException e) {
                Logger.getInstance(ExtensionPointName.class).error(e);
            }
        }
        return null;
    }

    public <R> @Nullable R computeSafeIfAny(@NotNull Function<? super T, ? extends R> processor) {
        for (T extension : getExtensionList()) {
            try {
                R result = processor.apply(extension);
                if (result != null) return result;
            } catch (RuntimeException e) {
                Logger.getInstance(ExtensionPointName.class).error(e);
            }
        }
        return null;
    }

    public void forEachExtensionSafe(@NotNull Consumer<? super T> consumer) {
        for (T extension : getExtensionList()) {
            try {
                consumer.accept(extension);
            } catch (RuntimeException e) {
                Logger.getInstance(ExtensionPointName.class).error(e);
            }
        }
    }

    public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @Nullable Disposable parentDisposable) {
        getPoint().addExtensionPointListener(listener, false, parentDisposable);
    }

    public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener) {
        getPoint().addExtensionPointListener(listener, false, null);
    }
}
