// Stand-in for the IntelliJ Platform's SpringBootApiIcons: icons of the Spring Boot support, drawn in code.
package com.intellij.spring.boot;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public interface SpringBootApiIcons {
    Icon SpringBoot = Drawn.bootIcon();

    final class Drawn {
        private Drawn() {
        }

        /** A green disc with a white power mark, 16 by 16 pixels. */
        static Icon bootIcon() {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0x6DB33F));
            g.fillOval(1, 1, 14, 14);
            g.setColor(Color.WHITE);
            g.drawArc(4, 4, 8, 8, 120, 300);
            g.drawLine(8, 3, 8, 8);
            g.dispose();
            return new ImageIcon(image);
        }
    }
}
