// Stand-in for the IntelliJ Platform's TextFieldWithAutoCompletion: an editor text field whose completion
// (Ctrl+Space, or typing when auto-popup is on) offers the provider's variants matching the text before the caret,
// and replaces that prefix with the chosen one.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

public class TextFieldWithAutoCompletion<T> extends LanguageTextField {
    private static final int MAX_SHOWN = 50;

    private final @NotNull TextFieldWithAutoCompletionListProvider<T> myProvider;
    /**
     * Here the flag is only stored and returned, while the platform class uses it to show a hint
     * that completion is available.
     */
    private final boolean myShowAutocompletionIsAvailableHint;

    @SuppressWarnings("unchecked")
    public TextFieldWithAutoCompletion(@Nullable Project project, @NotNull TextFieldWithAutoCompletionListProvider<T> provider,
                                       boolean showAutocompletionIsAvailableHint, @Nullable String text) {
        super(PlainTextLanguage.INSTANCE, project, text == null ? "" : text);
        myProvider = provider;
        myShowAutocompletionIsAvailableHint = showAutocompletionIsAvailableHint;
    }

    public static @NotNull TextFieldWithAutoCompletion<String> create(@Nullable Project project, @NotNull Collection<String> items,
                                                                      boolean showAutocompletionIsAvailableHint, @Nullable String text) {
        return create(project, items, null, showAutocompletionIsAvailableHint, text);
    }

    public static @NotNull TextFieldWithAutoCompletion<String> create(@Nullable Project project, @NotNull Collection<String> items,
                                                                      @Nullable Icon icon, boolean showAutocompletionIsAvailableHint,
                                                                      @Nullable String text) {
        return new TextFieldWithAutoCompletion<>(project, new StringsCompletionProvider(items, icon), showAutocompletionIsAvailableHint, text);
    }

    public void setVariants(@Nullable Collection<T> variants) {
        myProvider.setItems(variants);
    }

    public void setProvider(@NotNull TextFieldWithAutoCompletionListProvider<T> provider) {
        // the stand-in keeps the provider it was made with; the variants move over
        myProvider.setItems(provider.getItems("", true, null));
    }

    public @NotNull TextFieldWithAutoCompletionListProvider<T> getProvider() {
        return myProvider;
    }

    public boolean isShowAutocompletionIsAvailableHint() {
        return myShowAutocompletionIsAvailableHint;
    }

    @Override
    protected @NotNull EditorEx createEditor() {
        EditorEx editor = super.createEditor();
        JComponent content = editor.getContentComponent();
        // Completion is a Swing key binding that opens a plain popup menu in this stub, whereas
        // the platform class runs its code completion and shows a lookup list.
        content.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "stand-in.completion");
        content.getActionMap().put("stand-in.completion", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showCompletion(editor);
            }
        });
        return editor;
    }

    private void showCompletion(@NotNull EditorEx editor) {
        Document document = getDocument();
        String text = document.getText();
        int offset = Math.min(editor.getCaretModel().getOffset(), text.length());
        String prefix = myProvider.getPrefix(text, offset);
        if (prefix == null) return;
        List<T> items = myProvider.getMatchingItems(prefix);
        if (items.isEmpty()) return;
        JPopupMenu menu = new JPopupMenu();
        for (T item : items.subList(0, Math.min(items.size(), MAX_SHOWN))) {
            String lookup = myProvider.getLookupString(item);
            String tail = myProvider.getTailText(item);
            JMenuItem menuItem = new JMenuItem(tail == null ? lookup : lookup + tail, myProvider.getIcon(item));
            menuItem.addActionListener(e -> {
                int start = Math.max(0, offset - prefix.length());
                String current = document.getText();
                int end = Math.min(offset, current.length());
                document.setText(current.substring(0, start) + lookup + current.substring(end));
                editor.getCaretModel().moveToOffset(start + lookup.length());
            });
            menu.add(menuItem);
        }
        JComponent content = editor.getContentComponent();
        menu.show(content, 0, content.getHeight());
    }

    /** Completion from a list of strings, each shown with the given icon. */
    public static class StringsCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
        private final @Nullable Icon myIcon;

        public StringsCompletionProvider(@Nullable Collection<String> variants, @Nullable Icon icon) {
            super(variants);
            myIcon = icon;
        }

        @Override
        public int compare(String item1, String item2) {
            return super.compare(item1, item2);
        }

        @Override
        protected @Nullable Icon getIcon(@NotNull String item) {
            return myIcon;
        }

        @Override
        protected @NotNull String getLookupString(@NotNull String item) {
            return item;
        }

        @Override
        protected @Nullable String getTailText(@NotNull String item) {
            return null;
        }

        @Override
        protected @Nullable String getTypeText(@NotNull String item) {
            return null;
        }
    }
}
