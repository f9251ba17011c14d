// Stand-in for the TextMate bundles plug-in's TextMateSyntaxHighlighterFactory: a highlighter by the file's grammar, if any.
package org.jetbrains.plugins.textmate.language.syntax.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.textmate.TextMateService;
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor;
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateHighlightingLexer;

public class TextMateSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
    @Override
    public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
        TextMateLanguageDescriptor descriptor = virtualFile == null ? null
                : TextMateService.getInstance().getLanguageDescriptorByExtension(virtualFile.getExtension());
        return new TextMateHighlighter(descriptor == null ? null : new TextMateHighlightingLexer(descriptor, -1));
    }
}
