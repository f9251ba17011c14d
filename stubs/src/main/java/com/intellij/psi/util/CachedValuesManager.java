// Stand-in for the IntelliJ Platform's CachedValuesManager: values cached in a user data holder, computed again
// when a dependency (a modification tracker, a PSI element's file, a file, a document) has changed.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiServices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class CachedValuesManager {
    private static final Map<String, Key<CachedValue<?>>> KEYS = new ConcurrentHashMap<>();
    private final Project project;

    public CachedValuesManager(Project project) {
        this.project = project;
    }

    public static CachedValuesManager getManager(Project project) {
        return PsiServices.get(project, CachedValuesManager.class, CachedValuesManager::new);
    }

    public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
        return getManager(element.getProject()).getCachedValue((UserDataHolder) element, provider);
    }

    public static <T> T getCachedValue(PsiElement element, Key<CachedValue<T>> key, CachedValueProvider<T> provider) {
        return getManager(element.getProject()).getCachedValue(element, key, provider, false);
    }

    public static <T> T getProjectPsiDependentCache(PsiElement element, Function<? super PsiElement, ? extends T> provider) {
        return getCachedValue(element, () -> CachedValueProvider.Result.create(provider.apply(element), PsiModificationTracker.MODIFICATION_COUNT));
    }

    /**
     * trackValue is ignored in this stub. In the IntelliJ Platform, a true value makes the cached
     * value itself count as a dependency.
     */
    public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
        return new Value<>(provider);
    }

    public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
        return new Value<>(provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T getCachedValue(UserDataHolder dataHolder, CachedValueProvider<T> provider) {
        Key key = KEYS.computeIfAbsent(provider.getClass().getName(), Key::create);
        return getCachedValue(dataHolder, (Key<CachedValue<T>>) key, provider, false);
    }

    public <T> T getCachedValue(UserDataHolder dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
        CachedValue<T> value;
        synchronized (dataHolder) {
            value = dataHolder.getUserData(key);
            if (value == null) {
                value = new Value<>(provider);
                dataHolder.putUserData(key, value);
            } else {
                ((Value<T>) value).provider = provider;
            }
        }
        return value.getValue();
    }

    public <T, P> T getParameterizedCachedValue(UserDataHolder dataHolder, Key<ParameterizedCachedValue<T, P>> key,
                                                ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
        ParameterizedCachedValue<T, P> value;
        synchronized (dataHolder) {
            value = dataHolder.getUserData(key);
            if (value == null) {
                value = createParameterizedCachedValue(provider, trackValue);
                dataHolder.putUserData(key, value);
            }
        }
        return value.getValue(parameter);
    }

    public <T, P> ParameterizedCachedValue<T, P> createParameterizedCachedValue(ParameterizedCachedValueProvider<T, P> provider, boolean trackValue) {
        return new ParameterizedCachedValue<>() {
            private final Value<T> inner = new Value<>(null);

            @Override
            public T getValue(P param) {
                synchronized (inner) {
                    if (!inner.upToDate()) {
                        CachedValueProvider.Result<T> result = provider.compute(param);
                        inner.store(result);
                    }
                    return inner.value;
                }
            }

            @Override
            public boolean hasUpToDateValue() {
                return inner.upToDate();
            }
        };
    }

    public Project getProject() {
        return project;
    }

    /** The modification count of one dependency; -1 when it can only change by being dropped. */
    static long stamp(Object dependency) {
        if (dependency instanceof ModificationTracker) return ((ModificationTracker) dependency).getModificationCount();
        if (dependency instanceof PsiFile) return ((PsiFile) dependency).getModificationStamp();
        if (dependency instanceof PsiElement) {
            PsiElement element = (PsiElement) dependency;
            if (!element.isValid()) return Long.MIN_VALUE;
            PsiFile file = element.getContainingFile();
            return file == null ? PsiModificationTracker.MODIFICATION_COUNT.getModificationCount() : file.getModificationStamp();
        }
        if (dependency instanceof VirtualFile) return ((VirtualFile) dependency).getModificationStamp();
        if (dependency instanceof Document) return ((Document) dependency).getModificationStamp();
        return 0;
    }

    static final class Value<T> implements CachedValue<T> {
        private CachedValueProvider<T> provider;
        private T value;
        private Object[] dependencies;
        private long[] stamps;

        Value(CachedValueProvider<T> provider) {
            this.provider = provider;
        }

        void store(CachedValueProvider.Result<T> result) {
            value = result == null ? null : result.getValue();
            dependencies = result == null ? new Object[0] : result.getDependencyItems();
            stamps = new long[dependencies.length];
            for (int i = 0; i < dependencies.length; i++) stamps[i] = stamp(dependencies[i]);
        }

        boolean upToDate() {
            // In this stub, a result with no dependencies is computed again on every call. The
            // IntelliJ Platform instead reports an error and never computes such a value again.
            if (dependencies == null || dependencies.length == 0) return false;
            for (int i = 0; i < dependencies.length; i++) {
                if (dependencies[i] == PsiModificationTracker.EVER_CHANGED || stamp(dependencies[i]) != stamps[i]) return false;
            }
            return true;
        }

        @Override
        public synchronized T getValue() {
            if (!upToDate()) store(provider.compute());
            return value;
        }

        @Override
        public CachedValueProvider<T> getValueProvider() {
            return provider;
        }

        @Override
        public boolean hasUpToDateValue() {
            return upToDate();
        }
    }
}
