// Stand-in for the IntelliJ Platform's XDebuggerManagerImpl: keeps breakpoints and the sessions started in the project.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class XDebuggerManagerImpl extends XDebuggerManager implements XBreakpointManager {
    private final List<XBreakpoint<?>> breakpoints = new CopyOnWriteArrayList<>();
    private final List<XDebugSession> sessions = new CopyOnWriteArrayList<>();

    public XDebuggerManagerImpl(@NotNull Project project) {
    }

    @Override
    public @NotNull XBreakpointManager getBreakpointManager() {
        return this;
    }

    @Override
    public XDebugSession @NotNull [] getDebugSessions() {
        sessions.removeIf(XDebugSession::isStopped);
        return sessions.toArray(new XDebugSession[0]);
    }

    @Override
    public @Nullable XDebugSession getCurrentSession() {
        XDebugSession[] all = getDebugSessions();
        // The current session here is the newest one added that has not stopped, unlike the
        // IntelliJ Platform, which keeps track of the session made current, for example by
        // selecting it in the debugger UI.
        return all.length == 0 ? null : all[all.length - 1];
    }

    /** Adds a session that a debug run started. */
    public void addSession(@NotNull XDebugSession session) {
        sessions.add(session);
    }

    @Override
    public XBreakpoint<?> @NotNull [] getAllBreakpoints() {
        return breakpoints.toArray(new XBreakpoint<?>[0]);
    }

    @Override
    public <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type,
                                                                                          @NotNull String fileUrl, int line,
                                                                                          @Nullable T properties) {
        // Breakpoints are kept in memory only, and adding one notifies no listeners, unlike the
        // IntelliJ Platform, which tells breakpoint listeners and saves breakpoints with the
        // project.
        LineBreakpoint<T> breakpoint = new LineBreakpoint<>(type, fileUrl, line, properties);
        breakpoints.add(breakpoint);
        return breakpoint;
    }

    @Override
    public void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
        breakpoints.remove(breakpoint);
    }

    private static final class LineBreakpoint<P extends XBreakpointProperties> implements XLineBreakpoint<P> {
        private final XLineBreakpointType<P> type;
        private final String fileUrl;
        private final int line;
        private final P properties;
        private boolean enabled = true;
        private XExpression condition;
        private XExpression logExpression;

        LineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
            this.type = type;
            this.fileUrl = fileUrl;
            this.line = line;
            this.properties = properties;
        }

        @Override
        public int getLine() {
            return line;
        }

        @Override
        public @NotNull String getFileUrl() {
            return fileUrl;
        }

        @Override
        public @NotNull String getPresentableFilePath() {
            return fileUrl.replaceFirst("^file://", "");
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public @Nullable XExpression getConditionExpression() {
            return condition;
        }

        @Override
        public void setConditionExpression(@Nullable XExpression condition) {
            this.condition = condition;
        }

        @Override
        public @Nullable XExpression getLogExpressionObject() {
            return logExpression;
        }

        @Override
        public void setLogExpressionObject(@Nullable XExpression expression) {
            logExpression = expression;
        }

        @Override
        public @Nullable P getProperties() {
            return properties;
        }

        @Override
        public XBreakpointType<?, P> getType() {
            return type;
        }
    }
}
