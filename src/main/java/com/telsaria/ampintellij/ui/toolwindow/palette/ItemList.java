/*
 * Shows palette items in a list with a right margin. One shared renderer wraps a colored text cell
 * in a panel. The panel adds selection background, padding and the item's tooltip around the icon
 * and caption that the text cell draws. A caption function set on the list replaces each item's
 * own caption when present.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemList extends ListWithMargin<Item> {

    /**
     * One renderer instance serves every row, so the caption supplier set below applies to all
     * cells.
     */
    private final ItemCellRenderer itemCellRenderer = new ItemCellRenderer();

    public ItemList() {
        setCellRenderer(itemCellRenderer);
    }

    @Nullable
    public Function<Item, String> getItemCaptionSupplier() {
        // The supplier is stored on the inner text renderer, which reads it each time it paints a
        // cell. Null means each item's getCaption is used.
        return itemCellRenderer.myTextRenderer.itemCaptionSupplier;
    }

    public void setItemCaptionSupplier(@Nullable Function<Item, String> itemCaptionSupplier) {
        itemCellRenderer.myTextRenderer.itemCaptionSupplier = itemCaptionSupplier;
    }

    @Override
    protected int getRightMarginWidth() {
        // Reserves 16 units of right margin through the ListWithMargin hook.
        return 16;
    }

    /**
     * Wraps the text renderer in a BorderLayout panel, so row-level styling and the tooltip belong
     * to the panel that Swing actually paints.
     */
    private static class ItemCellRenderer implements ListCellRenderer<Item> {

        private final JPanel myPanel = new JPanel(new BorderLayout());
        private final TextCellRenderer myTextRenderer = new TextCellRenderer();

        private ItemCellRenderer() {
            myPanel.add(myTextRenderer, BorderLayout.CENTER);
        }

        @Override
        @NotNull
        public Component getListCellRendererComponent(@NotNull JList<? extends Item> list,
                                                      @NotNull Item item,
                                                      int index,
                                                      boolean selected,
                                                      boolean hasFocus) {
            // The text renderer must fill in its icon and text first, because the same panel is
            // then returned for every row.
            myTextRenderer.getListCellRendererComponent(list, item, index, selected, hasFocus);
            // A null background on unselected rows makes the panel inherit its parent's
            // background, so only the selected row is highlighted.
            myPanel.setBackground(selected ? UIUtil.getTreeSelectionBackground(hasFocus) : null);
            myPanel.setForeground(UIUtil.getTreeForeground(selected, hasFocus));
            // Adds 3 units of empty space on the left and right of each row.
            myPanel.setBorder(JBUI.Borders.empty(0, 3));
            // Uses the item's tooltip, which is null when the item has no description, so such
            // rows show no tooltip.
            myPanel.setToolTipText(item.getTooltipText());
            return myPanel;
        }
    }

    /**
     * Draws the icon and caption for one item.
     */
    private static class TextCellRenderer extends ColoredListCellRenderer<Item> {
        @Nullable
        private Function<Item, String> itemCaptionSupplier;


        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends Item> list,
                                             @NotNull Item item,
                                             int index,
                                             boolean selected,
                                             boolean hasFocus) {
            Icon icon = item.getIcon();
            // A caption supplier, when set, takes precedence over the item's own caption.
            String text = itemCaptionSupplier == null ? item.getCaption() : itemCaptionSupplier.apply(item);
            setBackground(selected ? UIUtil.getTreeSelectionBackground(hasFocus) : null);
            // Sets the foreground that ColoredListCellRenderer uses for selected text, matching
            // the tree colors used by the panel.
            mySelectionForeground = UIUtil.getTreeForeground(selected, hasFocus);
            setIcon(icon);

            append(text);
        }
    }
}
