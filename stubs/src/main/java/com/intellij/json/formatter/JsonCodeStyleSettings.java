// Stand-in for the JSON plug-in's JsonCodeStyleSettings: the JSON part of a project's code style.
package com.intellij.json.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * Holds no options, unlike the plug-in's class, which carries the JSON spacing and alignment
 * settings.
 */
public class JsonCodeStyleSettings extends CustomCodeStyleSettings {
    public JsonCodeStyleSettings(@NotNull CodeStyleSettings container) {
        super("JsonCodeStyleSettings", container);
    }
}
