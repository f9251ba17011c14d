// Stand-in for the IntelliJ Platform's ConsoleViewImpl: a Swing text console fed by a process and its filters.
package com.intellij.execution.impl;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class ConsoleViewImpl implements ConsoleView {
    private final Project project;
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane component = new JScrollPane(textArea);
    private final StringBuilder text = new StringBuilder();
    private final StringBuilder pendingLine = new StringBuilder();
    private final List<Filter> filters = new ArrayList<>();
    private final List<Filter.ResultItem> links = new ArrayList<>();
    private boolean paused;

    public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
        this(project, GlobalSearchScope.allScope(project), viewer, true);
    }

    public ConsoleViewImpl(@NotNull Project project, @NotNull GlobalSearchScope searchScope, boolean viewer,
                           boolean usePredefinedMessageFilter) {
        this.project = project;
        textArea.setEditable(!viewer);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        if (usePredefinedMessageFilter) {
            for (ConsoleFilterProvider provider : ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList()) {
                for (Filter filter : provider.getDefaultFilters(project)) filters.add(filter);
            }
        }
    }

    public @NotNull Project getProject() {
        return project;
    }

    /** The text printed so far. */
    public synchronized @NotNull String getText() {
        return text.toString();
    }

    /** The links the filters found in the printed lines, with offsets into the text. */
    public synchronized @NotNull List<Filter.ResultItem> getHyperlinks() {
        return new ArrayList<>(links);
    }

    @Override
    public void print(@NotNull String printed, @NotNull ConsoleViewContentType contentType) {
        // The content type is ignored, so all output shows as plain text in one style, unlike the
        // IntelliJ Platform's console, which colours output by its content type.
        synchronized (this) {
            text.append(printed);
            pendingLine.append(printed);
            int newline;
            while ((newline = pendingLine.indexOf("\n")) >= 0) {
                String line = pendingLine.substring(0, newline + 1);
                pendingLine.delete(0, newline + 1);
                int lineEnd = text.length() - pendingLine.length();
                for (Filter filter : filters) {
                    Filter.Result result = filter.applyFilter(line, lineEnd);
                    // Found links are only recorded for getHyperlinks, and the text area shows
                    // them as plain text that cannot be clicked, unlike the platform's console,
                    // where they navigate.
                    if (result != null) links.addAll(result.getResultItems());
                }
            }
        }
        SwingUtilities.invokeLater(() -> {
            textArea.append(printed);
            if (!paused) textArea.setCaretPosition(textArea.getDocument().getLength());
        });
    }

    @Override
    public synchronized void clear() {
        text.setLength(0);
        pendingLine.setLength(0);
        links.clear();
        SwingUtilities.invokeLater(() -> textArea.setText(""));
    }

    @Override
    public void scrollTo(int offset) {
        SwingUtilities.invokeLater(() -> textArea.setCaretPosition(Math.min(offset, textArea.getDocument().getLength())));
    }

    @Override
    public void attachToProcess(@NotNull ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
            }
        });
    }

    @Override
    public void setOutputPaused(boolean value) {
        paused = value;
    }

    @Override
    public boolean isOutputPaused() {
        return paused;
    }

    @Override
    public boolean hasDeferredOutput() {
        // Always false, because print has nothing to flush; the platform's console can hold
        // printed text in a buffer until it flushes it.
        return false;
    }

    @Override
    public void performWhenNoDeferredOutput(@NotNull Runnable runnable) {
        runnable.run();
    }

    @Override
    public void setHelpId(@NotNull String helpId) {
    }

    @Override
    public synchronized void addMessageFilter(@NotNull Filter filter) {
        filters.add(filter);
    }

    @Override
    public void printHyperlink(@NotNull String hyperlinkText, @Nullable HyperlinkInfo info) {
        int start;
        synchronized (this) {
            start = text.length();
        }
        print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT);
        if (info != null) {
            synchronized (this) {
                links.add(new Filter.ResultItem(start, start + hyperlinkText.length(), info));
            }
        }
    }

    @Override
    public synchronized int getContentSize() {
        return text.length();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public AnAction @NotNull [] createConsoleActions() {
        // Offers no actions in this stub, unlike the platform's console, which supplies toolbar
        // actions such as scroll to end, soft wraps and clear.
        return new AnAction[0];
    }

    @Override
    public void allowHeavyFilters() {
    }

    /** The console's text editor: none here, the console is a Swing text area. */
    public @Nullable com.intellij.openapi.editor.Editor getEditor() {
        return null;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return textArea;
    }

    @Override
    public void dispose() {
        filters.clear();
    }
}
