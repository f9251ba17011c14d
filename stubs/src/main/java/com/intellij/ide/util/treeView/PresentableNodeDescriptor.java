// Stand-in for the IntelliJ Platform's PresentableNodeDescriptor: a node descriptor whose looks are a PresentationData.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.Objects;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
    private PresentationData myTemplatePresentation;
    private PresentationData myUpdatedPresentation;

    protected PresentableNodeDescriptor(@Nullable Project project, @Nullable NodeDescriptor<?> parentDescriptor) {
        super(project, parentDescriptor);
    }

    @Override
    public final boolean update() {
        PresentationData before = getPresentation().clone();
        PresentationData presentation = createPresentation();
        update(presentation);
        myUpdatedPresentation = presentation;
        myName = presentation.getPresentableText();
        myClosedIcon = presentation.getIcon(false);
        myColor = presentation.getForcedTextForeground();
        return !before.equals(presentation);
    }

    protected @NotNull PresentationData createPresentation() {
        return new PresentationData();
    }

    protected abstract void update(@NotNull PresentationData presentation);

    public final @NotNull PresentationData getPresentation() {
        if (myUpdatedPresentation == null) {
            if (myTemplatePresentation == null) myTemplatePresentation = createPresentation();
            return myTemplatePresentation;
        }
        // In this stub, once the node is updated, its template presentation is no longer seen. The
        // platform instead returns a copy of the template with the updated values applied over it,
        // so template settings survive an update.
        return myUpdatedPresentation;
    }

    public final @NotNull PresentationData getTemplatePresentation() {
        if (myTemplatePresentation == null) myTemplatePresentation = createPresentation();
        return myTemplatePresentation;
    }

    public @Nullable Color getHighlightColor() {
        return null;
    }

    public boolean isHighlightableContentNode(@NotNull PresentableNodeDescriptor<?> kid) {
        return true;
    }

    public @Nullable String getName() {
        return getPresentation().getPresentableText();
    }

    /** A piece of a node's text with its own style. */
    public static class ColoredFragment {
        private final String text;
        private final String toolTip;
        private final SimpleTextAttributes attributes;

        public ColoredFragment(String text, SimpleTextAttributes attributes) {
            this(text, null, attributes);
        }

        public ColoredFragment(String text, String toolTip, SimpleTextAttributes attributes) {
            this.text = text == null ? "" : text;
            this.toolTip = toolTip;
            this.attributes = attributes;
        }

        public String getText() {
            return text;
        }

        public String getToolTip() {
            return toolTip;
        }

        public SimpleTextAttributes getAttributes() {
            return attributes;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ColoredFragment f && text.equals(f.text) && Objects.equals(attributes, f.attributes)
                    && Objects.equals(toolTip, f.toolTip);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }
}
