/*
 * Describes a failure to report: the source object, the throwable, an optional caption and two
 * flags. post sends the event synchronously on the project message bus under TOPIC to each
 * Listener registered through subscribe. A subscriber's connection lasts as long as the project's
 * ParentDisposable instance. What the flags change is left to the listeners.
 */
package com.telsaria.ampjpb.backend.events;

import com.telsaria.ampintellij.ParentDisposable;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

public class ExceptionEvent {

    //<editor-fold desc="Static fields">
    public static final Topic<Listener> TOPIC = Topic.create("Exception event", Listener.class);
    //</editor-fold>

    //<editor-fold desc="Fields">
    protected Object source;
    protected Throwable throwable;
    /**
     * Stays null unless a caption is passed to the three-argument or five-argument constructor.
     */
    protected String caption;
    protected boolean notification;
    protected boolean rootCauseOnly;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public ExceptionEvent(Object source, Throwable throwable) {
        // The defaults are no caption, with notification and rootCauseOnly both true.
        this(source, throwable, null);
    }

    public ExceptionEvent(Object source, Throwable throwable, String caption) {
        this(source,
                throwable,
                caption,
                true,
                true);
    }

    /**
     * Lets callers set both flags while leaving the caption null.
     */
    public ExceptionEvent(Object source, Throwable throwable, boolean notification, boolean rootCauseOnly) {
        this(source,
                throwable,
                null,
                notification,
                rootCauseOnly);
    }

    public ExceptionEvent(Object source,
                          Throwable throwable,
                          String caption,
                          boolean notification,
                          boolean rootCauseOnly) {
        this.source = source;
        this.throwable = throwable;
        this.caption = caption;
        this.notification = notification;
        this.rootCauseOnly = rootCauseOnly;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public Object getSource() {
        return source;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isRootCauseOnly() {
        return rootCauseOnly;
    }
    //</editor-fold>

    public void post(Project project) {
        // Listeners run on the posting thread before post returns.
        Listener sync = project.getMessageBus().syncPublisher(TOPIC);
        sync.onException(this);
    }

    public static void subscribe(Project project, Listener listener) {
        // Disposing that ParentDisposable instance disconnects the listener.
        MessageBusConnection messageBusConnection = project.getMessageBus()
                .connect(ParentDisposable.getInstance(project));

        messageBusConnection.subscribe(TOPIC, listener);
    }

    /**
     * This is the callback type for TOPIC, and the bus calls onException once for each posted
     * event.
     */
    public interface Listener {
        void onException(ExceptionEvent event);
    }
}
