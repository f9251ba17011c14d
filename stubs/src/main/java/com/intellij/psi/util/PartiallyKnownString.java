// Stand-in for the IntelliJ Platform's PartiallyKnownString: a string made of known pieces (from literals) and unknown ones.
package com.intellij.psi.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

public class PartiallyKnownString {
    /** A piece: its text (null when unknown), the element it comes from and its range in that element. */
    public record Segment(String value, PsiElement sourcePsi, TextRange rangeInSource) {
    }

    private final List<Segment> segments;

    public PartiallyKnownString(List<Segment> segments) {
        this.segments = segments;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    /** A range of the concatenated value as a range in the host element, when it falls inside one known piece of it. */
    public TextRange mapRangeToHostRange(PsiElement host, TextRange rangeInPks) {
        int offset = 0;
        for (Segment segment : segments) {
            int length = segment.value() == null ? 0 : segment.value().length();
            if (segment.value() != null && rangeInPks.getStartOffset() >= offset && rangeInPks.getEndOffset() <= offset + length) {
                if (segment.sourcePsi() != host || segment.rangeInSource() == null) return null;
                return rangeInPks.shiftRight(segment.rangeInSource().getStartOffset() - offset);
            }
            if (segment.value() == null && rangeInPks.getStartOffset() >= offset) return null;
            offset += length;
        }
        return null;
    }

    public String getConcatenationOfKnown() {
        StringBuilder sb = new StringBuilder();
        for (Segment segment : segments) if (segment.value() != null) sb.append(segment.value());
        return sb.toString();
    }
}
