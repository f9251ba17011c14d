// Stand-in for the IntelliJ Platform's Logger; the loggers it hands out write to java.util.logging.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.logging.Level;

public abstract class Logger {
    protected Logger() {
    }

    /** Makes the loggers of each category. */
    public interface Factory {
        @NotNull Logger getLoggerInstance(@NotNull String category);
    }

    private static volatile Factory ourFactory = JulLogger::new;

    public static @NotNull Factory getFactory() {
        return ourFactory;
    }

    public static void setFactory(@NotNull Factory factory) {
        ourFactory = factory;
    }

    public static @NotNull Logger getInstance(@NotNull String category) {
        return ourFactory.getLoggerInstance(category);
    }

    public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
        return getInstance("#" + cl.getName());
    }

    /** Exceptions that steer control (cancellation and the like) are passed on, not logged. */
    public static boolean shouldRethrow(@NotNull Throwable t) {
        return t instanceof ControlFlowException || t instanceof java.util.concurrent.CancellationException;
    }

    public abstract boolean isDebugEnabled();

    public boolean isTraceEnabled() {
        return false;
    }

    public void trace(@Nullable String message) {
        if (isTraceEnabled()) debug(message);
    }

    public void trace(@Nullable Throwable t) {
        if (isTraceEnabled()) debug(t);
    }

    public abstract void debug(@Nullable String message);

    public abstract void debug(@Nullable Throwable t);

    public abstract void debug(@Nullable String message, @Nullable Throwable t);

    /** The message followed by the details, each turned into text, when debug output is on. */
    public void debug(@Nullable String message, Object @NotNull ... details) {
        if (!isDebugEnabled()) return;
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object detail : details) text.append(detail);
        debug(text.toString());
    }

    public abstract void info(@Nullable String message);

    public void info(@Nullable Throwable t) {
        info(t == null ? null : t.getMessage(), t);
    }

    public abstract void info(@Nullable String message, @Nullable Throwable t);

    public void warn(@Nullable String message) {
        warn(message, null);
    }

    public void warn(@Nullable Throwable t) {
        warn(t == null ? null : t.getMessage(), t);
    }

    public abstract void warn(@Nullable String message, @Nullable Throwable t);

    public void error(@Nullable String message) {
        error(message, (Throwable) null);
    }

    public void error(@NotNull Throwable t) {
        error(t.getMessage(), t);
    }

    public void error(@Nullable String message, @Nullable Throwable t) {
        error(message, t, new String[0]);
    }

    public void error(@Nullable String message, String @NotNull ... details) {
        error(message, null, details);
    }

    public abstract void error(@Nullable String message, @Nullable Throwable t, String @NotNull ... details);

    public boolean assertTrue(boolean value, @Nullable Object message) {
        if (!value) error("Assertion failed: " + (message == null ? "" : message));
        return value;
    }

    public boolean assertTrue(boolean value) {
        return assertTrue(value, null);
    }

    public abstract void setLevel(@NotNull org.apache.log4j.Level level);

    public void setLevel(@NotNull LogLevel level) {
    }

    private static final class JulLogger extends Logger {
        private final java.util.logging.Logger delegate;

        JulLogger(String category) {
            delegate = java.util.logging.Logger.getLogger(category);
        }

        @Override
        public boolean isDebugEnabled() {
            return delegate.isLoggable(Level.FINE);
        }

        @Override
        public boolean isTraceEnabled() {
            return delegate.isLoggable(Level.FINEST);
        }

        @Override
        public void trace(@Nullable String message) {
            delegate.finest(message);
        }

        @Override
        public void trace(@Nullable Throwable t) {
            delegate.log(Level.FINEST, "", t);
        }

        @Override
        public void debug(@Nullable String message) {
            delegate.fine(message);
        }

        @Override
        public void debug(@Nullable Throwable t) {
            delegate.log(Level.FINE, "", t);
        }

        @Override
        public void debug(@Nullable String message, @Nullable Throwable t) {
            delegate.log(Level.FINE, message, t);
        }

        @Override
        public void info(@Nullable String message) {
            delegate.info(message);
        }

        @Override
        public void info(@Nullable String message, @Nullable Throwable t) {
            delegate.log(Level.INFO, message, t);
        }

        @Override
        public void warn(@Nullable String message, @Nullable Throwable t) {
            delegate.log(Level.WARNING, message, t);
        }

        @Override
        public void error(@Nullable String message, @Nullable Throwable t, String @NotNull ... details) {
            delegate.log(Level.SEVERE, message + (details.length == 0 ? "" : " " + String.join("\n", details)), t);
        }

        @Override
        public void setLevel(@NotNull org.apache.log4j.Level level) {
            delegate.setLevel(level.isGreaterOrEqual(org.apache.log4j.Level.ERROR) ? Level.SEVERE
                    : level.isGreaterOrEqual(org.apache.log4j.Level.WARN) ? Level.WARNING
                    : level.isGreaterOrEqual(org.apache.log4j.Level.INFO) ? Level.INFO
                    : level.isGreaterOrEqual(org.apache.log4j.Level.DEBUG) ? Level.FINE : Level.FINEST);
        }

        @Override
        public void setLevel(@NotNull LogLevel level) {
            delegate.setLevel(switch (level) {
                case OFF -> Level.OFF;
                case ERROR -> Level.SEVERE;
                case WARNING -> Level.WARNING;
                case INFO -> Level.INFO;
                case DEBUG -> Level.FINE;
                case TRACE -> Level.FINEST;
                case ALL -> Level.ALL;
            });
        }
    }
}
