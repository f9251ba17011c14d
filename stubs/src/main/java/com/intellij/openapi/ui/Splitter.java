// Stand-in for the IntelliJ Platform's Splitter: two components side by side (or stacked) with a movable divider.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class Splitter extends JPanel {
    public enum DividerPositionStrategy { KEEP_PROPORTION, KEEP_FIRST_SIZE, KEEP_SECOND_SIZE, DISTRIBUTE }

    private final JSplitPane splitPane;
    private float proportion;
    private JComponent first;
    private JComponent second;
    private DividerPositionStrategy strategy = DividerPositionStrategy.KEEP_PROPORTION;
    private boolean dragging;
    private int placedSize;  // the size the divider was last placed for, from the first layout that gave the pane the room it asks for

    public Splitter() { this(false); }

    public Splitter(boolean vertical) { this(vertical, 0.5f); }

    public Splitter(boolean vertical, float proportion) {
        super(new BorderLayout());
        splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT) {
            // a part that changes size re-lays out what holds the splitter too, not only the split pane
            @Override
            public boolean isValidateRoot() { return false; }

            // with both parts shown, the divider goes where the proportion says whenever the pane is laid out: when it first
            // gets its size, when it is resized, when a part comes back
            @Override
            public void doLayout() {
                int size = (isVertical() ? getHeight() : getWidth()) - getDividerSize();
                boolean place = !dragging && size > 0 && first != null && first.isVisible() && second != null && second.isVisible();
                // a splitter that keeps one part's size, resized after it had the room it asks for, gives the change to the other part
                if (place && placedSize > 0 && size != placedSize && (strategy == DividerPositionStrategy.KEEP_FIRST_SIZE || strategy == DividerPositionStrategy.KEEP_SECOND_SIZE)) {
                    int firstSize = strategy == DividerPositionStrategy.KEEP_FIRST_SIZE ? Math.round(Splitter.this.proportion * placedSize)
                            : size - Math.round((1 - Splitter.this.proportion) * placedSize);
                    Splitter.this.proportion = Math.max(0, Math.min(1, (float) firstSize / size));
                }
                Dimension asked = getPreferredSize();
                if (place && (placedSize > 0 || size >= (isVertical() ? asked.height : asked.width) - getDividerSize())) placedSize = size;
                int location = Math.round(Splitter.this.proportion * size);
                // where the pane has room for both parts' minimum sizes, neither part gets less
                if (place) {
                    int firstLeast = isVertical() ? first.getMinimumSize().height : first.getMinimumSize().width;
                    int secondLeast = isVertical() ? second.getMinimumSize().height : second.getMinimumSize().width;
                    if (firstLeast + secondLeast <= size) location = Math.max(firstLeast, Math.min(location, size - secondLeast));
                }
                if (place && location != getDividerLocation()) setDividerLocation(location);
                super.doLayout();
                // a shown pane that was resized shares out the change by its own weight: the divider goes back to its place
                if (place && location != getDividerLocation()) {
                    setDividerLocation(location);
                    super.doLayout();
                }
            }
        };
        splitPane.setBorder(null);
        splitPane.setContinuousLayout(true);
        add(splitPane, BorderLayout.CENTER);
        setProportion(proportion);
        // a user's drag of the divider sets the proportion
        if (splitPane.getUI() instanceof BasicSplitPaneUI ui) ui.getDivider().addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) { dragging = true; }
            @Override public void mouseReleased(MouseEvent e) { dragging = false; }
        });
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
            int size = (isVertical() ? splitPane.getHeight() : splitPane.getWidth()) - splitPane.getDividerSize();
            if (dragging && size > 0) this.proportion = (float) splitPane.getDividerLocation() / size;
        });
    }

    /**
     * minProp and maxProp are ignored in this stub, so the proportion is never clamped to them,
     * unlike the platform Splitter, which keeps it within that range.
     */
    public Splitter(boolean vertical, float proportion, float minProp, float maxProp) { this(vertical, proportion); }

    public boolean isVertical() { return splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT; }

    /** True when the two components lie one above the other. */
    public boolean getOrientation() { return isVertical(); }

    /** Lets go of both components. */
    public void dispose() {
        setFirstComponent(null);
        setSecondComponent(null);
    }

    public void setOrientation(boolean vertical) { splitPane.setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT); }

    public JComponent getFirstComponent() { return first; }

    public void setFirstComponent(JComponent component) {
        first = component;
        splitPane.setLeftComponent(component);
        setProportion(proportion);
    }

    public JComponent getSecondComponent() { return second; }

    public void setSecondComponent(JComponent component) {
        second = component;
        splitPane.setRightComponent(component);
        setProportion(proportion);
    }

    public float getProportion() { return proportion; }

    public void setProportion(float proportion) {
        this.proportion = proportion;
        splitPane.setResizeWeight(proportion);
        splitPane.revalidate();
    }

    public void setDividerWidth(int width) { splitPane.setDividerSize(width); }

    public int getDividerWidth() { return splitPane.getDividerSize(); }

    /**
     * An empty body in this stub, while the platform Splitter stores the flag; here doLayout
     * always keeps both minimum sizes whenever the pane has room for them.
     */
    public void setHonorComponentsMinimumSize(boolean honor) { }

    public void setShowDividerControls(boolean show) { splitPane.setOneTouchExpandable(show); }

    /**
     * No divider icon is ever drawn in this stub, while the platform Splitter shows one when this
     * is set.
     */
    public void setShowDividerIcon(boolean show) { }

    public void setResizeEnabled(boolean enabled) { splitPane.setEnabled(enabled); }

    public void setDividerPositionStrategy(DividerPositionStrategy strategy) {
        this.strategy = strategy;
        splitPane.setResizeWeight(strategy == DividerPositionStrategy.KEEP_FIRST_SIZE ? 0 : strategy == DividerPositionStrategy.KEEP_SECOND_SIZE ? 1 : proportion);
    }

    public DividerPositionStrategy getDividerPositionStrategy() { return strategy; }
}
