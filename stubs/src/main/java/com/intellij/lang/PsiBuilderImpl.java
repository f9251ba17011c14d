// Stand-in for the IntelliJ Platform's PsiBuilderImpl: runs a lexer over the text, records the parser's markers
// and turns them into a syntax tree.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
    private final Project project;
    private final CharSequence text;
    private final TokenSet skipped;
    private final List<IElementType> types = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private final List<Object> production = new ArrayList<>();
    private int current;
    private StartMarker latestDone;

    public PsiBuilderImpl(Project project, ParserDefinition definition, Lexer lexer, CharSequence text) {
        this.project = project;
        this.text = text;
        this.skipped = TokenSet.orSet(definition.getWhitespaceTokens(), definition.getCommentTokens());
        lexer.start(text);
        while (lexer.getTokenType() != null) {
            types.add(lexer.getTokenType());
            starts.add(lexer.getTokenStart());
            lexer.advance();
        }
        starts.add(text.length());
        skip();
    }

    /** Parses the text with the language's lexer and parser and puts the resulting nodes under the root. */
    public static void parseInto(CompositeElement root, ParserDefinition definition, Project project,
                                 IElementType contentType, CharSequence text) {
        PsiBuilderImpl builder = new PsiBuilderImpl(project, definition, definition.createLexer(project), text);
        ASTNode tree = definition.createParser(project).parse(contentType, builder);
        List<TreeElement> children = new ArrayList<>();
        for (ASTNode child = tree.getFirstChildNode(); child != null; child = child.getTreeNext()) children.add((TreeElement) child);
        for (TreeElement child : children) root.rawAddChild(child);
    }

    private boolean isSkipped(int index) {
        IElementType type = types.get(index);
        return type == TokenType.WHITE_SPACE || skipped.contains(type);
    }

    private void skip() {
        while (current < types.size() && isSkipped(current)) current++;
    }

    private int endBefore(int index, int floor) {
        while (index > floor && isSkipped(index - 1)) index--;
        return index;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public CharSequence getOriginalText() {
        return text;
    }

    @Override
    public IElementType getTokenType() {
        return current < types.size() ? types.get(current) : null;
    }

    @Override
    public String getTokenText() {
        return current < types.size() ? text.subSequence(starts.get(current), starts.get(current + 1)).toString() : null;
    }

    @Override
    public int getCurrentOffset() {
        return starts.get(Math.min(current, types.size()));
    }

    @Override
    public void advanceLexer() {
        if (current < types.size()) current++;
        skip();
    }

    @Override
    public IElementType lookAhead(int steps) {
        int index = current;
        for (int i = 0; i < steps && index < types.size(); i++) {
            index++;
            while (index < types.size() && isSkipped(index)) index++;
        }
        return index < types.size() ? types.get(index) : null;
    }

    @Override
    public IElementType rawLookup(int steps) {
        int index = current + steps;
        return index >= 0 && index < types.size() ? types.get(index) : null;
    }

    @Override
    public int rawTokenTypeStart(int steps) {
        // An index before the first token gives that token's start offset here, while the platform
        // builder returns -1 for it.
        int index = Math.max(0, Math.min(current + steps, types.size()));
        return starts.get(index);
    }

    @Override
    public int rawTokenIndex() {
        return current;
    }

    @Override
    public void rawAdvanceLexer(int steps) {
        current = Math.min(current + steps, types.size());
    }

    @Override
    public void remapCurrentToken(IElementType type) {
        if (current < types.size()) types.set(current, type);
    }

    @Override
    public Marker mark() {
        StartMarker marker = new StartMarker(current);
        production.add(marker);
        return marker;
    }

    @Override
    public void error(String messageText) {
        mark().error(messageText);
    }

    @Override
    public boolean eof() {
        return current >= types.size();
    }

    @Override
    public Marker getLatestDoneMarker() {
        // This is the marker most recently finished by a call, and it is kept even after a
        // rollback or drop; the platform builder instead takes the last done marker in production
        // order, so doneBefore and rollbackTo can change its answer.
        return latestDone;
    }

    /**
     * The flag is ignored here; the platform builder uses debug mode to run extra checks on
     * markers as they are done.
     */
    @Override
    public void setDebugMode(boolean dbgMode) {
    }

    @Override
    public ASTNode getTreeBuilt() {
        StartMarker root = null;
        for (Object event : production) {
            if (event instanceof StartMarker && ((StartMarker) event).type != null) {
                root = (StartMarker) event;
                break;
            }
        }
        // With no done marker, the root here is an empty error element; the platform builder fails
        // instead, because the parser produced no markers.
        CompositeElement rootNode = ASTFactory.composite(root == null ? TokenType.ERROR_ELEMENT : root.type);
        List<CompositeElement> stack = new ArrayList<>();
        stack.add(rootNode);
        int position = 0;
        for (Object event : production) {
            if (event instanceof StartMarker) {
                StartMarker m = (StartMarker) event;
                // A marker that was never done is skipped, and its tokens go to the enclosing
                // node; the platform builder rejects such an unbalanced set of markers instead.
                if (m == root || m.type == null) continue;
                position = addTokens(stack.get(stack.size() - 1), position, m.start);
                if (m.collapsed) {
                    stack.get(stack.size() - 1).rawAddChild(ASTFactory.leaf(m.type, text.subSequence(starts.get(m.start), starts.get(m.end))));
                    position = m.end;
                    continue;
                }
                CompositeElement node = m.errorMessage != null ? new PsiErrorElementImpl(m.errorMessage) : ASTFactory.composite(m.type);
                stack.get(stack.size() - 1).rawAddChild(node);
                stack.add(node);
            } else {
                StartMarker m = ((DoneMarker) event).start;
                if (m == root || m.type == null || m.collapsed) continue;
                position = addTokens(stack.get(stack.size() - 1), position, m.end);
                stack.remove(stack.size() - 1);
            }
        }
        // Tokens the parser never consumed are appended to the root without complaint; the
        // platform builder logs an error for tokens it could not insert into the tree.
        addTokens(rootNode, position, types.size());
        return rootNode;
    }

    private int addTokens(CompositeElement parent, int from, int to) {
        for (int i = from; i < to; i++) {
            parent.rawAddChild(ASTFactory.leaf(types.get(i), text.subSequence(starts.get(i), starts.get(i + 1))));
        }
        return Math.max(from, to);
    }

    private final class DoneMarker {
        final StartMarker start;

        DoneMarker(StartMarker start) {
            this.start = start;
        }
    }

    private final class StartMarker implements Marker {
        int start;
        int end;
        IElementType type;
        String errorMessage;
        boolean collapsed;

        StartMarker(int start) {
            this.start = start;
        }

        @Override
        public Marker precede() {
            StartMarker marker = new StartMarker(start);
            production.add(production.indexOf(this), marker);
            return marker;
        }

        @Override
        public void drop() {
            production.remove(this);
        }

        @Override
        public void rollbackTo() {
            current = start;
            int index = production.indexOf(this);
            if (index >= 0) production.subList(index, production.size()).clear();
        }

        private void finish(IElementType type, int endIndex, StartMarker before) {
            this.type = type;
            this.end = Math.max(start, endBefore(endIndex, start));
            if (production.isEmpty() || production.get(0) == this) {
                start = 0;
                end = types.size();
            }
            int at = before == null ? -1 : production.indexOf(before);
            production.add(at < 0 ? production.size() : at, new DoneMarker(this));
            latestDone = this;
        }

        @Override
        public void done(IElementType type) {
            finish(type, current, null);
        }

        @Override
        public void collapse(IElementType type) {
            collapsed = true;
            finish(type, current, null);
        }

        @Override
        public void doneBefore(IElementType type, Marker before) {
            finish(type, ((StartMarker) before).start, (StartMarker) before);
        }

        @Override
        public void doneBefore(IElementType type, Marker before, String errorMessage) {
            StartMarker error = new StartMarker(((StartMarker) before).start);
            production.add(production.indexOf(before), error);
            error.errorBefore(errorMessage, before);
            doneBefore(type, error);
        }

        @Override
        public void error(String message) {
            errorMessage = message;
            finish(TokenType.ERROR_ELEMENT, current, null);
        }

        @Override
        public void errorBefore(String message, Marker before) {
            errorMessage = message;
            finish(TokenType.ERROR_ELEMENT, ((StartMarker) before).start, (StartMarker) before);
        }

        @Override
        public IElementType getTokenType() {
            return type;
        }
    }
}
