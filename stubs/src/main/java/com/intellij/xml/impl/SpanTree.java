// Part of the formats stand-in (YAML, JSON, properties, XML): turns the ranges a served parser reports into a syntax
// tree that covers every character of the text; the text between the ranges becomes leaves of a few plain kinds.
package com.intellij.xml.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;
import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SpanTree {
    public final IElementType type;
    public final boolean leaf;
    public int start;
    public int end;
    public final List<SpanTree> children = new ArrayList<>();

    private SpanTree(IElementType type, boolean leaf, int start, int end) {
        this.type = type;
        this.leaf = leaf;
        this.start = start;
        this.end = end;
    }

    public static SpanTree node(IElementType type, int start, int end) {
        return new SpanTree(type, false, start, end);
    }

    public static SpanTree leaf(IElementType type, int start, int end) {
        return new SpanTree(type, true, start, end);
    }

    public SpanTree add(SpanTree child) {
        children.add(child);
        return child;
    }

    /** Splits the text between two ranges into leaves and adds them to the node. */
    public interface Gaps {
        void split(CharSequence text, int from, int to, CompositeElement into);
    }

    /** Adds the nodes of the spans to the root, the text before, between and after them split by the gaps. */
    public static void fill(CompositeElement root, List<SpanTree> spans, CharSequence text, Gaps gaps) {
        fillChildren(root, spans, 0, text.length(), text, gaps);
    }

    private static void fillChildren(CompositeElement into, List<SpanTree> spans, int from, int to, CharSequence text, Gaps gaps) {
        List<SpanTree> sorted = new ArrayList<>(spans);
        sorted.sort(Comparator.comparingInt(s -> s.start));
        int pos = from;
        for (SpanTree span : sorted) {
            int start = Math.max(span.start, pos);
            int end = Math.min(Math.max(span.end, start), to);
            if (span.leaf && end <= start) continue;
            if (start > pos) gaps.split(text, pos, start, into);
            if (span.leaf) {
                into.rawAddChild((com.intellij.psi.impl.source.tree.TreeElement) ASTFactory.leaf(span.type, text.subSequence(start, end)));
            } else {
                CompositeElement node = ASTFactory.composite(span.type);
                into.rawAddChild(node);
                fillChildren(node, span.children, start, end, text, gaps);
            }
            pos = end;
        }
        if (pos < to) gaps.split(text, pos, to, into);
    }

    /** Adds a leaf of the text [from, to) to the node. */
    public static void leaf(CompositeElement into, IElementType type, CharSequence text, int from, int to) {
        if (to > from) into.rawAddChild((com.intellij.psi.impl.source.tree.TreeElement) ASTFactory.leaf(type, text.subSequence(from, to)));
    }

    /** A token kind for blank text (spaces, line ends, indents) whose leaves are white space but keep their kind. */
    public static class BlankType extends IElementType implements ILeafElementType {
        public BlankType(String debugName, Language language) {
            super(debugName, language);
        }

        @Override
        public ASTNode createLeafNode(CharSequence leafText) {
            return new Blank(this, leafText);
        }
    }

    /** A token kind whose leaves are made by the given factory (a leaf class of the language's PSI). */
    public static class LeafType extends IElementType implements ILeafElementType {
        private final java.util.function.BiFunction<IElementType, CharSequence, ASTNode> factory;

        public LeafType(String debugName, Language language, java.util.function.BiFunction<IElementType, CharSequence, ASTNode> factory) {
            super(debugName, language);
            this.factory = factory;
        }

        @Override
        public ASTNode createLeafNode(CharSequence leafText) {
            return factory.apply(this, leafText);
        }
    }

    private static final class Blank extends LeafPsiElement implements PsiWhiteSpace {
        Blank(IElementType type, CharSequence text) {
            super(type, text);
        }
    }
}
