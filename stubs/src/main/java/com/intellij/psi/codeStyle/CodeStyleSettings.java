// Stand-in for the IntelliJ Platform's CodeStyleSettings: common settings per language and custom settings per class.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings implements Cloneable {
    private Map<String, CommonCodeStyleSettings> common = new HashMap<>();
    private Map<Class<?>, CustomCodeStyleSettings> custom = new HashMap<>();

    private CommonCodeStyleSettings.IndentOptions indentOptions = new CommonCodeStyleSettings.IndentOptions();

    /** The default indent options (of files with no language settings of their own). */
    public CommonCodeStyleSettings.IndentOptions getIndentOptions() {
        return indentOptions;
    }

    public CommonCodeStyleSettings getCommonSettings(Language language) {
        // Each language starts from this class's plain defaults here; the IntelliJ Platform takes
        // a language's defaults from its code style settings provider.
        return common.computeIfAbsent(language.getID(), id -> new CommonCodeStyleSettings());
    }

    /** The custom settings of that class, made with its (CodeStyleSettings) constructor on first use. */
    public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
        return aClass.cast(custom.computeIfAbsent(aClass, c -> {
            try {
                return (CustomCodeStyleSettings) c.getConstructor(CodeStyleSettings.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + c.getName(), e);
            }
        }));
    }

    @Override
    public CodeStyleSettings clone() {
        try {
            CodeStyleSettings copy = (CodeStyleSettings) super.clone();
            copy.indentOptions = indentOptions.clone();
            copy.common = new HashMap<>();
            common.forEach((k, v) -> copy.common.put(k, v.clone()));
            copy.custom = new HashMap<>();
            custom.forEach((k, v) -> copy.custom.put(k, v.clone()));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
