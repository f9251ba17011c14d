// Stand-in for the IntelliJ Platform's SpeedSearchBase: typing in a list, tree, table or combo box selects the first item whose text contains what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.Timer;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public abstract class SpeedSearchBase<Comp extends JComponent> {
    protected final Comp myComponent;
    private final StringBuilder myTyped = new StringBuilder();
    /**
     * The typed text is cleared 1.5 seconds after the last key in this stub, whereas the platform
     * class keeps it in a search popup until that popup is closed.
     */
    private final Timer myReset = new Timer(1500, e -> myTyped.setLength(0));
    private SpeedSearchComparator myComparator = new SpeedSearchComparator(false);

    protected SpeedSearchBase(@NotNull Comp component) {
        myComponent = component;
        myReset.setRepeats(false);
    }

    protected void setupListeners() {
        myComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown() || e.isMetaDown()) return;
                myTyped.append(c);
                myReset.restart();
                find(myTyped.toString());
            }
        });
    }

    public void setComparator(@NotNull SpeedSearchComparator comparator) { myComparator = comparator; }

    public @NotNull SpeedSearchComparator getComparator() { return myComparator; }

    public @Nullable String getEnteredPrefix() { return myTyped.length() == 0 ? null : myTyped.toString(); }

    private void find(String pattern) {
        int count = getElementCount();
        int start = Math.max(0, getSelectedIndex());
        for (int i = 0; i < count; i++) {
            int index = (start + i) % count;
            String text = getElementText(index);
            if (text != null && myComparator.matchingFragments(pattern, text) != null) {
                selectElement(index);
                return;
            }
        }
    }

    protected abstract int getElementCount();

    protected abstract int getSelectedIndex();

    protected abstract @Nullable String getElementText(int index);

    protected abstract void selectElement(int index);
}
