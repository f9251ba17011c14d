/*
 * Startup activity that subscribes one listener to the project's exception events. The listener
 * passes each event to the handlers from getExceptionHandlers, in list order, and stops at the
 * first handler that reports the event handled.
 */
package com.telsaria.ampjpb.exceptions.handling;

import com.telsaria.ampjpb.backend.events.ExceptionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExceptionEventHandler implements ProjectActivity {

    @Override
    public @Nullable Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        ExceptionEvent.subscribe(project, new MyProjectManagerListener(getExceptionHandlers(project)));
        return null;
    }

    /**
     * Subclasses can override this to supply their own handler chain; by default the chain holds
     * only the project's DefaultExceptionHandler.
     */
    protected List<ExceptionHandler> getExceptionHandlers(Project project) {
        return Collections.singletonList(DefaultExceptionHandler.getInstance(project));
    }

    private static class MyProjectManagerListener implements ExceptionEvent.Listener {

        private final List<ExceptionHandler> handlers;

        public MyProjectManagerListener(List<ExceptionHandler> exceptionHandlers) {
            this.handlers = exceptionHandlers;
        }

        @Override
        public void onException(ExceptionEvent event) {
            for (ExceptionHandler handler : handlers) {
                boolean isHandled = handler.handle(event);
                // A true result ends dispatch, so handlers later in the list never see the event.
                if (isHandled) {
                    break;
                }
            }
        }
    }
}
