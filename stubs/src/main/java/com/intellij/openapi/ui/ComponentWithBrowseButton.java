// Stand-in for the IntelliJ Platform's ComponentWithBrowseButton: a component with a "…" button beside it.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements Disposable {
    private final Comp myComponent;
    private final FixedSizeButton myBrowseButton;

    public ComponentWithBrowseButton(@NotNull Comp component, @Nullable ActionListener browseActionListener) {
        super(new BorderLayout(2, 0));
        myComponent = component;
        myBrowseButton = new FixedSizeButton(component);
        if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
        add(component, BorderLayout.CENTER);
        add(myBrowseButton, BorderLayout.EAST);
        // Only the button's tooltip is set here. Unlike the real component, no Shift+Enter
        // shortcut on the child component presses the button.
        myBrowseButton.setToolTipText("Browse");
    }

    public final @NotNull Comp getChildComponent() { return myComponent; }

    public static String getTooltip() { return "Browse"; }

    protected Icon getDefaultIcon() { return null; }

    protected Icon getHoveredIcon() { return getDefaultIcon(); }

    protected String getIconTooltip() { return getTooltip(); }

    @Override
    public void addNotify() {
        super.addNotify();
        Icon icon = getDefaultIcon();
        if (icon != null && myBrowseButton.getIcon() == null) {
            myBrowseButton.setIcon(icon);
            myBrowseButton.setRolloverIcon(getHoveredIcon());
            myBrowseButton.setText(null);
        }
        myBrowseButton.setToolTipText(getIconTooltip());
    }

    public @NotNull FixedSizeButton getButton() { return myBrowseButton; }

    public Icon getButtonIcon() { return myBrowseButton.getIcon(); }

    public void setButtonIcon(Icon icon) { myBrowseButton.setIcon(icon); myBrowseButton.setText(null); }

    public void addActionListener(ActionListener listener) { myBrowseButton.addActionListener(listener); }

    public void removeActionListener(ActionListener listener) { myBrowseButton.removeActionListener(listener); }

    public void setButtonEnabled(boolean enabled) { myBrowseButton.setEnabled(enabled); }

    public void setButtonVisible(boolean visible) { myBrowseButton.setVisible(visible); }

    public void setTextFieldPreferredWidth(int charCount) {
        Dimension size = myComponent.getPreferredSize();
        size.width = myComponent.getFontMetrics(myComponent.getFont()).charWidth('a') * charCount;
        myComponent.setPreferredSize(size);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        myBrowseButton.setEnabled(enabled);
        myComponent.setEnabled(enabled);
    }

    @Override
    public void dispose() { }

    /** Opens a file chooser and puts the chosen file's text into the component. */
    public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
        protected final @Nullable Project myProject;
        protected final FileChooserDescriptor myFileChooserDescriptor;
        protected final TextComponentAccessor<? super T> myAccessor;
        private ComponentWithBrowseButton<T> myOwner;

        public BrowseFolderActionListener(@Nullable ComponentWithBrowseButton<T> owner, @Nullable Project project,
                                          @NotNull FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<? super T> accessor) {
            myOwner = owner;
            myProject = project;
            myFileChooserDescriptor = descriptor;
            myAccessor = accessor;
        }

        /** With the dialog's title and description set on the descriptor (when given). */
        public BrowseFolderActionListener(@Nullable String title, @Nullable String description, @Nullable ComponentWithBrowseButton<T> owner,
                                          @Nullable Project project, @NotNull FileChooserDescriptor descriptor,
                                          @NotNull TextComponentAccessor<? super T> accessor) {
            this(owner, project, descriptor, accessor);
            if (title != null) descriptor.setTitle(title);
            if (description != null) descriptor.setDescription(description);
        }

        void setOwner(ComponentWithBrowseButton<T> owner) { myOwner = owner; }

        protected @Nullable T getComponent() { return myOwner == null ? null : myOwner.getChildComponent(); }

        protected @NotNull String getComponentText() {
            T c = getComponent();
            return c == null ? "" : myAccessor.getText(c).trim();
        }

        protected @NotNull String expandPath(@NotNull String path) { return path; }

        protected @Nullable VirtualFile getInitialFile() {
            String text = getComponentText();
            if (text.isEmpty()) return null;
            // A path that does not exist gives null here. The real listener instead walks up to
            // the nearest parent folder that exists and starts the chooser there.
            return LocalFileSystem.getInstance().findFileByPath(expandPath(text));
        }

        /**
         * Gives the path with forward slashes, whereas the real listener gives the presentable,
         * system-dependent path, which differs on Windows.
         */
        protected @NotNull String chosenFileToResultingText(@NotNull VirtualFile chosenFile) { return chosenFile.getPath(); }

        protected void onFileChosen(@NotNull VirtualFile chosenFile) {
            T c = getComponent();
            if (c != null) myAccessor.setText(c, chosenFileToResultingText(chosenFile));
        }

        @Override
        public void actionPerformed(ActionEvent e) { run(); }

        public void run() {
            VirtualFile chosen = FileChooser.chooseFile(myFileChooserDescriptor, myProject, getComponent(), getInitialFile());
            if (chosen != null) onFileChosen(chosen);
        }
    }

    public void addBrowseFolderListener(@Nullable Project project, @NotNull BrowseFolderActionListener<Comp> listener) {
        listener.setOwner(this);
        addActionListener(listener);
    }
}
