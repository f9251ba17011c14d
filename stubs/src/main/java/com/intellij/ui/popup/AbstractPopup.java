// Stand-in for the IntelliJ Platform's AbstractPopup: a JBPopup shown in an undecorated window that closes on Escape or a click outside
// and, unless given a size, fits its content again when the content's size changes.
package com.intellij.ui.popup;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbstractPopup implements JBPopup {
    private final JPanel myRoot = new JPanel(new BorderLayout()) {
        @Override
        public void doLayout() {
            super.doLayout();
            // the content changed size (a message shown, a row added): the window is fitted to it again, after this layout
            if (myWindow != null && mySize == null && myPackedSize != null && !getPreferredSize().equals(myPackedSize)) {
                SwingUtilities.invokeLater(AbstractPopup.this::fit);
            }
        }
    };
    private Dimension myPackedSize;
    private final JLabel myTitle = new JLabel();
    private JComponent myContent;
    private JComponent myPreferredFocus;
    private JWindow myWindow;
    private Component myOwner;
    private boolean myDisposed;
    private boolean myRequestFocus = true;
    private boolean myCancelOnClickOutside = true;
    private Dimension myMinSize;
    private Dimension mySize;
    private Computable<Boolean> myCancelCallback;
    private final List<JBPopupListener> myListeners = new CopyOnWriteArrayList<>();
    private AWTEventListener myOutsideListener;

    public AbstractPopup() { }

    public AbstractPopup(@NotNull JComponent content, @Nullable JComponent preferredFocus, @Nullable String title) { init(content, preferredFocus, title); }

    protected void init(@NotNull JComponent content, @Nullable JComponent preferredFocus, @Nullable String title) {
        myContent = content;
        myPreferredFocus = preferredFocus;
        myRoot.removeAll();
        myRoot.setBorder(BorderFactory.createLineBorder(com.intellij.ui.JBColor.border()));
        myTitle.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
        setTitle(title);
        myRoot.add(myTitle, BorderLayout.NORTH);
        myRoot.add(content, BorderLayout.CENTER);
        myRoot.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static boolean isCloseRequest(KeyEvent e) {
        return e != null && e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getModifiersEx() == 0;
    }

    @Override
    public void setCaptionIcon(@Nullable javax.swing.Icon icon) {
        myTitle.setIcon(icon);
    }

    public void setTitle(@Nullable String title) {
        myTitle.setText(title);
        myTitle.setVisible(title != null && !title.isEmpty());
    }

    public @NotNull JComponent getTitle() { return myTitle; }

    public void setCancelOnClickOutside(boolean cancel) { myCancelOnClickOutside = cancel; }

    private boolean myCancelOnWindowDeactivation = true;

    public void setCancelOnWindowDeactivation(boolean cancel) { myCancelOnWindowDeactivation = cancel; }

    private boolean myLocateWithinScreen = true;

    public void setLocateWithinScreenBounds(boolean within) { myLocateWithinScreen = within; }

    public void setCancelCallback(Computable<Boolean> callback) { myCancelCallback = callback; }


    public Dimension getPreferredContentSize() { return myContent.getPreferredSize(); }

    @Override public @NotNull JComponent getContent() { return myRoot; }

    @Override public @Nullable Component getOwner() { return myOwner; }

    private void showAt(@Nullable Component owner, @NotNull Point screenPoint) {
        if (myDisposed || GraphicsEnvironment.isHeadless()) return;
        myOwner = owner;
        Window parent = owner == null ? KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()
                : owner instanceof Window w ? w : SwingUtilities.getWindowAncestor(owner);
        myWindow = new JWindow(parent);
        myWindow.setFocusableWindowState(true);
        myWindow.getContentPane().add(myRoot);
        for (JBPopupListener l : myListeners) l.beforeShown(new LightweightWindowEvent(this));
        fit();
        myWindow.setLocation(screenPoint);
        if (myLocateWithinScreen) moveToFitScreen();
        myWindow.setVisible(true);
        if (myRequestFocus) {
            JComponent focus = myPreferredFocus != null ? myPreferredFocus : myContent;
            SwingUtilities.invokeLater(focus::requestFocusInWindow);
        }
        myOutsideListener = event -> {
            if (event.getID() != MouseEvent.MOUSE_PRESSED || !myCancelOnClickOutside || myWindow == null) return;
            Component source = ((MouseEvent) event).getComponent();
            // a click in this popup or in one it opened (a list's next step) is no click outside
            Window window = source instanceof Window w ? w : source == null ? null : SwingUtilities.getWindowAncestor(source);
            while (window != null && window != myWindow) window = window.getOwner();
            if (source != null && window == null) cancel((InputEvent) event);
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(myOutsideListener, AWTEvent.MOUSE_EVENT_MASK);
        if (parent != null) {
            parent.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowDeactivated(java.awt.event.WindowEvent e) {
                    Window opposite = e.getOppositeWindow();
                    if (myCancelOnWindowDeactivation && myWindow != null && opposite != myWindow) cancel();
                    if (myWindow == null) parent.removeWindowListener(this);
                }
            });
        }
    }

    @Override public void show(@NotNull RelativePoint point) { showAt(point.getComponent(), point.getScreenPoint()); }

    @Override
    public void show(@NotNull Component owner) {
        Point p = owner.isShowing() ? owner.getLocationOnScreen() : new Point();
        showAt(owner, p);
    }

    @Override
    public void showUnderneathOf(@NotNull Component component) { show(new RelativePoint(component, new Point(0, component.getHeight()))); }

    @Override
    public void showInCenterOf(@NotNull Component component) {
        Dimension size = myRoot.getPreferredSize();
        Point p = component.isShowing() ? component.getLocationOnScreen() : new Point();
        showAt(component, new Point(p.x + (component.getWidth() - size.width) / 2, p.y + (component.getHeight() - size.height) / 2));
    }

    @Override
    public void showCenteredInCurrentWindow(@NotNull Project project) {
        // The project argument is ignored and the active window is centred on, unlike the
        // platform, which finds the window through the project.
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window != null) showInCenterOf(window);
        else showInFocusCenter();
    }

    @Override
    public void showInFocusCenter() {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused != null) showInCenterOf(focused);
        else showAt(null, new Point(200, 200));
    }

    @Override
    public void showInBestPositionFor(@NotNull DataContext dataContext) {
        // Only the context component is consulted, unlike the platform, which first places the
        // popup at the caret of an editor found in the context.
        Component c = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext);
        if (c != null) showUnderneathOf(c);
        else showInFocusCenter();
    }

    /** Shows the popup under the caret of the editor. */
    @Override
    public void showInBestPositionFor(@NotNull com.intellij.openapi.editor.Editor editor) {
        JComponent content = editor.getContentComponent();
        Point p = editor.offsetToXY(editor.getCaretModel().getOffset());
        int lineHeight = content.getFont() != null ? content.getFontMetrics(content.getFont()).getHeight() : 16;
        p = new Point(p.x, p.y + lineHeight);
        if (content.isShowing()) show(new RelativePoint(content, p));
        else showInFocusCenter();
    }

    @Override public void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point) { showAt(owner, point); }

    @Override public void cancel() { cancel(null); }

    @Override
    public void cancel(@Nullable InputEvent e) {
        if (myCancelCallback != null && !Boolean.TRUE.equals(myCancelCallback.compute())) return;
        close(false);
    }

    @Override public void closeOk(@Nullable InputEvent e) { close(true); }

    private void close(boolean ok) {
        if (myDisposed) return;
        if (myWindow != null) myWindow.setVisible(false);
        for (JBPopupListener l : myListeners) l.onClosed(new LightweightWindowEvent(this, ok));
        dispose();
    }

    @Override
    public void dispose() {
        if (myDisposed) return;
        myDisposed = true;
        if (myOutsideListener != null) Toolkit.getDefaultToolkit().removeAWTEventListener(myOutsideListener);
        if (myWindow != null) myWindow.dispose();
        myWindow = null;
    }

    @Override public boolean isVisible() { return myWindow != null && myWindow.isVisible(); }

    @Override public boolean isDisposed() { return myDisposed; }

    @Override public void setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; }

    @Override
    public void setSize(Dimension size) {
        mySize = size;
        if (myWindow != null) myWindow.setSize(size);
    }

    @Override public Dimension getSize() { return myWindow != null ? myWindow.getSize() : myRoot.getPreferredSize(); }

    @Override public void setLocation(@NotNull Point screenPoint) { if (myWindow != null) myWindow.setLocation(screenPoint); }

    @Override public @Nullable Point getLocationOnScreen() { return myWindow != null ? myWindow.getLocation() : null; }

    @Override public void setMinimumSize(@Nullable Dimension size) { myMinSize = size; }

    /**
     * Both flags are ignored and the window is always packed in both directions, unlike the
     * platform, which packs only the dimensions asked for.
     */
    @Override public void pack(boolean width, boolean height) { if (myWindow != null) myWindow.pack(); }

    /** Sizes the window to its content, or to the size given, at least the minimum size; a shown one stays on the screen. */
    private void fit() {
        if (myWindow == null) return;
        myWindow.pack();
        if (mySize != null) myWindow.setSize(mySize);
        if (myMinSize != null) {
            myWindow.setSize(Math.max(myWindow.getWidth(), myMinSize.width), Math.max(myWindow.getHeight(), myMinSize.height));
        }
        myPackedSize = myRoot.getPreferredSize();
        if (myLocateWithinScreen && myWindow.isVisible()) moveToFitScreen();
    }

    @Override
    public void moveToFitScreen() {
        if (myWindow == null) return;
        // Clamps against the toolkit's screen size, which is that of the default screen, so other
        // monitors and taskbars are not allowed for, unlike the platform, which fits the popup to
        // the bounds of the screen it is on.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Point p = myWindow.getLocation();
        p.x = Math.max(0, Math.min(p.x, screen.width - myWindow.getWidth()));
        p.y = Math.max(0, Math.min(p.y, screen.height - myWindow.getHeight()));
        myWindow.setLocation(p);
    }

    @Override public void addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); }

    @Override public void removeListener(@NotNull JBPopupListener listener) { myListeners.remove(listener); }

    @Override public void setUiVisible(boolean visible) { if (myWindow != null) myWindow.setVisible(visible); }

}
