/*
 * Draws a progress panel: a coloured band holding a centred title with an optional right-aligned
 * percentage, a row of ten segments and a subtitle. Everything is laid out from the constructor's
 * width and height. The six colour slots are 0 panel, 1 band, 2 rule lines, 3 lit segment, 4 unlit
 * segment and 5 text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private final Font font = Font.getFont(0, 0, 8);
    private final int[] colors = { 0, 160, 16777215, 65535, 128, 16777215 };

    private String title;
    private final String subtitle;
    private final int width;
    private final int height;
    private final int cellWidth;
    private final int barHeight;
    private int screenWidth;
    private int screenHeight;

    public ProgressBar(int w, int h, String title, String subtitle) {
        this.width = w;
        this.height = h;
        this.screenWidth = w;
        this.screenHeight = h;
        // Width 240 gives 12-pixel cells and a 20-pixel bar; with a 1-pixel gap on each side of
        // every cell, the ten segments span 140 pixels.
        this.cellWidth = w / 20;
        this.barHeight = this.cellWidth * 5 / 3;
        setTitle(title);
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setColor(int idx, int rgb) {
        // Only the low 24 bits are kept, and an index outside 0 to 5 throws.
        this.colors[idx] = rgb & 16777215;
    }

    public void draw(Graphics g, int progress) {
        drawPanel(g, 2, progress);
    }

    private void drawPanel(Graphics g, int mode, int value) {
        int lineHeight = this.font.getHeight() + 2;
        int startX = (this.screenWidth - this.width) / 2;
        int startY = (this.screenHeight - this.height) / 2;
        int centerX = this.width / 2 + startX;
        int centerY = this.height / 2 + startY;
        int segX = centerX - (this.cellWidth + 2) * 10 / 2;
        int segY = centerY - this.barHeight / 2;
        int titleWidth = this.font.stringWidth(this.title);
        if (mode == 2 && value >= 0) {
            // Reserving the width of " 100%" keeps the title and percentage centred as one block
            // for any value.
            titleWidth += this.font.stringWidth(" 100%");
        }
        int titleX = centerX - titleWidth / 2;
        int titleY = segY - lineHeight - 6;
        int subtitleX = centerX - this.font.stringWidth(this.subtitle) / 2;
        int subtitleY = segY + this.barHeight + 6;

        g.setFont(this.font);
        g.setColor(this.colors[0]);
        g.fillRect(startX, startY, this.width, this.height);
        g.setColor(this.colors[1]);
        // The band runs from six rows above the title to ten rows past the subtitle's line, and
        // the two slot-2 rules below fill its first and last rows.
        g.fillRect(startX, titleY - 6, this.width, subtitleY - titleY + lineHeight + 4 + 12);
        g.setColor(this.colors[2]);
        g.fillRect(startX, titleY - 6, this.width, 1);
        g.fillRect(startX, subtitleY + lineHeight + 5 + 4, this.width, 1);

        g.setColor(this.colors[5]);
        g.drawString(this.title, titleX, titleY, 20);

        if (mode == 2 && value >= 0) {
            String percent = new StringBuffer().append(" ").append(value).append("%").toString();
            int percentX = titleX + this.font.stringWidth(this.title);
            // A narrower value is shifted right by the width difference, so " 5%" ends where "
            // 100%" would.
            if (this.font.stringWidth(" 100%") - this.font.stringWidth(percent) > 0) {
                percentX += this.font.stringWidth(" 100%") - this.font.stringWidth(percent);
            }
            g.drawString(percent, percentX, titleY, 20);
        }

        g.setColor(this.colors[5]);
        g.drawString(this.subtitle, subtitleX, subtitleY, 20);

        int x = segX;
        for (int i = 0; i < 10; i++) {
            if (mode == 1) {
                if (i == value) {
                    g.setColor(this.colors[3]);
                } else {
                    g.setColor(this.colors[4]);
                }
            } else if (mode == 2) {
                // Segment i lights once value reaches (i+1)*10: 35 lights three, 100 lights all
                // ten, and a negative value lights none and hides the percentage.
                if (value >= (i + 1) * 10) {
                    g.setColor(this.colors[3]);
                } else {
                    g.setColor(this.colors[4]);
                }
            }
            x += 1;
            g.fillRect(x, segY, this.cellWidth, this.barHeight);
            x += this.cellWidth + 1;
        }
    }
}
