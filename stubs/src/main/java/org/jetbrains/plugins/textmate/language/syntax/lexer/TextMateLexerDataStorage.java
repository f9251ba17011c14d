// Stand-in for the TextMate bundles plug-in's TextMateLexerDataStorage: the lexer data of a TextMate editor highlighter.
package org.jetbrains.plugins.textmate.language.syntax.lexer;

import com.intellij.openapi.editor.ex.util.DataStorage;
import org.jetbrains.annotations.NotNull;

public class TextMateLexerDataStorage extends DataStorage {
    @Override
    public @NotNull DataStorage createStorage() {
        return new TextMateLexerDataStorage();
    }
}
