package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the 240x240 field: every position is taken from the origin that Game.paint sets, and a
 * null image is drawn as nothing.
 */
public class Renderer {
    /**
     * Layer images drawn under the field; none is kept unless one is set here.
     */
    private static final Image[] layers = new Image[2];

    /**
     * Lookup table for the CRC-32 that PNG chunks carry (reflected polynomial 0xedb88320). It is
     * filled once, when the class loads.
     */
    private static final int[] crcTable = new int[256];

    private int originX;
    private int originY;

    static {
        // Entry n is the CRC of the single byte n, after eight shift steps.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            crcTable[n] = c;
        }
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(originX + x, originY + y, w, h);
    }

    public void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(originX + x, originY + y, w, h);
    }

    public void drawRect(Graphics g, int x, int y, int w, int h, int anchor) {
        g.drawRect(originX + x, originY + y, w, h);
    }

    public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }

    public void drawLayer(Graphics g, Image layer) {
        // Anchor 20 is TOP | LEFT (16 + 4), so the layer's top left corner sits at the origin.
        drawImage(g, layer, 0, 0, 20);
    }

    public static Image getLayer(int index) {
        return layers[index];
    }

    public static void selectBackground(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void setColor(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, originX + x, originY + y, fullAnchor(anchor));
        }
    }

    /**
     * Draws the w x h region at sx, sy of the image with its top left corner at x, y, by clipping
     * to that rectangle, so a region that reaches past the image draws only what is there.
     */
    public void drawClip(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h,
            int anchor) {
        if (image == null) {
            return;
        }
        // The caller's clip is saved and put back below. Without that, the narrowed clip would cut
        // every later draw.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the current clip, so this draw never reaches outside what the
        // caller allowed.
        g.clipRect(originX + x, originY + y, w, h);
        // Shifting the whole image back by sx, sy puts the region's corner at x, y.
        g.drawImage(image, originX + x - sx, originY + y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform,
            int x, int y, int anchor) {
        if (image != null) {
            g.drawRegion(image, sx, sy, w, h, transform, originX + x, originY + y,
                    fullAnchor(anchor));
        }
    }

    public void drawImageTransformed(Graphics g, Image image, int x, int y, int transform,
            int anchor) {
        if (image != null) {
            drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                    anchor);
        }
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s != null) {
            g.drawString(s, originX + x, originY + y, fullAnchor(anchor));
        }
    }

    /**
     * The game passes 1 for centred and 8 for right aligned; MIDP wants a vertical part as well,
     * which is the top.
     */
    private static int fullAnchor(int anchor) {
        // Example: 1 (HCENTER) has no vertical part, so it becomes 1 | 16 = 17.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER)) == 0) {
            anchor |= Graphics.TOP;
        }
        // 0 has neither part and becomes TOP | LEFT, which is 20.
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        return anchor;
    }

    /**
     * Makes an Image of the PNG that png starts with. A palette pack may have patched a chunk, so
     * every chunk's CRC is written anew up to IEND.
     */
    public static Image createImage(byte[] png) {
        // Starts after the 8-byte PNG signature. The caller's array is rewritten in place.
        int pos = 8;
        // The smallest chunk is 12 bytes: length, type and CRC, 4 bytes each.
        while (pos + 12 <= png.length) {
            int length = readInt(png, pos);
            int crc = 0xffffffff;
            // The CRC covers the type and the data but not the length field, so it runs from pos +
            // 4 to pos + 8 + length.
            for (int i = pos + 4; i < pos + 8 + length; i++) {
                // Bytes are signed. Masking after the xor keeps the index in 0-255.
                crc = crcTable[(crc ^ png[i]) & 0xff] ^ (crc >>> 8);
            }
            crc = ~crc;
            int end = pos + 8 + length;
            // The CRC is stored big endian, right after the chunk's data.
            png[end] = (byte) (crc >>> 24);
            png[end + 1] = (byte) (crc >>> 16);
            png[end + 2] = (byte) (crc >>> 8);
            png[end + 3] = (byte) crc;
            boolean last = png[pos + 4] == 'I' && png[pos + 5] == 'E' && png[pos + 6] == 'N'
                    && png[pos + 7] == 'D';
            // The next chunk starts after the CRC. An IEND of length 0 at pos moves pos on by 12.
            pos = end + 4;
            if (last) {
                break;
            }
        }
        // Only the bytes up to IEND's CRC are handed over, so anything after IEND in png is not
        // read. Without an IEND, pos is the end of the last whole chunk.
        return Image.createImage(png, 0, pos);
    }

    private static int readInt(byte[] png, int pos) {
        // Big endian. Each & 0xff undoes the sign extension of a byte.
        return (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8
                | png[pos + 3] & 0xff;
    }
}
