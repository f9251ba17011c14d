// Part of the PSI stand-in: CodeStyleManager's plain formatter of Java text. It changes white space only, as the host's
// formatter does at its defaults: 4 spaces of indent a block, a member or statement on its own line, continuation
// lines 8 more than their statement, one blank line around methods and classes, at most two blank lines kept, a
// space on each side of an annotation attribute's '='. Java put in a tree through PSI gets it too, as the host lays out
// what PSI adds.
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.javadoc.PsiDocCommentImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.tree.java.JavaElementType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JavaLayout {
    /**
     * An open bracket: the indent it counts from, whether it opens a block of members or statements, and for the
     * parameters of a declaration, the column they align at when the first one is on the bracket's line.
     */
    private static final class Open {
        final TreeElement bracket;
        final boolean block;
        final int indent;
        boolean alignPending;
        int align = -1;

        Open(TreeElement bracket, boolean block, int indent) {
            this.bracket = bracket;
            this.block = block;
            this.indent = indent;
        }
    }

    private static final Set<String> AFTER_BLOCK_ON_LINE = Set.of(")", ",", ";", ".", "else", "catch", "finally", "while");
    private static final Set<IElementType> BIG_MEMBERS = Set.of(JavaElementType.METHOD, JavaElementType.CLASS,
            JavaElementType.CLASS_INITIALIZER, JavaElementType.ANNOTATION_METHOD);
    private static final Set<IElementType> WRAPPED_ANNOTATION_OWNERS = Set.of(JavaElementType.CLASS, JavaElementType.METHOD,
            JavaElementType.FIELD, JavaElementType.ANNOTATION_METHOD);
    /** Owners whose body counts its indent from the owner's first line, not from the line of its '{'. */
    private static final Set<IElementType> BODY_OWNERS = Set.of(JavaElementType.METHOD, JavaElementType.CLASS_INITIALIZER,
            JavaElementType.STATEMENT, JavaElementType.RETURN_STATEMENT, JavaElementType.EXPRESSION_STATEMENT,
            JavaElementType.DECLARATION_STATEMENT);

    private final CompositeElement root;
    private final int start;
    private final int end;
    private final boolean indentOnly;
    private final Deque<Open> open = new ArrayDeque<>();
    private final Map<TreeElement, Integer> lineIndentOf = new IdentityHashMap<>();
    private final Map<TreeElement, Integer> lineOf = new IdentityHashMap<>();
    private int line;
    private int lineIndent;
    private int column;
    private LeafElement changed;

    private JavaLayout(CompositeElement root, int start, int end, boolean indentOnly) {
        this.root = root;
        this.start = start;
        this.end = end;
        this.indentOnly = indentOnly;
    }

    /** Lays out the white space of the Java file holding the node within [start, end]; other files stay as they are. */
    public static void format(TreeElement node, int start, int end, boolean indentOnly) {
        TreeElement top = node;
        while (top.getTreeParent() != null) top = top.getTreeParent();
        if (!(top instanceof CompositeElement) || !(top.getPsi() instanceof PsiFile)
                || ((PsiFile) top.getPsi()).getLanguage() != JavaLanguage.INSTANCE) return;
        new JavaLayout((CompositeElement) top, start, end, indentOnly).run();
    }

    private void run() {
        List<TreeElement> leaves = new ArrayList<>();
        collectLeaves(root, leaves);
        List<TreeElement> gap = new ArrayList<>();
        int offset = 0;
        int gapStart = 0;
        TreeElement previous = null;
        TreeElement previousCode = null;
        for (TreeElement leaf : leaves) {
            if (leaf instanceof PsiWhiteSpace) {
                if (gap.isEmpty()) gapStart = offset;
                gap.add(leaf);
                offset += leaf.getTextLength();
                continue;
            }
            if (gap.isEmpty()) gapStart = offset;
            if (leaf.getTextLength() == 0) continue;
            boolean lineStart = layGap(gap, gapStart, offset, previous, previousCode, leaf);
            gap.clear();
            if (lineStart) line++;
            lineOf.put(leaf, line);
            Open top = open.peek();
            if (top != null && top.alignPending) {
                top.alignPending = false;
                if (!lineStart && !leaf.getText().equals(")")) top.align = column;
            }
            String text = leaf.getText();
            column = text.contains("\n") ? text.length() - text.lastIndexOf('\n') - 1 : column + text.length();
            lineIndentOf.put(leaf, lineIndent);
            offset += leaf.getTextLength();
            enter(leaf);
            previous = leaf;
            if (!isComment(leaf)) previousCode = leaf;
        }
        if (changed != null) changed.rawReplaceWithText(changed.getText()); // one change notice for the whole layout
    }

    private static void collectLeaves(TreeElement node, List<TreeElement> leaves) {
        if (node instanceof CompositeElement) {
            for (TreeElement child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
        } else {
            leaves.add(node);
        }
    }

    /** Sets the white space between the previous leaf and this one; tells whether the leaf starts a line. */
    private boolean layGap(List<TreeElement> gap, int gapStart, int gapEnd, TreeElement previous, TreeElement previousCode, TreeElement leaf) {
        StringBuilder old = new StringBuilder();
        for (TreeElement space : gap) old.append(space.getText());
        // white space put beside white space asks for a line break, not a line more: the gap has its most line breaks of a part
        int newlines = 0;
        for (TreeElement space : gap) newlines = Math.max(newlines, (int) space.getText().chars().filter(c -> c == '\n').count());
        if (previous == null) {
            lineIndent = columns(old.substring(old.lastIndexOf("\n") + 1));
            column = lineIndent;
            return true;
        }
        boolean inRange = gapEnd >= start && gapStart <= end;
        int lines = newlines;
        if (inRange && !indentOnly) {
            int need = newlines == 0 && isComment(leaf) && !previous.getText().startsWith("//") ? 0 : need(previous, previousCode, leaf);
            lines = Math.max(need, Math.min(newlines, 3));
        }
        // Within a line only the '=' of an annotation pair is given a space, and every other gap
        // with no line break keeps its text, unlike the platform's formatter, which also sets the
        // spaces around operators, commas and keywords.
        if (lines == 0) {
            boolean spaced = inRange && !indentOnly && (isPairEquals(previous) || isPairEquals(leaf));
            if (spaced && !" ".contentEquals(old)) setGap(gap, leaf, " ");
            column += spaced ? 1 : columns(old.toString());
            return false;
        }
        if (!inRange) {
            lineIndent = columns(old.substring(old.lastIndexOf("\n") + 1));
            column = lineIndent;
            return true;
        }
        int indent = indent(leaf, previous, previousCode);
        // Indents are always written as spaces here, unlike the platform's formatter, which writes
        // tabs when the code style settings ask for them.
        String text = "\n".repeat(lines) + " ".repeat(indent);
        int oldIndent = columns(old.substring(old.lastIndexOf("\n") + 1));
        lineIndent = indent;
        column = indent;
        if (!text.contentEquals(old)) setGap(gap, leaf, text);
        if (isComment(leaf) && leaf.getText().startsWith("/*") && leaf.getText().contains("\n") && oldIndent != indent) {
            reindentComment((LeafElement) leaf, indent);
        }
        return true;
    }

    /** How many line breaks the gap before the leaf must have. */
    private int need(TreeElement previous, TreeElement previousCode, TreeElement leaf) {
        if (previous.getText().startsWith("//")) return 1;
        String before = previous.getText();
        String text = leaf.getText();
        if (before.equals("{") && isBlockBracket(previous)) return text.equals("}") && leaf.getTreeParent() == previous.getTreeParent() ? 0 : 1;
        if (text.equals("}") && isBlockBracket(leaf)) return 1;
        if (before.equals("}") && isBlockBracket(previous) && !AFTER_BLOCK_ON_LINE.contains(text)) return Math.max(1, memberGap(leaf));
        if (before.equals(";") && (open.isEmpty() || open.peek().block)) return Math.max(1, memberGap(leaf));
        if (endsAnnotationOf(previousCode, WRAPPED_ANNOTATION_OWNERS)) return 1;
        return memberGap(leaf);
    }

    /** Blank lines a member or a file part must have before it: one around methods and classes, after package and imports. */
    private int memberGap(TreeElement leaf) {
        CompositeElement container = open.isEmpty() ? root : open.peek().bracket.getTreeParent();
        boolean fileLevel = open.isEmpty();
        if (!fileLevel && container.getElementType() != JavaElementType.CLASS && container.getElementType() != JavaElementType.ANONYMOUS_CLASS) return 0;
        TreeElement unit = childOf(container, leaf);
        if (unit == null || firstLeaf(unit) != leaf || unit instanceof LeafElement && !isComment(unit)) return 0;
        TreeElement before = significantSibling(unit, false);
        if (before == null) return 0;
        if (before instanceof LeafElement) return before.getText().equals(";") && fileLevel ? 1 : 0;
        TreeElement member = unit;
        while (member instanceof LeafElement && isComment(member)) member = significantSibling(member, true);
        if (fileLevel) return 2;
        if (member == null) return 0;
        return BIG_MEMBERS.contains(before.getElementType()) || BIG_MEMBERS.contains(member.getElementType()) ? 2 : 1;
    }

    /** The indent of the line that starts with the leaf. */
    private int indent(TreeElement leaf, TreeElement previous, TreeElement previousCode) {
        Open top = open.peek();
        String text = leaf.getText();
        if (top != null && (text.equals(")") || text.equals("]") || text.equals("}"))) return top.indent;
        if (top != null && !top.block) return top.align >= 0 ? top.align : top.indent + 8;
        CompositeElement container = top == null ? root : top.bracket.getTreeParent();
        // The 4 columns of a block and the 8 of a continuation are fixed here whatever the code
        // style settings hold, unlike the platform's formatter, which takes these sizes from the
        // settings.
        int unitIndent = top == null ? 0 : top.indent + 4;
        boolean startLike = isComment(previous) || endsAnnotationOf(previousCode, null) || text.equals("{") && isBlockBracket(leaf);
        TreeElement unit = childOf(container, leaf);
        if (unit != null && unit.getElementType() == JavaElementType.IMPORT_LIST) {
            container = (CompositeElement) unit;
            unit = childOf(container, leaf);
        }
        if (unit == null) return unitIndent + 8;
        if (isSwitch(container) && firstLeaf(unit) != leaf) {
            TreeElement statement = unit instanceof CompositeElement ? childOf((CompositeElement) unit, leaf) : null;
            return statement != null && firstLeaf(statement) == leaf || startLike ? unitIndent + 4 : unitIndent + 12;
        }
        return firstLeaf(unit) == leaf || startLike ? unitIndent : unitIndent + 8;
    }

    /** Keeps count of the brackets open before the next leaf. */
    private void enter(TreeElement leaf) {
        switch (leaf.getText()) {
            case "{" -> open.push(new Open(leaf, isBlockBracket(leaf), blockIndent(leaf)));
            case "(", "[" -> {
                Open bracket = new Open(leaf, false, lineIndent + (wrappedChainAfter(leaf) ? 8 : 0));
                IElementType parent = leaf.getTreeParent().getElementType();
                bracket.alignPending = parent == JavaElementType.PARAMETER_LIST || parent == JavaElementType.RECORD_HEADER;
                open.push(bracket);
            }
            case "}", ")", "]" -> {
                if (!open.isEmpty()) open.pop();
            }
            default -> {
            }
        }
    }

    /**
     * Whether the bracket opens the arguments of a call on the first line of a chain of calls that goes on, wrapped, on
     * later lines: the arguments then count from the chain's continuation indent.
     */
    private boolean wrappedChainAfter(TreeElement bracket) {
        CompositeElement node = bracket.getTreeParent();
        if (node.getElementType() != JavaElementType.EXPRESSION_LIST) return false;
        node = node.getTreeParent();
        if (node == null || node.getElementType() != JavaElementType.METHOD_CALL_EXPRESSION) return false;
        boolean wrapped = false;
        while (node.getTreeParent() != null && firstLeaf(node.getTreeParent()) == firstLeaf(node)
                && (node.getTreeParent().getElementType() == JavaElementType.REFERENCE_EXPRESSION
                || node.getTreeParent().getElementType() == JavaElementType.METHOD_CALL_EXPRESSION)) {
            TreeElement next = significantSibling(node, true);
            if (next != null && next.getText().equals(".") && next.getTreePrev() instanceof PsiWhiteSpace
                    && next.getTreePrev().getText().contains("\n")) wrapped = true;
            node = node.getTreeParent();
        }
        Integer chainLine = lineOf.get(firstLeaf(node));
        return wrapped && chainLine != null && chainLine == line;
    }

    /** A class body or the body of a method or statement counts from its owner's first line; other blocks from their line. */
    private int blockIndent(TreeElement brace) {
        CompositeElement parent = brace.getTreeParent();
        TreeElement owner = null;
        if (parent.getElementType() == JavaElementType.CLASS) owner = parent;
        else if (parent.getElementType() == JavaElementType.CODE_BLOCK && parent.getTreeParent() != null
                && BODY_OWNERS.contains(parent.getTreeParent().getElementType())) owner = parent.getTreeParent();
        Integer indent = owner == null ? null : lineIndentOf.get(firstLeaf(owner));
        return indent == null ? lineIndent : indent;
    }

    private static boolean isBlockBracket(TreeElement brace) {
        IElementType parent = brace.getTreeParent() == null ? null : brace.getTreeParent().getElementType();
        return parent != JavaElementType.ARRAY_INITIALIZER_EXPRESSION && parent != JavaElementType.ANNOTATION_ARRAY_INITIALIZER;
    }

    private static boolean isSwitch(CompositeElement container) {
        TreeElement first = firstLeaf(container);
        return first != null && first.getText().equals("switch");
    }

    /** The '=' of an annotation's name = value, which has a space on each side. */
    private static boolean isPairEquals(TreeElement leaf) {
        return leaf.getText().equals("=") && leaf.getTreeParent().getElementType() == JavaElementType.NAME_VALUE_PAIR;
    }

    private static boolean isComment(TreeElement leaf) {
        return leaf instanceof PsiComment;
    }

    /** Whether the leaf ends an annotation of a modifier list (of an owner of those types, when given). */
    private static boolean endsAnnotationOf(TreeElement leaf, Set<IElementType> owners) {
        for (TreeElement node = leaf; node != null && node.getTreeParent() != null; node = node.getTreeParent()) {
            if (lastLeaf(node) != leaf) return false;
            CompositeElement parent = node.getTreeParent();
            if (node.getElementType() == JavaElementType.ANNOTATION) {
                return parent.getElementType() == JavaElementType.MODIFIER_LIST && (owners == null
                        || parent.getTreeParent() != null && owners.contains(parent.getTreeParent().getElementType()));
            }
        }
        return false;
    }

    /** The child of the container that holds the leaf. */
    private static TreeElement childOf(CompositeElement container, TreeElement leaf) {
        TreeElement node = leaf;
        while (node != null && node.getTreeParent() != container) node = node.getTreeParent();
        return node;
    }

    /** The next (or previous) sibling that has text other than white space. */
    private static TreeElement significantSibling(TreeElement node, boolean next) {
        TreeElement sibling = next ? node.getTreeNext() : node.getTreePrev();
        while (sibling != null && (sibling.getTextLength() == 0 || sibling instanceof PsiWhiteSpace)) {
            sibling = next ? sibling.getTreeNext() : sibling.getTreePrev();
        }
        return sibling;
    }

    private static TreeElement firstLeaf(TreeElement node) {
        if (!(node instanceof CompositeElement)) return node.getTextLength() == 0 || node instanceof PsiWhiteSpace ? null : node;
        for (TreeElement child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            TreeElement first = firstLeaf(child);
            if (first != null) return first;
        }
        return null;
    }

    private static TreeElement lastLeaf(TreeElement node) {
        if (!(node instanceof CompositeElement)) return node.getTextLength() == 0 || node instanceof PsiWhiteSpace ? null : node;
        for (TreeElement child = node.getLastChildNode(); child != null; child = child.getTreePrev()) {
            TreeElement last = lastLeaf(child);
            if (last != null) return last;
        }
        return null;
    }

    private static int columns(String indent) {
        int columns = 0;
        // A tab always counts as 4 columns here, while the platform's formatter takes the tab size
        // from the code style settings.
        for (char c : indent.toCharArray()) columns += c == '\t' ? 4 : 1;
        return columns;
    }

    /** Puts the text in place of the gap's white space; with none, a new white space node goes before the leaf's outermost node. */
    private void setGap(List<TreeElement> gap, TreeElement leaf, String text) {
        LeafElement space = ASTFactory.whitespace(text);
        if (gap.isEmpty()) {
            TreeElement node = leaf;
            while (node.getTreeParent() != null && node.getTreeParent() != root && node.getStartOffsetInParent() == 0) node = node.getTreeParent();
            node.getTreeParent().rawAddChildrenBefore(space, firstNodeAt(node));
        } else {
            gap.get(0).rawInsertAfterMe(space);
            for (TreeElement old : gap) old.rawRemove();
        }
        changed = space;
    }

    /** The node, or the empty siblings right before it: new white space goes before them too. */
    private static TreeElement firstNodeAt(TreeElement node) {
        TreeElement first = node;
        while (first.getTreePrev() != null && first.getTreePrev().getTextLength() == 0) first = first.getTreePrev();
        return first;
    }

    /** Moves the inner lines of a block comment that start with '*' to one column after the comment's new indent. */
    private void reindentComment(LeafElement comment, int indent) {
        String[] lines = comment.getText().split("\n", -1);
        StringBuilder text = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            String stripped = lines[i].stripLeading();
            text.append('\n').append(stripped.startsWith("*") ? " ".repeat(indent + 1) + stripped : lines[i]);
        }
        if (text.toString().equals(comment.getText())) return;
        LeafElement replacement = comment instanceof PsiDocCommentImpl ? new PsiDocCommentImpl(text)
                : ASTFactory.leaf(comment.getElementType(), text);
        comment.rawInsertAfterMe(replacement);
        comment.rawRemove();
        changed = replacement;
    }
}
