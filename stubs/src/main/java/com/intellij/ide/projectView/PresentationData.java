// Stand-in for the IntelliJ Platform's PresentationData: text, location, icon, colors and text fragments of a node.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PresentationData implements ItemPresentation, Cloneable {
    private String presentableText;
    private String locationString;
    private Icon icon;
    private String tooltip;
    private Color background;
    private Color forcedTextForeground;
    private TextAttributesKey attributesKey;
    private boolean separatorAbove;
    private final List<ColoredFragment> coloredText = new ArrayList<>();

    public PresentationData() {
    }

    public PresentationData(@Nullable String presentableText, @Nullable String locationString, @Nullable Icon icon,
                            @Nullable TextAttributesKey attributesKey) {
        this.presentableText = presentableText;
        this.locationString = locationString;
        this.icon = icon;
        this.attributesKey = attributesKey;
    }

    @Override
    public @Nullable String getPresentableText() {
        return presentableText;
    }

    public void setPresentableText(@Nullable String presentableText) {
        this.presentableText = presentableText;
    }

    @Override
    public @Nullable String getLocationString() {
        return locationString;
    }

    public void setLocationString(@Nullable String locationString) {
        this.locationString = locationString;
    }

    @Override
    public @Nullable Icon getIcon(boolean open) {
        return icon;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
    }

    public @Nullable String getTooltip() {
        return tooltip;
    }

    public void setTooltip(@Nullable String tooltip) {
        this.tooltip = tooltip;
    }

    public @Nullable Color getBackground() {
        return background;
    }

    public void setBackground(@Nullable Color background) {
        this.background = background;
    }

    public @Nullable Color getForcedTextForeground() {
        return forcedTextForeground;
    }

    public void setForcedTextForeground(@Nullable Color forcedTextForeground) {
        this.forcedTextForeground = forcedTextForeground;
    }

    public @Nullable TextAttributesKey getTextAttributesKey() {
        return attributesKey;
    }

    public @Nullable TextAttributesKey getAttributesKey() {
        return attributesKey;
    }

    public void setAttributesKey(@Nullable TextAttributesKey attributesKey) {
        this.attributesKey = attributesKey;
    }

    public @NotNull List<ColoredFragment> getColoredText() {
        return coloredText;
    }

    public void addText(@NotNull ColoredFragment fragment) {
        coloredText.add(fragment);
    }

    public void addText(@Nullable String text, @NotNull SimpleTextAttributes attributes) {
        coloredText.add(new ColoredFragment(text, attributes));
    }

    public void clearText() {
        coloredText.clear();
    }

    public boolean isSeparatorAbove() {
        return separatorAbove;
    }

    public void setSeparatorAbove(boolean separatorAbove) {
        this.separatorAbove = separatorAbove;
    }

    public void clear() {
        presentableText = null;
        locationString = null;
        icon = null;
        tooltip = null;
        background = null;
        forcedTextForeground = null;
        attributesKey = null;
        separatorAbove = false;
        coloredText.clear();
    }

    public void copyFrom(@NotNull PresentationData from) {
        presentableText = from.presentableText;
        locationString = from.locationString;
        icon = from.icon;
        tooltip = from.tooltip;
        background = from.background;
        forcedTextForeground = from.forcedTextForeground;
        attributesKey = from.attributesKey;
        separatorAbove = from.separatorAbove;
        coloredText.clear();
        coloredText.addAll(from.coloredText);
    }

    /**
     * Only the text, location and closed icon are copied here; the platform's PresentationData
     * also takes the attributes key of a ColoredItemPresentation.
     */
    public void updateFrom(@NotNull ItemPresentation presentation) {
        setPresentableText(presentation.getPresentableText());
        setLocationString(presentation.getLocationString());
        setIcon(presentation.getIcon(false));
    }

    @Override
    public PresentationData clone() {
        PresentationData copy = new PresentationData();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PresentationData that)) return false;
        return Objects.equals(presentableText, that.presentableText) && Objects.equals(locationString, that.locationString)
                && Objects.equals(icon, that.icon) && Objects.equals(tooltip, that.tooltip)
                && Objects.equals(background, that.background) && Objects.equals(forcedTextForeground, that.forcedTextForeground)
                && Objects.equals(attributesKey, that.attributesKey) && coloredText.equals(that.coloredText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(presentableText, locationString);
    }
}
