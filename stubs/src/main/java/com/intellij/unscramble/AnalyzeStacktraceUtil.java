// Stand-in for the IntelliJ Platform's AnalyzeStacktraceUtil: a read-only panel that shows a stack trace.
package com.intellij.unscramble;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.awt.Font;

public final class AnalyzeStacktraceUtil {
    private AnalyzeStacktraceUtil() {
    }

    /**
     * The project and parent Disposable are ignored in this stub, which gives a plain text area
     * rather than the platform's editor-based panel.
     */
    public static @NotNull StacktraceEditorPanel createEditorPanel(Project project, @NotNull Disposable parentDisposable) {
        return new StacktraceEditorPanel();
    }

    /** A monospaced, read-only text area in a scroll pane. */
    public static final class StacktraceEditorPanel extends JPanel {
        private final JTextArea area = new JTextArea(20, 100);

        StacktraceEditorPanel() {
            super(new BorderLayout());
            area.setEditable(false);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
            add(new JScrollPane(area), BorderLayout.CENTER);
        }

        public String getText() {
            return area.getText();
        }

        public void setText(String text) {
            area.setText(text);
            area.setCaretPosition(0);
        }
    }
}
