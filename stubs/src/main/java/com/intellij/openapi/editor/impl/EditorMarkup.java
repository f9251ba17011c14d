// Stand-in for the IntelliJ Platform's editor markup and inlay models: highlighters painted by the text area's own
// Swing highlighter (in the attributes' background color), inlays kept by offset.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class EditorMarkup implements MarkupModel, InlayModel {
    private final Editor editor;
    private final JTextComponent text;
    private final List<Highlighter> highlighters = new CopyOnWriteArrayList<>();
    private final List<InlayImpl<?>> inlays = new CopyOnWriteArrayList<>();

    EditorMarkup(@NotNull Editor editor, @NotNull JTextComponent text) {
        this.editor = editor;
        this.text = text;
    }

    @Override
    public @NotNull Document getDocument() {
        return editor.getDocument();
    }

    @Override
    public @NotNull RangeHighlighter addRangeHighlighter(@Nullable TextAttributesKey key, int startOffset, int endOffset,
                                                         int layer, @NotNull HighlighterTargetArea targetArea) {
        Document document = editor.getDocument();
        int start = startOffset;
        int end = endOffset;
        if (targetArea == HighlighterTargetArea.LINES_IN_RANGE) {
            start = document.getLineStartOffset(document.getLineNumber(startOffset));
            end = document.getLineEndOffset(document.getLineNumber(endOffset));
        }
        Highlighter highlighter = new Highlighter(document.createRangeMarker(start, end), key, layer, targetArea);
        TextAttributes attributes = key == null ? null : editor.getColorsScheme().getAttributes(key);
        // Only the background color is painted here, with the text area's selection color standing
        // in when the key is null or its attributes have no background; the IntelliJ Platform also
        // draws foreground, effects and font style, and paints no text for a highlighter without
        // attributes.
        Color color = attributes != null && attributes.getBackgroundColor() != null ? attributes.getBackgroundColor() : text.getSelectionColor();
        try {
            // Swing paints its highlights in the order they were added, so the stored layer does
            // not decide which highlighter shows on top here, as it does in the platform.
            highlighter.tag = text.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(color));
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException(e.getMessage());
        }
        highlighters.add(highlighter);
        return highlighter;
    }

    @Override
    public @NotNull RangeHighlighter addLineHighlighter(@Nullable TextAttributesKey key, int line, int layer) {
        int offset = editor.getDocument().getLineStartOffset(line);
        return addRangeHighlighter(key, offset, offset, layer, HighlighterTargetArea.LINES_IN_RANGE);
    }

    @Override
    public void removeHighlighter(@NotNull RangeHighlighter rangeHighlighter) {
        rangeHighlighter.dispose();
    }

    @Override
    public void removeAllHighlighters() {
        for (Highlighter highlighter : highlighters) highlighter.dispose();
    }

    @Override
    public RangeHighlighter @NotNull [] getAllHighlighters() {
        return highlighters.toArray(RangeHighlighter.EMPTY_ARRAY);
    }

    private final class Highlighter extends UserDataHolderBase implements RangeHighlighter {
        private final RangeMarker range;
        private final TextAttributesKey key;
        private final int layer;
        private final HighlighterTargetArea area;
        private GutterIconRenderer gutterIconRenderer;
        private Object tag;

        Highlighter(RangeMarker range, TextAttributesKey key, int layer, HighlighterTargetArea area) {
            this.range = range;
            this.key = key;
            this.layer = layer;
            this.area = area;
        }

        @Override
        public int getLayer() {
            return layer;
        }

        @Override
        public @NotNull HighlighterTargetArea getTargetArea() {
            return area;
        }

        @Override
        public @Nullable TextAttributesKey getTextAttributesKey() {
            return key;
        }

        @Override
        public @Nullable GutterIconRenderer getGutterIconRenderer() {
            return gutterIconRenderer;
        }

        @Override
        public void setGutterIconRenderer(@Nullable GutterIconRenderer renderer) {
            gutterIconRenderer = renderer;
        }

        @Override
        public @NotNull Document getDocument() {
            return range.getDocument();
        }

        @Override
        public int getStartOffset() {
            return range.getStartOffset();
        }

        @Override
        public int getEndOffset() {
            return range.getEndOffset();
        }

        @Override
        public boolean isValid() {
            return range.isValid();
        }

        @Override
        public void dispose() {
            if (highlighters.remove(this) && tag != null) text.getHighlighter().removeHighlight(tag);
            range.dispose();
        }

        /**
         * Empty in this stub: greediness is ignored, while in the platform it decides whether text
         * typed at that edge joins the range.
         */
        @Override
        public void setGreedyToLeft(boolean greedy) {
        }

        @Override
        public void setGreedyToRight(boolean greedy) {
        }
    }

    private <T extends EditorCustomElementRenderer> Inlay<T> add(int offset, boolean relatesToPrecedingText,
                                                                 Inlay.Placement placement, T renderer) {
        InlayImpl<T> inlay = new InlayImpl<>(editor.getDocument().createRangeMarker(offset, offset), relatesToPrecedingText, placement, renderer);
        inlays.add(inlay);
        return inlay;
    }

    /**
     * The priority is ignored here and in addBlockElement, so inlays at one offset keep their
     * order of adding; the platform orders them by priority.
     */
    @Override
    public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText,
                                                                                     int priority, @NotNull T renderer) {
        return add(offset, relatesToPrecedingText, Inlay.Placement.INLINE, renderer);
    }

    @Override
    public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText,
                                                                                     @NotNull T renderer) {
        return add(offset, relatesToPrecedingText, Inlay.Placement.INLINE, renderer);
    }

    @Override
    public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText,
                                                                                    boolean showAbove, int priority, @NotNull T renderer) {
        return add(offset, relatesToPrecedingText, showAbove ? Inlay.Placement.ABOVE_LINE : Inlay.Placement.BELOW_LINE, renderer);
    }

    private List<Inlay<?>> inRange(int startOffset, int endOffset, boolean inline) {
        List<Inlay<?>> result = new ArrayList<>();
        for (InlayImpl<?> inlay : inlays) {
            boolean isInline = inlay.getPlacement() == Inlay.Placement.INLINE;
            if (isInline == inline && inlay.getOffset() >= startOffset && inlay.getOffset() <= endOffset) result.add(inlay);
        }
        return result;
    }

    @Override
    public @NotNull List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
        return inRange(startOffset, endOffset, true);
    }

    @Override
    public @NotNull List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset) {
        return inRange(startOffset, endOffset, false);
    }

    // No inlay takes room here, so the inline inlay under a point is the one at the offset there.
    @Override
    public @Nullable Inlay<?> getElementAt(@NotNull Point point) {
        int offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(point));
        List<Inlay<?>> at = inRange(offset, offset, true);
        return at.isEmpty() ? null : at.get(0);
    }

    private final class InlayImpl<T extends EditorCustomElementRenderer> extends UserDataHolderBase implements Inlay<T> {
        private final RangeMarker offset;
        private final boolean relatesToPrecedingText;
        private final Placement placement;
        private final T renderer;

        InlayImpl(RangeMarker offset, boolean relatesToPrecedingText, Placement placement, T renderer) {
            this.offset = offset;
            this.relatesToPrecedingText = relatesToPrecedingText;
            this.placement = placement;
            this.renderer = renderer;
        }

        @Override
        public @NotNull Editor getEditor() {
            return editor;
        }

        @Override
        public @NotNull T getRenderer() {
            return renderer;
        }

        @Override
        public int getOffset() {
            return offset.getStartOffset();
        }

        @Override
        public boolean isRelatedToPrecedingText() {
            return relatesToPrecedingText;
        }

        @Override
        public @NotNull Placement getPlacement() {
            return placement;
        }

        @Override
        public boolean isValid() {
            return offset.isValid() && inlays.contains(this);
        }

        /**
         * Only repaints the text area; the platform's inlay also asks its renderer for its new
         * size.
         */
        @Override
        public void update() {
            text.repaint();
        }

        @Override
        public void dispose() {
            inlays.remove(this);
            offset.dispose();
        }
    }
}
