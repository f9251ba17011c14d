// Stand-in for the IntelliJ Platform's DialogWrapper: a real JDialog around the panel the code builds, with OK and Cancel that run the code's handlers and validation.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
    public static final int NEXT_USER_EXIT_CODE = 2;
    public static final String DEFAULT_ACTION = "DefaultAction";
    public static final String FOCUSED_ACTION = "FocusedAction";

    public enum IdeModalityType { IDE, PROJECT, MODELESS }

    public enum DialogStyle { NO_STYLE, COMPACT }

    protected Action myOKAction;
    protected Action myCancelAction;
    protected Action myHelpAction;

    private final Project project;
    private final DialogWrapperPeer peer;
    private final Disposable disposable = Disposer.newDisposable("DialogWrapper");
    private final Map<Action, JButton> buttons = new LinkedHashMap<>();
    private final JLabel errorLabel = new JLabel();
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean disposed;
    private boolean modal;
    private String okText;
    private String cancelText;
    private String title;
    private Timer validationTimer;
    private List<ValidationInfo> shownErrors = Collections.emptyList();
    private JComponent myCenterPanel;
    private Dimension mySize;

    protected DialogWrapper(@Nullable Project project) { this(project, true); }

    protected DialogWrapper(@Nullable Project project, boolean canBeParent) { this(project, canBeParent, IdeModalityType.IDE); }

    protected DialogWrapper(@Nullable Project project, boolean canBeParent, @NotNull IdeModalityType ideModalityType) {
        this(project, null, canBeParent, ideModalityType);
    }

    protected DialogWrapper(@Nullable Project project, @Nullable Component parentComponent, boolean canBeParent,
                            @NotNull IdeModalityType ideModalityType) {
        this(project, parentComponent, canBeParent, ideModalityType, true);
    }

    /**
     * createSouth is ignored in this stub, so the button row is always built; in the platform,
     * false leaves the south panel out.
     */
    protected DialogWrapper(@Nullable Project project, @Nullable Component parentComponent, boolean canBeParent,
                            @NotNull IdeModalityType ideModalityType, boolean createSouth) {
        this.project = project;
        // PROJECT is treated like IDE here and makes the dialog application-modal; the platform's
        // PROJECT modality blocks only that project's frame.
        this.modal = ideModalityType != IdeModalityType.MODELESS;
        JDialog dialog = null;
        if (!GraphicsEnvironment.isHeadless()) {
            Window owner = parentComponent instanceof Window w ? w
                    : parentComponent != null ? SwingUtilities.getWindowAncestor(parentComponent)
                    : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            // a dialog closed in the same click (still the active window) can't own this one: its owner does
            while (owner != null && !owner.isShowing()) owner = owner.getOwner();
            dialog = new JDialog(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS) {
                // never smaller than the minimum size of what it holds now, within the usable screen: pack and setSize (a height of 0 too) stop there
                @Override
                public Dimension getMinimumSize() {
                    Dimension least = getLayout().minimumLayoutSize(this);
                    Rectangle screen = usableScreen(this);
                    return new Dimension(Math.min(least.width, screen.width), Math.min(least.height, screen.height));
                }

                @Override
                public boolean isMinimumSizeSet() { return true; }
            };
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) { doCancelAction(); }
            });
        }
        peer = new DialogWrapperPeer(dialog);
        errorLabel.setForeground(UIUtil.getErrorForeground());
        errorLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 0, 8));
        createDefaultActions();
    }

    protected DialogWrapper(boolean canBeParent) { this((Project) null, canBeParent); }

    protected DialogWrapper(@Nullable Component parent, boolean canBeParent) {
        this(null, parent, canBeParent, IdeModalityType.IDE);
    }

    protected void createDefaultActions() {
        myOKAction = new OkAction();
        myCancelAction = new CancelAction();
        myHelpAction = new DialogWrapperAction("Help") {
            @Override
            protected void doAction(ActionEvent e) { doHelpAction(); }
        };
    }

    // ---- building ----

    protected void init() {
        JRootPane root = peer.getRootPane();
        JPanel content = new JBPanel<>(new BorderLayout());
        content.setBorder(createContentPaneBorder());
        JComponent north = createNorthPanel();
        if (north != null) content.add(north, BorderLayout.NORTH);
        JComponent center = createCenterPanel();
        myCenterPanel = center;
        if (center instanceof DialogPanel panel) panel.registerValidators(disposable);
        JPanel centerHolder = new JPanel(new BorderLayout());
        if (center != null) centerHolder.add(center, BorderLayout.CENTER);
        centerHolder.add(errorLabel, BorderLayout.SOUTH);
        errorLabel.setVisible(false);
        content.add(centerHolder, BorderLayout.CENTER);
        JComponent south = createSouthPanel();
        if (south != null) content.add(south, BorderLayout.SOUTH);
        root.setContentPane(content);
        JButton defaultButton = null;
        for (Map.Entry<Action, JButton> e : buttons.entrySet()) {
            if (Boolean.TRUE.equals(e.getKey().getValue(DEFAULT_ACTION))) defaultButton = e.getValue();
        }
        if (defaultButton == null) defaultButton = buttons.get(getOKAction());
        root.setDefaultButton(defaultButton);
        root.registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        String title = getTitle();
        if (title != null) peer.setTitle(title);
    }

    protected javax.swing.border.Border createContentPaneBorder() { return BorderFactory.createEmptyBorder(8, 12, 8, 12); }

    protected abstract @Nullable JComponent createCenterPanel();

    protected @Nullable JComponent createNorthPanel() { return null; }

    /** A panel shown in the button row, left of the buttons; none by default. */
    protected @Nullable JPanel createSouthAdditionalPanel() { return null; }

    protected @Nullable JComponent createSouthPanel() {
        JPanel south = new JPanel(new BorderLayout());
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        for (Action a : createLeftSideActions()) left.add(button(a));
        JPanel additional = createSouthAdditionalPanel();
        if (additional != null) left.add(additional);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        for (Action a : createActions()) right.add(button(a));
        south.add(left, BorderLayout.WEST);
        south.add(right, BorderLayout.EAST);
        south.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        return south;
    }

    private JButton button(Action action) {
        JButton b = createJButtonForAction(action);
        buttons.put(action, b);
        return b;
    }

    protected JButton createJButtonForAction(Action action) {
        JButton button = new JButton(action);
        if (action == myOKAction && okText != null) button.setText(okText);
        if (action == myCancelAction && cancelText != null) button.setText(cancelText);
        return button;
    }

    protected Action @NotNull [] createActions() {
        return getHelpId() == null ? new Action[]{getOKAction(), getCancelAction()}
                : new Action[]{getOKAction(), getCancelAction(), getHelpAction()};
    }

    protected Action @NotNull [] createLeftSideActions() { return new Action[0]; }

    protected @Nullable JButton getButton(@NotNull Action action) { return buttons.get(action); }

    protected @NotNull Action getOKAction() { return myOKAction; }

    protected @NotNull Action getCancelAction() { return myCancelAction; }

    protected @NotNull Action getHelpAction() { return myHelpAction; }

    public void setOKButtonText(String text) {
        okText = text;
        myOKAction.putValue(Action.NAME, text);
    }

    public void setCancelButtonText(String text) {
        cancelText = text;
        myCancelAction.putValue(Action.NAME, text);
    }

    public void setOKButtonIcon(javax.swing.Icon icon) { myOKAction.putValue(Action.SMALL_ICON, icon); }

    public void setOKButtonTooltip(String text) { myOKAction.putValue(Action.SHORT_DESCRIPTION, text); }

    public void setOKActionEnabled(boolean enabled) { myOKAction.setEnabled(enabled); }

    public boolean isOKActionEnabled() { return myOKAction.isEnabled(); }

    protected @Nullable String getHelpId() { return null; }

    /**
     * Empty in this stub; the platform opens the help topic that getHelpId() names.
     */
    protected void doHelpAction() { }

    /**
     * Never read in this stub; in the platform a key makes the dialog remember its size and
     * location between showings.
     */
    protected @Nullable String getDimensionServiceKey() { return null; }

    /**
     * Never read in this stub; in the platform COMPACT drops the padding around the dialog's
     * content.
     */
    protected @NotNull DialogStyle getStyle() { return DialogStyle.NO_STYLE; }

    protected @Nullable Dimension getInitialSize() { return null; }

    public @Nullable JComponent getPreferredFocusedComponent() { return null; }

    // ---- window ----

    public void setTitle(String title) {
        this.title = title;
        peer.setTitle(title);
    }

    public String getTitle() { return title; }

    public @NotNull DialogWrapperPeer getPeer() { return peer; }

    public Window getWindow() { return peer.getWindow(); }

    public @NotNull JRootPane getRootPane() { return peer.getRootPane(); }

    public Container getContentPane() { return peer.getContentPane(); }

    public @NotNull JComponent getContentPanel() { return (JComponent) peer.getContentPane(); }

    public void setResizable(boolean resizable) { if (peer.getDialog() != null) peer.getDialog().setResizable(resizable); }

    public boolean isResizable() { return peer.getDialog() == null || peer.getDialog().isResizable(); }

    public void setModal(boolean modal) {
        this.modal = modal;
        if (peer.getDialog() != null) peer.getDialog().setModal(modal);
    }

    public boolean isModal() { return modal; }

    /** A size asked before the window opens is applied as it opens; a negative width or height is left to the layout; within the usable screen. */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window == null) return;
        if (!window.isShowing()) {
            mySize = new Dimension(width, height);
            return;
        }
        Dimension preferred = window.getPreferredSize();
        Rectangle screen = usableScreen(window);
        window.setSize(Math.min(width < 0 ? preferred.width : width, screen.width), Math.min(height < 0 ? preferred.height : height, screen.height));
        keepOnScreen(window, screen);
    }

    public Dimension getSize() { return getWindow() != null ? getWindow().getSize() : new Dimension(); }

    public void setLocation(int x, int y) { if (getWindow() != null) getWindow().setLocation(x, y); }

    public void pack() { if (getWindow() != null) getWindow().pack(); }

    public void repaint() { getRootPane().repaint(); }

    /** Runs the validation now and shows what it finds; what it finds then follows the user's edits until nothing is wrong. */
    public void validate() {
        List<ValidationInfo> infos = doValidateAll();
        showErrors(infos);
        if (!infos.isEmpty() && continuousValidation()) startTrackingValidation(true);
    }

    public void toFront() { if (getWindow() != null) getWindow().toFront(); }

    public boolean isShowing() { return peer.isShowing(); }

    /**
     * Ignored in this stub, where the window's close button always runs doCancelAction(); in the
     * platform, false keeps that button from closing the dialog.
     */
    public void setCrossClosesWindow(boolean crossCloses) { }

    public void setUndecorated(boolean undecorated) { if (peer.getDialog() != null && !peer.getDialog().isDisplayable()) peer.getDialog().setUndecorated(undecorated); }

    // ---- showing and closing ----

    public void show() {
        exitCode = CANCEL_EXIT_CODE;
        Window window = getWindow();
        if (window == null) { // headless: nothing can be shown
            close(CANCEL_EXIT_CODE);
            return;
        }
        JComponent focused = getPreferredFocusedComponent();
        if (focused == null && myCenterPanel instanceof DialogPanel panel) focused = panel.getPreferredFocusedComponent();
        if (focused != null) SwingUtilities.invokeLater(focused::requestFocusInWindow);
        if (!window.isShowing()) {
            // sized as it opens, to what it holds by then (the code sets some of it up after init(), a wizard its first step)
            window.pack();
            Dimension initial = getInitialSize();
            if (initial == null) initial = mySize;
            if (initial != null) {
                Dimension size = window.getSize();
                window.setSize(initial.width > 0 ? initial.width : size.width, initial.height > 0 ? initial.height : size.height);
            }
            Rectangle screen = usableScreen(window);
            fitScreen(window, screen);
            window.setLocationRelativeTo(window.getOwner());
            keepOnScreen(window, screen);
        }
        window.setVisible(true);
    }

    public boolean showAndGet() {
        if (!isModal()) throw new IllegalStateException("showAndGet() is for modal dialogs only");
        show();
        return isOK();
    }

    public int getExitCode() { return exitCode; }

    public boolean isOK() { return exitCode == OK_EXIT_CODE; }

    public final void close(int exitCode) { close(exitCode, exitCode != CANCEL_EXIT_CODE); }

    public void close(int exitCode, boolean isOk) {
        if (disposed) return;
        this.exitCode = exitCode;
        dispose();
    }

    protected void dispose() {
        if (disposed) return;
        disposed = true;
        if (validationTimer != null) validationTimer.stop();
        if (getWindow() != null) getWindow().dispose();
        Disposer.dispose(disposable);
    }

    public boolean isDisposed() { return disposed; }

    public @NotNull Disposable getDisposable() { return disposable; }

    protected void doOKAction() {
        if (getOKAction().isEnabled()) close(OK_EXIT_CODE);
    }

    /** Writes the values of a DSL panel in the center back to the properties it is bound to. */
    protected void applyFields() {
        if (myCenterPanel instanceof DialogPanel panel) panel.apply();
    }

    public void doCancelAction() {
        if (getCancelAction().isEnabled()) close(CANCEL_EXIT_CODE);
    }

    /** Runs validation, then writes the DSL panel's fields to their properties and runs the code's OK handler, when nothing blocks it. */
    protected void performOKAction() {
        List<ValidationInfo> infos = doValidateAll();
        showErrors(infos);
        for (ValidationInfo info : infos) {
            if (!info.okEnabled && !info.warning) {
                if (info.component != null) info.component.requestFocusInWindow();
                if (continuousValidation()) startTrackingValidation();
                return;
            }
        }
        applyFields();
        doOKAction();
    }

    // ---- validation ----

    protected @Nullable ValidationInfo doValidate() { return null; }

    protected @NotNull List<ValidationInfo> doValidateAll() {
        List<ValidationInfo> result = new ArrayList<>();
        if (myCenterPanel instanceof DialogPanel panel) result.addAll(panel.validateAll());
        ValidationInfo info = doValidate();
        if (info != null) result.add(info);
        return result;
    }

    protected void initValidation() { startTrackingValidation(); }

    /** Whether, once OK found errors, validation runs again as the user types. */
    protected boolean continuousValidation() { return true; }

    protected void startTrackingValidation() { startTrackingValidation(false); }

    /** With untilValid, the tracking ends once the validation finds nothing (a wizard's next step starts with no messages). */
    private void startTrackingValidation(boolean untilValid) {
        if (validationTimer != null || disposed) return;
        validationTimer = new Timer(300, e -> {
            if (disposed) return;
            List<ValidationInfo> infos = doValidateAll();
            if (!infos.equals(shownErrors)) showErrors(infos);
            if (untilValid && infos.isEmpty()) {
                validationTimer.stop();
                validationTimer = null;
            }
        });
        validationTimer.start();
    }

    /** Shows these validation results (error or warning text) in the dialog. */
    protected void updateErrorInfo(@NotNull List<ValidationInfo> info) { showErrors(info); }

    private void showErrors(List<ValidationInfo> infos) {
        shownErrors = new ArrayList<>(infos);
        StringBuilder text = new StringBuilder();
        for (ValidationInfo info : infos) {
            if (text.length() > 0) text.append("<br>");
            text.append(info.message);
        }
        setErrorText(text.length() == 0 ? null : text.toString());
        boolean blocked = false;
        for (ValidationInfo info : infos) blocked |= !info.okEnabled && !info.warning;
        errorLabel.setForeground(blocked ? UIUtil.getErrorForeground() : UIUtil.getContextHelpForeground());
    }

    /** Shows the error line; the window grows or shrinks by the line's height, and widens when its text is wider (no repack of what it holds),
     *  within the screen. */
    protected void setErrorText(@Nullable String text) {
        Dimension before = errorLabel.isVisible() ? errorLabel.getPreferredSize() : new Dimension();
        errorLabel.setText(text == null ? "" : "<html>" + text + "</html>");
        errorLabel.setVisible(text != null && !text.isEmpty());
        Dimension after = errorLabel.isVisible() ? errorLabel.getPreferredSize() : new Dimension();
        Window window = getWindow();
        if (window != null && window.isShowing() && !after.equals(before)) {
            Rectangle screen = usableScreen(window);
            window.setSize(Math.min(window.getWidth() + Math.max(0, after.width - errorLabel.getParent().getWidth()), Math.max(window.getWidth(), screen.width)),
                    Math.min(window.getHeight() + after.height - before.height, Math.max(window.getHeight(), screen.height)));
            window.validate();
            keepOnScreen(window, screen);
        }
    }

    /** The part of the window's screen that windows may take (the screen less its task bars). */
    protected static Rectangle usableScreen(Window window) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        Rectangle screen = gc.getBounds();
        screen.setBounds(screen.x + insets.left, screen.y + insets.top,
                screen.width - insets.left - insets.right, screen.height - insets.top - insets.bottom);
        return screen;
    }

    /** Moves a window that passes the screen's edge back onto it (with its bounds whole: a size raised to the window's minimum reaches the screen too). */
    protected static void keepOnScreen(Window window, Rectangle screen) {
        int x = Math.max(screen.x, Math.min(window.getX(), screen.x + screen.width - window.getWidth()));
        int y = Math.max(screen.y, Math.min(window.getY(), screen.y + screen.height - window.getHeight()));
        if (x != window.getX() || y != window.getY()) window.setBounds(x, y, window.getWidth(), window.getHeight());
    }

    /** Keeps a window larger than the usable screen within it: the center scrolls where it can't shrink to it. */
    private void fitScreen(Window window, Rectangle screen) {
        if (window.getWidth() <= screen.width && window.getHeight() <= screen.height) return;
        int width = window.getWidth(), height = window.getHeight();
        if (myCenterPanel != null && myCenterPanel.getParent() instanceof JPanel holder) {
            window.validate();
            Dimension least = myCenterPanel.getMinimumSize();  // and what sits around it at the window's size
            if (least.width + window.getWidth() - myCenterPanel.getWidth() > screen.width
                    || least.height + window.getHeight() - myCenterPanel.getHeight() > screen.height) {
                JScrollPane scroll = new JScrollPane(new ScrolledCenter(myCenterPanel));
                scroll.setBorder(null);
                holder.add(scroll, BorderLayout.CENTER);
                // the scroll bar the cut side needs takes room of its own, where the screen has it
                if (height > screen.height) width += scroll.getVerticalScrollBar().getPreferredSize().width;
                if (width > screen.width) height += scroll.getHorizontalScrollBar().getPreferredSize().height;
            }
        }
        window.setSize(Math.min(width, screen.width), Math.min(height, screen.height));
        window.validate();
    }

    /** The center in its scroll pane: laid out at the pane's width and height while those are at least its minimum. */
    private static final class ScrolledCenter extends JPanel implements Scrollable {
        ScrolledCenter(JComponent center) {
            super(new BorderLayout());
            add(center, BorderLayout.CENTER);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }

        @Override
        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) { return 16; }

        @Override
        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() { return getParent().getWidth() >= getMinimumSize().width; }

        @Override
        public boolean getScrollableTracksViewportHeight() { return getParent().getHeight() >= getMinimumSize().height; }
    }

    /**
     * The component is ignored in this stub, which only sets the error line; the platform also
     * marks that component as invalid.
     */
    protected void setErrorText(@Nullable String text, @Nullable JComponent component) { setErrorText(text); }

    // ---- actions ----

    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(@NotNull String name) { super(name); }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (isEnabled()) doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }

    protected class DialogWrapperExitAction extends DialogWrapperAction {
        protected final int myExitCode;

        public DialogWrapperExitAction(String name, int exitCode) {
            super(name);
            myExitCode = exitCode;
        }

        @Override
        protected void doAction(ActionEvent e) { close(myExitCode); }
    }

    protected class OkAction extends DialogWrapperAction {
        protected OkAction() {
            super("OK");
            putValue(DEFAULT_ACTION, Boolean.TRUE);
        }

        @Override
        protected void doAction(ActionEvent e) { performOKAction(); }
    }

    protected class CancelAction extends DialogWrapperAction {
        protected CancelAction() { super("Cancel"); }

        @Override
        protected void doAction(ActionEvent e) { doCancelAction(); }
    }
}
