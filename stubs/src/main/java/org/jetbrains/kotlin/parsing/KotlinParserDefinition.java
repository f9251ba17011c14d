// Stand-in for the Kotlin plug-in's KotlinParserDefinition: how Kotlin files become PSI. No Kotlin parser is served here,
// so a file's text is kept whole as one token under the file's root; elements made by KtPsiFactory have real parts.
package org.jetbrains.kotlin.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.kotlin.KtNodeType;
import org.jetbrains.kotlin.idea.KotlinLanguage;
import org.jetbrains.kotlin.lexer.KtTokens;
import org.jetbrains.kotlin.psi.KtFile;

public class KotlinParserDefinition implements ParserDefinition {
    public static final IFileElementType FILE = new IFileElementType("kotlin.FILE", KotlinLanguage.INSTANCE);

    @Override public Lexer createLexer(Project project) { return new WholeTextLexer(); }

    @Override public PsiParser createParser(Project project) {
        return (IElementType root, PsiBuilder builder) -> {
            PsiBuilder.Marker marker = builder.mark();
            while (!builder.eof()) builder.advanceLexer();
            marker.done(root);
            return builder.getTreeBuilt();
        };
    }

    @Override public IFileElementType getFileNodeType() { return FILE; }
    /**
     * Lists line and block comments only, while the Kotlin plug-in's comment set also holds doc
     * comments.
     */
    @Override public TokenSet getCommentTokens() { return TokenSet.create(KtTokens.EOL_COMMENT, KtTokens.BLOCK_COMMENT); }
    @Override public TokenSet getStringLiteralElements() { return TokenSet.create(KtTokens.REGULAR_STRING_PART); }

    @Override public PsiElement createElement(ASTNode node) {
        return node.getElementType() instanceof KtNodeType type ? type.createPsi(node) : null;
    }

    @Override public PsiFile createFile(FileViewProvider viewProvider) { return new KtFile(viewProvider, false); }

    /** One token for the whole text: blank text is white space, the rest is kept as written. */
    private static final class WholeTextLexer extends Lexer {
        private CharSequence buffer = "";
        private int start;
        private int end;
        private boolean done;

        @Override public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
            this.buffer = buffer;
            this.start = startOffset;
            this.end = endOffset;
            this.done = startOffset >= endOffset;
        }
        @Override public int getState() { return 0; }
        @Override public IElementType getTokenType() {
            if (done) return null;
            return buffer.subSequence(start, end).toString().isBlank() ? TokenType.WHITE_SPACE : KtTokens.CODE;
        }
        @Override public int getTokenStart() { return start; }
        @Override public int getTokenEnd() { return end; }
        @Override public void advance() { done = true; start = end; }
        @Override public CharSequence getBufferSequence() { return buffer; }
        @Override public int getBufferEnd() { return end; }
    }
}
