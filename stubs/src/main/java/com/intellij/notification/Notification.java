// Stand-in for the IntelliJ Platform's Notification: a message of a group, with actions, shown once notified.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notification {
    public static final DataKey<Notification> KEY = DataKey.create("Notification");

    private final String groupId;
    private final NotificationType type;
    private String title = "";
    private String subtitle;
    private String content;
    private Icon icon;
    private String dropDownText;
    private boolean important;
    private boolean suggestionType;
    private volatile boolean expired;
    private final List<AnAction> actions = new CopyOnWriteArrayList<>();
    private final List<Runnable> whenExpired = new CopyOnWriteArrayList<>();

    public Notification(@NotNull String groupId, @NotNull String content, @NotNull NotificationType type) {
        this(groupId, "", content, type);
    }

    public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public @NotNull String getGroupId() {
        return groupId;
    }

    public @NotNull NotificationType getType() {
        return type;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public @NotNull Notification setTitle(@Nullable String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public @NotNull Notification setTitle(@Nullable String title, @Nullable String subtitle) {
        return setTitle(title).setSubtitle(subtitle);
    }

    public @Nullable String getSubtitle() {
        return subtitle;
    }

    public @NotNull Notification setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public @NotNull String getContent() {
        return content;
    }

    public @NotNull Notification setContent(@Nullable String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public @NotNull Notification setIcon(@Nullable Icon icon) {
        this.icon = icon;
        return this;
    }

    public boolean isImportant() {
        return important;
    }

    public @NotNull Notification setImportant(boolean important) {
        this.important = important;
        return this;
    }

    /** A suggestion (an offer to do something) rather than a report. */
    public boolean isSuggestionType() {
        return suggestionType;
    }

    public @NotNull Notification setSuggestionType(boolean suggestionType) {
        this.suggestionType = suggestionType;
        return this;
    }

    public @Nullable String getDropDownText() {
        return dropDownText;
    }

    public @NotNull Notification setDropDownText(@NotNull String dropDownText) {
        this.dropDownText = dropDownText;
        return this;
    }

    public @NotNull List<AnAction> getActions() {
        return actions;
    }

    public @NotNull Notification addAction(@NotNull AnAction action) {
        actions.add(action);
        return this;
    }

    public @NotNull Notification addActions(@NotNull Collection<? extends AnAction> actions) {
        this.actions.addAll(actions);
        return this;
    }

    public @NotNull Notification whenExpired(@NotNull Runnable whenExpired) {
        this.whenExpired.add(whenExpired);
        return this;
    }

    public boolean isExpired() {
        return expired;
    }

    public void expire() {
        if (expired) return;
        expired = true;
        for (Runnable runnable : new ArrayList<>(whenExpired)) runnable.run();
    }

    public void notify(@Nullable Project project) {
        Notifications.Bus.notify(this, project);
    }
}
