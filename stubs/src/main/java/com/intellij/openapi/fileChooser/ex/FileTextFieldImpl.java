// Stand-in for the IntelliJ Platform's FileTextFieldImpl: a path field that lists matching files under the typed folder in a popup.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileTextField;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.JComponent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileTextFieldImpl implements FileTextField, Disposable {
    private final JTextField myPathTextField;
    private final FileLookup.Finder myFinder;
    private final FileLookup.LookupFilter myFilter;
    private final Map<String, String> myMacroMap;
    protected boolean myAutopopup;
    private JBPopup myPopup;

    public FileTextFieldImpl(@NotNull JTextField field, @NotNull FileLookup.Finder finder, @NotNull FileLookup.LookupFilter filter,
                             @NotNull Map<String, String> macroMap, @Nullable Disposable parent) {
        myPathTextField = field;
        myFinder = finder;
        myFilter = filter;
        myMacroMap = macroMap;
        // In this stub the completion list opens only on Ctrl+Space, whereas the platform's field
        // can also pop the list up by itself as the user types.
        field.registerKeyboardAction(e -> showCompletion(), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
    }

    @Override public @NotNull JTextField getField() { return myPathTextField; }

    public @NotNull String getTextFieldText() {
        String text = myPathTextField.getText();
        for (Map.Entry<String, String> macro : myMacroMap.entrySet()) text = text.replace(macro.getKey(), macro.getValue());
        return text;
    }

    @Override
    public @Nullable VirtualFile getSelectedFile() {
        FileLookup.LookupFile file = myFinder.find(getTextFieldText());
        return file == null ? null : LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath());
    }

    /** Lists the files of the typed folder that start with the typed name; choosing one puts it in the field. */
    public void showCompletion() {
        String text = getTextFieldText();
        int cut = text.lastIndexOf(myFinder.getSeparator());
        String dir = cut < 0 ? "" : text.substring(0, cut + 1);
        String prefix = cut < 0 ? text : text.substring(cut + 1);
        FileLookup.LookupFile parent = myFinder.find(dir.isEmpty() ? "." : dir);
        if (parent == null || !parent.isDirectory()) return;
        List<FileLookup.LookupFile> matches = new ArrayList<>();
        for (FileLookup.LookupFile child : parent.getChildren(myFilter)) if (child.getName().startsWith(prefix)) matches.add(child);
        if (matches.isEmpty()) return;
        if (myPopup != null) myPopup.cancel();
        myPopup = JBPopupFactory.getInstance().createPopupChooserBuilder(matches)
                .setRenderer(new javax.swing.DefaultListCellRenderer() {
                    @Override
                    public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean selected, boolean focus) {
                        return super.getListCellRendererComponent(list, ((FileLookup.LookupFile) value).getName(), index, selected, focus);
                    }
                })
                .setItemChosenCallback(this::setTextToFile)
                .createPopup();
        myPopup.showUnderneathOf(myPathTextField);
    }

    protected void setTextToFile(@NotNull FileLookup.LookupFile file) {
        String path = file.getAbsolutePath();
        if (file.isDirectory() && !path.endsWith(myFinder.getSeparator())) path += myFinder.getSeparator();
        myPathTextField.setText(path);
    }

    @Override
    public void dispose() { if (myPopup != null) myPopup.cancel(); }
}
