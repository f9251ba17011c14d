/*
 * Project-level service that reacts to exception events. When the event asks for a notification
 * and its throwable is not a ProcessCanceledException, it shows an error notification that points
 * to the IDE log file. Every event is then logged as a warning, whether or not a notification was
 * shown. It always reports the event as handled.
 */
package com.telsaria.ampjpb.exceptions.handling;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampjpb.backend.events.ExceptionEvent;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class DefaultExceptionHandler implements ExceptionHandler {

    private final Logger log = Logger.getInstance(DefaultExceptionHandler.class);
    private final Project project;

    public DefaultExceptionHandler(Project project) {
        this.project = project;
    }

    public static DefaultExceptionHandler getInstance(Project project) {
        return project.getService(DefaultExceptionHandler.class);
    }

    @Override
    public boolean handle(@NotNull ExceptionEvent event) {
        // ProcessCanceledException is the platform's normal cancellation signal, so it is only
        // logged and never shown to the user.
        if (event.isNotification() &&
                !(event.getThrowable() instanceof ProcessCanceledException)) {

            // Falls back to the bundled default error caption when the event carries none.
            String caption = event.getCaption() != null
                    ? event.getCaption()
                    : MainResourceBundle.message("project.error.caption");
            // The full log path is built from the IDE log directory plus idea.log, so the message
            // can tell users exactly where to look.
            Path logFile = Paths.get(PathManager.getLogPath(), "idea.log");
            String message = event.getThrowable().toString()
                    + "<br/> See log file for details (" + logFile.toString() + ")";
            HNotificationManager.getInstance(project).showNotification(
                    caption,
                    message,
                    NotificationType.ERROR, true);
        }
        log.warn("Studio error:", event.getThrowable());
        // Returning true ends the handler chain in ExceptionEventHandler at this handler.
        return true;
    }
}
