// Stand-in for the IntelliJ Platform's BrowseNotificationAction: opens a link from a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.net.URI;

public class BrowseNotificationAction extends NotificationAction {
    private final String link;

    public BrowseNotificationAction(@NotNull String text, @NotNull String link) {
        super(text);
        this.link = link;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        try {
            if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI.create(link));
        } catch (Exception ex) {
            Logger.getInstance(BrowseNotificationAction.class).warn("Cannot open " + link, ex);
        }
    }
}
