// Stand-in for the IntelliJ Platform's TextConfigurable: a settings node that only shows a text.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.ui.NamedConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TextConfigurable<T> extends NamedConfigurable<T> {
    private final T object;
    private final String displayName;
    private final String bannerSlogan;
    private final String descriptionText;
    private final Icon icon;

    public TextConfigurable(@NotNull T object, @NotNull String displayName, @NotNull String bannerSlogan,
                            @NotNull String descriptionText, @Nullable Icon icon) {
        this.object = object;
        this.displayName = displayName;
        this.bannerSlogan = bannerSlogan;
        this.descriptionText = descriptionText;
        this.icon = icon;
    }

    @Override
    public void setDisplayName(String name) {
    }

    @Override
    public T getEditableObject() {
        return object;
    }

    @Override
    public String getBannerSlogan() {
        return bannerSlogan;
    }

    @Override
    public JComponent createOptionsPanel() {
        return new JLabel(descriptionText, SwingConstants.CENTER);
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }

    @Override
    public @Nullable Icon getIcon(boolean expanded) {
        return icon;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
