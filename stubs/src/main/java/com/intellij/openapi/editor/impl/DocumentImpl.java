// Stand-in for the IntelliJ Platform's document: its text lives in a Swing PlainDocument (shared with the editors
// that show it); every change, by code or by typing, reaches the document listeners.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
    private final PlainDocument text = new PlainDocument();
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean readOnly;
    private volatile long modificationStamp;
    private boolean byCode;

    public DocumentImpl(@NotNull CharSequence initialText) {
        try {
            text.insertString(0, initialText.toString(), null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        text.setDocumentFilter(new Filter());
    }

    /** The Swing text that editors of this document show and edit. */
    public @NotNull PlainDocument getSwingDocument() {
        return text;
    }

    private final class Filter extends DocumentFilter {
        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, string, attr);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            replace(fb, offset, length, "", null);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
            if (readOnly && !byCode) return;
            String newText = string == null ? "" : string;
            String oldText = text.getText(offset, length);
            if (oldText.isEmpty() && newText.isEmpty()) return;
            Event event = new Event(offset, oldText, newText, modificationStamp, offset == 0 && length == text.getLength());
            for (DocumentListener listener : allListeners()) listener.beforeDocumentChange(event);
            fb.replace(offset, length, newText, attrs);
            modificationStamp++;
            for (DocumentListener listener : allListeners()) listener.documentChanged(event);
        }
    }

    private List<DocumentListener> allListeners() {
        EditorFactoryImpl factory = EditorFactoryImpl.getInstanceIfCreated();
        if (factory == null) return listeners;
        List<DocumentListener> all = new java.util.ArrayList<>(listeners);
        all.addAll(factory.getDocumentListeners());
        return all;
    }

    private final class Event extends DocumentEvent {
        private final int offset;
        private final String oldFragment;
        private final String newFragment;
        private final long oldTimeStamp;
        private final boolean wholeText;

        Event(int offset, String oldFragment, String newFragment, long oldTimeStamp, boolean wholeText) {
            super(DocumentImpl.this);
            this.offset = offset;
            this.oldFragment = oldFragment;
            this.newFragment = newFragment;
            this.oldTimeStamp = oldTimeStamp;
            this.wholeText = wholeText;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public @NotNull CharSequence getOldFragment() {
            return oldFragment;
        }

        @Override
        public @NotNull CharSequence getNewFragment() {
            return newFragment;
        }

        @Override
        public long getOldTimeStamp() {
            return oldTimeStamp;
        }

        @Override
        public boolean isWholeTextReplaced() {
            return wholeText;
        }
    }

    private synchronized void change(int offset, int length, @NotNull CharSequence s) {
        if (readOnly) throw new IllegalStateException("The document is read-only");
        if (s.toString().contentEquals(getCharsSequence().subSequence(offset, offset + length))) return; // no change, no event
        byCode = true;
        try {
            text.replace(offset, length, s.toString(), null);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException("Offset " + offset + ", length " + length + " out of 0.." + text.getLength());
        } finally {
            byCode = false;
        }
    }

    @Override
    public @NotNull String getText() {
        try {
            return text.getText(0, text.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public @NotNull String getText(int startOffset, int endOffset) {
        try {
            return text.getText(startOffset, endOffset - startOffset);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException("Range " + startOffset + ".." + endOffset + " out of 0.." + text.getLength());
        }
    }

    /**
     * A fresh copy of the text here, so it never changes with later edits; the platform's may be a
     * live view of the document's text.
     */
    @Override
    public @NotNull CharSequence getCharsSequence() {
        return getText();
    }

    @Override
    public @NotNull CharSequence getImmutableCharSequence() {
        return getText();
    }

    @Override
    public int getTextLength() {
        return text.getLength();
    }

    @Override
    public int getLineCount() {
        return text.getDefaultRootElement().getElementCount();
    }

    @Override
    public int getLineNumber(int offset) {
        if (offset < 0 || offset > getTextLength()) throw new IndexOutOfBoundsException("Wrong offset: " + offset);
        return text.getDefaultRootElement().getElementIndex(offset);
    }

    private Element line(int line) {
        if (line < 0 || line >= getLineCount()) throw new IndexOutOfBoundsException("Wrong line: " + line);
        return text.getDefaultRootElement().getElement(line);
    }

    @Override
    public int getLineStartOffset(int line) {
        return line(line).getStartOffset();
    }

    @Override
    public int getLineEndOffset(int line) {
        return Math.min(line(line).getEndOffset() - 1, getTextLength());
    }

    @Override
    public void insertString(int offset, @NotNull CharSequence s) {
        change(offset, 0, s);
    }

    @Override
    public void deleteString(int startOffset, int endOffset) {
        change(startOffset, endOffset - startOffset, "");
    }

    @Override
    public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
        change(startOffset, endOffset - startOffset, s);
    }

    @Override
    public void setText(@NotNull CharSequence newText) {
        change(0, getTextLength(), newText);
    }

    @Override
    public boolean isWritable() {
        return !readOnly;
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        readOnly = isReadOnly;
    }

    @Override
    public long getModificationStamp() {
        return modificationStamp;
    }

    public void setModificationStamp(long modificationStamp) {
        this.modificationStamp = modificationStamp;
    }

    @Override
    public void addDocumentListener(@NotNull DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    @Override
    public void removeDocumentListener(@NotNull DocumentListener listener) {
        listeners.remove(listener);
    }

    @Override
    public @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset) {
        return new Marker(startOffset, endOffset);
    }

    /**
     * The surviveOnExternalChange flag is ignored here; in the platform it keeps the marker across
     * a reload of the document from its file.
     */
    @Override
    public @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset, boolean surviveOnExternalChange) {
        return createRangeMarker(startOffset, endOffset);
    }

    /** A range kept as Swing positions, which move with the text around them. */
    private final class Marker extends UserDataHolderBase implements RangeMarker {
        private final Position start;
        private final Position end;
        private volatile boolean valid = true;

        Marker(int startOffset, int endOffset) {
            try {
                start = text.createPosition(startOffset);
                end = text.createPosition(endOffset);
            } catch (BadLocationException e) {
                throw new IndexOutOfBoundsException("Range " + startOffset + ".." + endOffset + " out of 0.." + text.getLength());
            }
        }

        @Override
        public @NotNull Document getDocument() {
            return DocumentImpl.this;
        }

        @Override
        public int getStartOffset() {
            return start.getOffset();
        }

        @Override
        public int getEndOffset() {
            return Math.max(start.getOffset(), end.getOffset());
        }

        /**
         * A marker stays valid here until dispose, whatever happens to the text; in the platform,
         * deleting the text around its range also invalidates it.
         */
        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void dispose() {
            valid = false;
        }

        /**
         * Both greedy setters do nothing here; in the platform they decide whether text inserted
         * exactly at the start or end of the range extends it.
         */
        @Override
        public void setGreedyToLeft(boolean greedy) {
        }

        @Override
        public void setGreedyToRight(boolean greedy) {
        }
    }

    @Override
    public String toString() {
        return "DocumentImpl[" + getTextLength() + " chars]";
    }
}
