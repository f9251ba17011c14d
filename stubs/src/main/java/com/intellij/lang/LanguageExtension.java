// Stand-in for the IntelliJ Platform's LanguageExtension: per-language implementations from an extension point.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanguageExtension<T> {
    private final ExtensionPointName<LanguageExtensionPoint<T>> name;
    private final T defaultImplementation;
    private final Map<String, List<T>> explicit = new ConcurrentHashMap<>();

    public LanguageExtension(String epName) {
        this(epName, null);
    }

    public LanguageExtension(String epName, T defaultImplementation) {
        this.name = new ExtensionPointName<>(epName);
        this.defaultImplementation = defaultImplementation;
    }

    public ExtensionPointName<LanguageExtensionPoint<T>> getName() {
        return name;
    }

    /** Registers an implementation for a language without plugin.xml. */
    public void addExplicitExtension(Language language, T extension) {
        explicit.computeIfAbsent(language.getID(), k -> new CopyOnWriteArrayList<>()).add(extension);
    }

    public void removeExplicitExtension(Language language, T extension) {
        List<T> list = explicit.get(language.getID());
        if (list != null) list.remove(extension);
    }

    public List<T> allForLanguage(Language language) {
        List<T> result = new ArrayList<>();
        for (Language l = language; l != null; l = l.getBaseLanguageOrNull()) {
            result.addAll(forKey(l.getID()));
        }
        return result;
    }

    protected List<T> forKey(String languageId) {
        List<T> result = new ArrayList<>(explicit.getOrDefault(languageId, List.of()));
        try {
            for (LanguageExtensionPoint<T> point : name.getExtensionList()) {
                if (languageId.equals(point.language)) result.add(point.getInstance());
            }
        } catch (RuntimeException noApplication) {
            // no application (or no such extension point) yet: only the explicit extensions
        }
        return result;
    }

    public T forLanguage(Language language) {
        if (language == null) return defaultImplementation;
        List<T> all = allForLanguage(language);
        if (!all.isEmpty()) return all.get(0);
        List<T> any = forKey(Language.ANY.getID());
        return any.isEmpty() ? defaultImplementation : any.get(0);
    }
}
