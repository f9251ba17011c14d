// Stand-in for the IntelliJ Platform's Language: a registered language by its id, with an optional base language.
package com.intellij.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
    private static final Map<String, Language> REGISTERED = new ConcurrentHashMap<>();
    public static final Language ANY = new Language("") {
    };

    private final String id;
    private final Language baseLanguage;
    private final String[] mimeTypes;

    protected Language(String id) {
        this(id, new String[0]);
    }

    protected Language(String id, String... mimeTypes) {
        this(null, id, mimeTypes);
    }

    protected Language(Language baseLanguage, String id, String... mimeTypes) {
        this.baseLanguage = baseLanguage;
        this.id = id;
        this.mimeTypes = mimeTypes;
        // A language whose id is already registered is skipped here and the first one stays; the
        // platform's Language constructor throws for a duplicate id instead.
        REGISTERED.putIfAbsent(id, this);
    }

    public static Language findLanguageByID(String id) {
        return id == null ? null : REGISTERED.get(id);
    }


    @SuppressWarnings("unchecked")
    public static <T extends Language> T findInstance(Class<T> klass) {
        for (Language language : REGISTERED.values()) {
            if (language.getClass() == klass) return (T) language;
        }
        try {
            java.lang.reflect.Field field = klass.getDeclaredField("INSTANCE");
            return (T) field.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Drops this language from the registered ones, as when the plug-in that declared it unloads. */
    public void unregisterLanguage(com.intellij.openapi.extensions.PluginDescriptor pluginDescriptor) {
        REGISTERED.remove(id, this);
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return id;
    }



    /** The language this one extends, or null. */
    Language getBaseLanguageOrNull() {
        return baseLanguage;
    }

    public boolean isKindOf(Language another) {
        for (Language l = this; l != null; l = l.baseLanguage) {
            if (l.equals(another)) return true;
        }
        return false;
    }

    public boolean isKindOf(String anotherLanguageId) {
        for (Language l = this; l != null; l = l.baseLanguage) {
            if (l.id.equals(anotherLanguageId)) return true;
        }
        return false;
    }

    public List<Language> getDialects() {
        List<Language> dialects = new ArrayList<>();
        for (Language language : REGISTERED.values()) {
            if (language.baseLanguage == this) dialects.add(language);
        }
        return dialects;
    }


    @Override
    public String toString() {
        return "Language: " + id;
    }

    /** The registered file type of this language, or null. */
    public com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
        for (com.intellij.openapi.fileTypes.FileType type : com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getRegisteredFileTypes()) {
            if (type instanceof com.intellij.openapi.fileTypes.LanguageFileType
                    && ((com.intellij.openapi.fileTypes.LanguageFileType) type).getLanguage() == this) {
                return (com.intellij.openapi.fileTypes.LanguageFileType) type;
            }
        }
        return null;
    }
}
