/*
 * Per-project service that shows IDE notifications. Most overloads reach the five-argument
 * showNotification. That method moves a caption longer than 40 characters into the description,
 * picks the balloon or log-only group and attaches any actions. The title-and-subtitle overload
 * builds the Notification directly and does not check caption length. error also writes the
 * caption and throwable to the log at warn level. showNotification_ is static and notifies with no
 * project.
 */
package com.telsaria.ampintellij.notifydialog;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class HNotificationManager {

    public static final Logger log = Logger.getInstance(HNotificationManager.class);

    /**
     * Captions longer than this many characters, e.g. one of 45 characters, are shown in bold
     * inside the description instead of as the title.
     */
    private static final int CAPTION_LENGTH_LIMIT = 40;

    private final Project project;

    public HNotificationManager(Project project) {
        this.project = project;
    }

    public static HNotificationManager getInstance(@NotNull Project project) {
        return project.getService(HNotificationManager.class);
    }

    public void showNotification(@Nullable String description, @NotNull NotificationType type) {
        showNotification(null, description, type);
    }

    public void showNotification(@Nullable String description) {
        showNotification(null, description);
    }

    public void showNotification(@Nullable String caption, @Nullable String description, @NotNull NotificationType type) {
        showNotification(caption, description, type, true);
    }

    public void showNotification(@Nullable String caption, @Nullable String description) {
        showNotification(caption, description, NotificationType.INFORMATION);
    }

    public void showNotification(@Nullable String caption, @Nullable String description, @NotNull NotificationType type, boolean balloon) {
        showNotification(caption, description, type, null, balloon);
    }

    public void error(@Nullable String caption, @NotNull Throwable th) {
        // Passes an empty description, so a caption over the limit becomes "<b>caption</b><p>"
        // with nothing after the paragraph tag.
        error(caption, "", th);
    }

    public void error(@Nullable String caption, @Nullable String description, @NotNull Throwable th) {
        showNotification(caption, description, NotificationType.ERROR, true);
        // The caption, which may be null, is the log message; the description is not logged.
        log.warn(caption, th);
    }

    public void showNotification(@Nullable String title, @Nullable String subtitle, @Nullable String content, @NotNull NotificationType type, boolean balloon, @NotNull NotificationAction... actions) {
        // True uses the common group; false uses the group whose id ends in "logs.notification".
        NotificationGroup notificationGroup = balloon ? getBalloonGroup() : getLogOnlyGroup();
        // A null content becomes an empty string, while title and subtitle are passed as given.
        Notification notification = new Notification(notificationGroup.getDisplayId(),
                content == null ? "" : content,
                type)
                .setTitle(title, subtitle);
        for (NotificationAction action : actions) {
            notification.addAction(action);
        }
        notification.notify(project);
    }

    /**
     * Captions longer than the limit are moved into the description in bold.
     */
    public void showNotification(@Nullable String caption, @Nullable String description, @NotNull NotificationType type, @Nullable NotificationAction[] actions, boolean balloon) {
        // A null caption never counts as over the limit, so it stays null here and becomes an
        // empty title below.
        if (isCaptionOverLimit(caption)) {
            description = getCaptionInDescription(caption, description);
            caption = null;
        }

        NotificationGroup notificationGroup = balloon ? getBalloonGroup() : getLogOnlyGroup();
        Notification notification = notificationGroup.createNotification(
                caption == null ? "" : caption,
                description == null ? "" : description,
                type);
        // A null array adds no actions, unlike the varargs overload, which always gets an array.
        if (actions != null) {
            for (NotificationAction action : actions) {
                notification.addAction(action);
            }
        }
        notification.notify(project);
    }

    public static void showNotification_(@Nullable String description, @NotNull NotificationType type) {
        // Passing null to notify means the notification is not tied to any project.
        getCommonNotificationGroup().createNotification(description == null ? "" : description, type).notify(null);
    }

    protected NotificationGroup getLogOnlyGroup() {
        return NotificationGroupManager.getInstance().getNotificationGroup("com.telsaria.ampintellij.logs.notification");
    }

    public NotificationGroup getBalloonGroup() {
        return HNotificationManager.getCommonNotificationGroup();
    }

    public static NotificationGroup getCommonNotificationGroup() {
        return NotificationGroupManager.getInstance().getNotificationGroup("com.telsaria.ampintellij.common.notification");
    }

    public static NotificationGroup getStickyNotificationGroup() {
        return NotificationGroupManager.getInstance().getNotificationGroup("com.telsaria.ampintellij.sticky.notification");
    }

    public static String getCaptionInDescription(@NotNull String caption, @Nullable String description) {
        // A null description gives only the bold caption; otherwise the description follows after
        // a paragraph tag.
        return description == null
                ? getCaptionInDescription(caption)
                : getCaptionInDescription(caption) + "<p>" + description;
    }

    public static String getCaptionInDescription(@NotNull String caption) {
        return "<b>" + caption + "</b>";
    }

    @Contract("null -> false")
    public static boolean isCaptionOverLimit(@Nullable String caption) {
        // Counts UTF-16 chars, so exactly 40 is still within the limit.
        return caption != null && caption.length() > CAPTION_LENGTH_LIMIT;
    }
}
