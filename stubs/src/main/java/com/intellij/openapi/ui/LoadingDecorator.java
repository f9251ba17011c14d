// Stand-in for the IntelliJ Platform's LoadingDecorator: shows a "loading" text over a panel while work runs.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

public class LoadingDecorator {
    private final JLayeredPane pane = new JLayeredPane();
    private final JLabel loadingLabel = new JLabel("Loading…", SwingConstants.CENTER);
    private boolean loading;

    /**
     * parent, startDelayMs and startLoading's takeSnapshot are unused here, so the text shows at
     * once, while the platform waits the delay and disposes with parent.
     */
    public LoadingDecorator(JComponent content, @NotNull Disposable parent, int startDelayMs) {
        pane.setLayout(new OverlayLayout(pane));
        loadingLabel.setVisible(false);
        loadingLabel.setAlignmentX(0.5f);
        loadingLabel.setAlignmentY(0.5f);
        pane.add(loadingLabel, JLayeredPane.POPUP_LAYER);
        if (content != null) pane.add(content, JLayeredPane.DEFAULT_LAYER);
    }

    public JComponent getComponent() { return pane; }

    public void startLoading(boolean takeSnapshot) {
        loading = true;
        loadingLabel.setVisible(true);
        pane.repaint();
    }

    public void stopLoading() {
        loading = false;
        loadingLabel.setVisible(false);
        pane.repaint();
    }

    public boolean isLoading() { return loading; }

    public void setLoadingText(String text) { loadingLabel.setText(text); }

    public String getLoadingText() { return loadingLabel.getText(); }
}
