// Stand-in for the IntelliJ Platform's HyperlinkLabel: a label drawn as a link that tells listeners when clicked.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyperlinkLabel extends JLabel {
    private final List<HyperlinkListener> myListeners = new CopyOnWriteArrayList<>();

    public HyperlinkLabel() { this(""); }

    public HyperlinkLabel(String text) {
        setHyperlinkText(text);
        setForeground(JBColor.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                HyperlinkEvent event = new HyperlinkEvent(HyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null, getText());
                for (HyperlinkListener l : myListeners) l.hyperlinkUpdate(event);
            }
        });
    }

    public void setHyperlinkText(String text) { setText(text); }

    public void addHyperlinkListener(HyperlinkListener listener) { myListeners.add(listener); }

    public void removeHyperlinkListener(HyperlinkListener listener) { myListeners.remove(listener); }
}
