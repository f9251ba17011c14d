// Stand-in for the IntelliJ Platform's LineMarkerInfo: a gutter icon on an element, with tooltip and click handler.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import javax.swing.Icon;
import java.util.Objects;
import com.intellij.util.Function;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
    private final SmartPsiElementPointer<T> elementPointer;
    private final TextRange range;
    private final Icon icon;
    private final Function<? super T, String> tooltipProvider;
    private final GutterIconNavigationHandler<T> navigationHandler;
    private final GutterIconRenderer.Alignment alignment;
    private final Supplier<String> accessibleNameProvider;

    public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                          GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                          Supplier<String> accessibleNameProvider) {
        this.elementPointer = SmartPointerManager.createPointer(element);
        this.range = range;
        this.icon = icon;
        this.tooltipProvider = tooltipProvider;
        this.navigationHandler = navHandler;
        this.alignment = alignment;
        this.accessibleNameProvider = accessibleNameProvider;
    }

    public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                          GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
        this(element, range, icon, tooltipProvider, navHandler, alignment, () -> tooltipProvider == null ? null : tooltipProvider.fun(element));
    }

    public T getElement() {
        return elementPointer.getElement();
    }

    public TextRange getRange() {
        return range;
    }

    public int getStartOffset() {
        return range.getStartOffset();
    }

    public int getEndOffset() {
        return range.getEndOffset();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getLineMarkerTooltip() {
        T element = getElement();
        // This stub does not check the element's validity, whereas the platform also gives null
        // for an element that is no longer valid.
        return element == null || tooltipProvider == null ? null : tooltipProvider.fun(element);
    }

    public GutterIconNavigationHandler<T> getNavigationHandler() {
        return navigationHandler;
    }

    public GutterIconRenderer.Alignment getAlignment() {
        return alignment;
    }

    public String getAccessibleName() {
        return accessibleNameProvider == null ? null : accessibleNameProvider.get();
    }

    /** Which editors show the marker: all of them. */
    public com.intellij.openapi.editor.markup.MarkupEditorFilter getEditorFilter() {
        return com.intellij.openapi.editor.markup.MarkupEditorFilter.EMPTY;
    }

    public GutterIconRenderer createGutterRenderer() {
        return new LineMarkerGutterIconRenderer<>(this);
    }

    /** The gutter icon of a line marker: its icon, tooltip and alignment. */
    public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
        private final LineMarkerInfo<T> info;

        public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info) {
            this.info = info;
        }

        public LineMarkerInfo<T> getLineMarkerInfo() {
            return info;
        }

        @Override
        public Icon getIcon() {
            return info.getIcon();
        }

        @Override
        public String getTooltipText() {
            return info.getLineMarkerTooltip();
        }

        @Override
        public String getAccessibleName() {
            return info.getAccessibleName();
        }

        @Override
        public Alignment getAlignment() {
            return info.getAlignment();
        }

        @Override
        public boolean isNavigateAction() {
            return info.getNavigationHandler() != null;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof LineMarkerGutterIconRenderer && ((LineMarkerGutterIconRenderer<?>) obj).info == info;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(info);
        }
    }
}
