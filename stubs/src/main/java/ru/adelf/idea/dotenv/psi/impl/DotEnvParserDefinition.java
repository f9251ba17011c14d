// Stand-in for the dotenv plug-in's parser definition: a .env text as lines, each KEY=VALUE line a property node.
package ru.adelf.idea.dotenv.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.xml.impl.SpanTree;
import ru.adelf.idea.dotenv.DotEnvLanguage;
import ru.adelf.idea.dotenv.psi.DotEnvFile;

import java.util.ArrayList;
import java.util.List;

public class DotEnvParserDefinition implements ParserDefinition {
    public static final IFileElementType FILE = new IFileElementType("DotEnv file", DotEnvLanguage.INSTANCE);
    public static final IElementType PROPERTY = new IElementType("PROPERTY", DotEnvLanguage.INSTANCE);
    public static final IElementType KEY = new IElementType("KEY", DotEnvLanguage.INSTANCE);
    public static final IElementType SEPARATOR = new IElementType("SEPARATOR", DotEnvLanguage.INSTANCE);
    public static final IElementType VALUE = new IElementType("VALUE", DotEnvLanguage.INSTANCE);
    public static final IElementType COMMENT = new IElementType("COMMENT", DotEnvLanguage.INSTANCE);
    public static final IElementType WHITE_SPACE = new SpanTree.BlankType("WHITE_SPACE", DotEnvLanguage.INSTANCE);

    /** Fills the root: one property node per line that holds "=", comments from "#", the rest blank. */
    public static void build(CompositeElement root, CharSequence chars) {
        String text = chars.toString();
        List<SpanTree> lines = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            int end = pos;
            while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') end++;
            int start = pos;
            while (start < end && Character.isWhitespace(text.charAt(start))) start++;
            int equals = text.indexOf('=', start);
            if (start < end && text.charAt(start) == '#') {
                lines.add(SpanTree.leaf(COMMENT, start, end));
            } else if (equals >= 0 && equals < end) {
                int lineEnd = end;
                while (lineEnd > equals + 1 && Character.isWhitespace(text.charAt(lineEnd - 1))) lineEnd--;
                SpanTree property = SpanTree.node(PROPERTY, start, lineEnd);
                property.add(SpanTree.leaf(KEY, start, equals));
                property.add(SpanTree.leaf(SEPARATOR, equals, equals + 1));
                if (lineEnd > equals + 1) property.add(SpanTree.leaf(VALUE, equals + 1, lineEnd));
                lines.add(property);
            }
            pos = end;
            while (pos < text.length() && (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')) pos++;
        }
        SpanTree.fill(root, lines, text, (t, from, to, into) -> SpanTree.leaf(into, WHITE_SPACE, t, from, to));
    }

    @Override
    public Lexer createLexer(Project project) {
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return FILE;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create();
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        if (node.getElementType() == PROPERTY) return new DotEnvPropertyImpl(node);
        return new ASTWrapperPsiElement(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new DotEnvFile(viewProvider);
    }
}
