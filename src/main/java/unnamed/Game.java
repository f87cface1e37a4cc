/*
 * Drives one game screen frame by frame. update() reads input into bitmasks, ticks the focus and
 * keep-awake timers, runs and advances the Task work, flushes the frame and periodically calls
 * System.gc. paint() clears the whole screen only when a redraw is due. It then draws layer 1 and
 * the tasks in a 240-wide area centred by offsetX and offsetY, and finally copies a bottom bar
 * that was composed off-screen. Other code reads the resulting key masks from the public fields.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Menu implements GameConstants {
    public static NyanSpace nyanSpace;
    public static Game instance;
    public int frameCount;
    public Calendar now;

    private final int gcInterval;
    private int gcCounter;
    private final int idleLimit;
    private int idleTicks;
    private final long idleTimeoutMs;
    private long lastActivityTime;
    private final int pauseLimit;
    private boolean focused;
    private int focusTicks;
    private int hideCountdown;
    private boolean mirrorDirectionKeys;
    private final int keyCount;
    private final int repeatDelay;
    private final int repeatRate;
    private boolean[] keyHeld;
    private int[] keyHoldTicks;
    private int prevKeys;

    public int keys;
    public int pressedKeys;
    public int newKeys;

    public Renderer scene;
    public boolean paused;
    public boolean needRedraw;
    public boolean resumed;
    public boolean hidden;
    public int offsetX;
    public int offsetY;
    public boolean showBackground;
    public int bgIndex;
    public Image menuImage;
    public Graphics menuGraphics;
    public Image labelImage;
    public int charWidth;
    public int fontHeight;
    public Font font;
    public boolean tallScreen;
    public boolean started;
    public boolean pendingNext;
    public boolean pendingReset;

    public Game(final NyanSpace app) {
        super(app);

        gcInterval = 10;
        // Starting at the interval makes the first update collect at once: 10 becomes 11, the
        // counter restarts at 0, and the next collection comes ten frames later.
        gcCounter = gcInterval;

        idleLimit = 20;
        // The first update already exceeds the limit (21 > 20) and calls keepAwake; after that the
        // tick test passes every 21 frames.
        idleTicks = idleLimit;

        idleTimeoutMs = 2000L;
        // As a time stamp this small value lies far in the past, so the elapsed-time test also
        // passes on the first frame.
        lastActivityTime = idleTimeoutMs;

        // While focused, focusTicks grows once per frame, and focus is dropped on the 31st focused
        // frame, when it passes 30.
        pauseLimit = 30;
        focused = true;
        focusTicks = 0;
        hideCountdown = 0;
        mirrorDirectionKeys = true;

        keyCount = 24;
        repeatDelay = 4;
        repeatRate = 1;
        keyHeld = new boolean[keyCount];
        keyHoldTicks = new int[keyCount];

        prevKeys = 0;
        keys = 0;
        pressedKeys = 0;
        newKeys = 0;

        scene = new Renderer();
        paused = false;
        needRedraw = true;
        resumed = false;
        hidden = false;
        showBackground = true;
        bgIndex = 0;
        menuImage = null;
        menuGraphics = null;
        labelImage = null;
        font = null;
        tallScreen = false;

        nyanSpace = app;
        instance = this;
        initLayout();

        Task.init(new LoadTask(), 4096, this);

        // drawBottomBar paints into menuGraphics, and paint() copies this 240x20 image to the last
        // 20 rows of the screen.
        menuImage = Image.createImage(240, 20);
        menuGraphics = menuImage.getGraphics();
        font = Font.getFont(0, 0, 8);
        charWidth = font.charWidth('\u5b57');
        fontHeight = font.getHeight();
        labelImage = Task.loadImage("label");
    }

    public void onShow() {
        NyanSpace.instance.getScreenManager().show(this);
    }

    public void run() {
        onShow();
    }

    public void update() {
        // While paused nothing else advances: input, tasks, frameCount and all counters stay
        // frozen.
        if (paused) {
            NyanSpace.instance.getScreenManager().pauseTick();
            return;
        }

        // An interruption is consumed once: focus is released, and resumed forces a full clear on
        // the next paint.
        if (NyanSpace.instance.getScreenManager().isInterrupted()) {
            NyanSpace.instance.getScreenManager().clearInterrupted();
            setFocus(false);
            resumed = true;
        }
        keepAlive();
        updateFocus();
        readKeys();
        now = Calendar.getInstance();
        Log.update(this);
        Task.runTasks();
        Task.tickTransition();
        if (Task.debugFlag) {
            Task.playTime++;
            Task.dayLog[Task.currentRs - 1]++;
        }
        commitFrame();
        collectGarbage();
        frameCount++;
    }

    public void paint(final Graphics g) {
        Log.beginPaint(g, scene);

        // Folding resumed into needRedraw makes the full-screen clear below run once per
        // interruption.
        if (resumed) {
            resumed = false;
            needRedraw = true;
        }

        // Origin and clip are reset to the whole screen so background 0 also covers the margins
        // that the clipped drawing below does not reach.
        if (needRedraw) {
            needRedraw = false;
            scene.setOrigin(0, 0);
            scene.setClip(g, 0, 0, getWidth(), getHeight());
            Renderer.selectBackground(g, 0);
            scene.fillRect(g, 0, 0, getWidth(), getHeight());
        }

        // The origin sits 10 pixels above the centred position; on a 240x320 screen offsetY is 40,
        // so drawing starts at (0, 30).
        scene.setOrigin(offsetX, offsetY - 10);

        if (tallScreen) {
            scene.setClip(g, 0, 0, 240, 270);
        }
        else {
            scene.setClip(g, 0, 0, 240, 240);
        }
        scene.drawLayer(g, Renderer.getLayer(1));

        if (!hidden) {
            if (showBackground) {
                Renderer.selectBackground(g, bgIndex);
                scene.fillRect(g, 0, 0, 240, 240);
            }
            Task.drawTasks(g);
            Task.drawTransition(g);
        }
        // The clip is widened to the full screen height so the bar at the bottom is not cut off by
        // the play-area clip.
        g.setClip(0, 0, 240, AppHost.getScreenHeight());
        drawBottomBar(menuGraphics);
        g.drawImage(menuImage, 0, AppHost.getScreenHeight() - 20, 0);
        Log.endPaint();
    }

    private void initLayout() {
        keys = 0;
        pressedKeys = 0;
        newKeys = 0;
        frameCount = 0;
        // Centres a 240x240 area: a 240x320 screen gives offsetX 0 and offsetY 40, and a screen
        // smaller than 240 gives negative offsets.
        offsetX = (getWidth() - 240) / 2;
        offsetY = (getHeight() - 240) / 2;
    }

    private void collectGarbage() {
        gcCounter++;
        if (gcCounter >= gcInterval) {
            gcCounter = 0;
            System.gc();
        }
    }

    private void keepAlive() {
        idleTicks++;
        // Either test triggers keepAwake, and both restart together, so calls are at most 21
        // frames apart.
        if (idleTicks > idleLimit || System.currentTimeMillis() - lastActivityTime > idleTimeoutMs) {
            idleTicks = 0;
            lastActivityTime = System.currentTimeMillis();
            NyanSpace.instance.getScreenManager().keepAwake(true);
        }
    }

    private void updateFocus() {
        if (focused) {
            focusTicks++;
            if (focusTicks > pauseLimit) {
                setFocus(false);
            }
        }
        else {
            focusTicks = 0;
            // A positive hideCountdown regains focus for its length: with 3, the first frame sets
            // focus and counts to 2, the second counts to 1, and the third reaches 0 and releases
            // focus.
            if (hideCountdown > 0) {
                setFocus(true);
            }
        }

        if (hideCountdown > 0) {
            hideCountdown--;
            if (hideCountdown <= 0) {
                setFocus(false);
            }
        }
    }

    private void readKeys() {
        prevKeys = keys;
        // keys is built from the held key bits plus one bit per queued id, drained until nextKey
        // returns -1.
        keys = getState().getKeyBits();

        for (int id = getState().nextKey(); id != -1; id = getState().nextKey()) {
            keys |= 1 << id;
        }

        // Bits 2, 8, 4, 6 and 5 are copied to bits 12, 15, 13, 14 and 16; for example 0x04 becomes
        // 0x1004. The copies then get their own edge and repeat handling.
        if (mirrorDirectionKeys) {
            if ((keys & 4) != 0) {
                keys |= 4096;
            }
            if ((keys & 0x100) != 0) {
                keys |= 32768;
            }
            if ((keys & 0x10) != 0) {
                keys |= 8192;
            }
            if ((keys & 0x40) != 0) {
                keys |= 16384;
            }
            if ((keys & 0x20) != 0) {
                keys |= 65536;
            }
        }

        // Rising edges only: prevKeys 0x04 and keys 0x06 give 0x02.
        pressedKeys = (~prevKeys & keys);
        newKeys = pressedKeys;

        // Held keys repeat: first after repeatDelay frames, then every repeatRate frames
        for (int i = 0; i < keyCount; i++) {
            int bit = 1 << i;
            // For a key held from frame 1, pressedKeys fires it on frame 1 and the hold count
            // fires it again on frame 4. keyHeld then switches the delay to 1, so it fires every
            // frame until release resets both.
            int delay = keyHeld[i] ? repeatRate : repeatDelay;
            if ((keys & bit) != 0) {
                keyHoldTicks[i]++;
                if (keyHoldTicks[i] >= delay) {
                    newKeys |= bit;
                    keyHoldTicks[i] = 0;
                    keyHeld[i] = true;
                }
            }
            else {
                keyHoldTicks[i] = 0;
                keyHeld[i] = false;
            }
        }
    }

    public void resetKeys() {
        keys = 0;
        pressedKeys = 0;
        newKeys = 0;
        for (int i = 0; i < keyCount; i++) {
            keyHoldTicks[i] = 0;
            keyHeld[i] = false;
        }
        // The shared input state is reset as well, so held key bits and queued ids are not read
        // again on the next frame.
        getState().reset();
    }

    public void setFocus(final boolean focus) {
        focused = focus;
        NyanSpace.instance.getScreenManager().setFocused(focus);
    }

    public void drawBottomBar(final Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 20);

        if (Menu.leftLabel != " ") {
            drawButton(g, Menu.leftLabel, labelImage, 18);
        }
        if (Menu.rightLabel != " ") {
            drawButton(g, Menu.rightLabel, labelImage, 18);
        }
    }

    /**
     * Draws one label cell from the sprite sheet. size is the source column, redrawX the source
     * row, both in units of s, and the width is s per character. row is the destination x at y 1,
     * with LEFT|TOP anchoring. Example: "確定" with s=18 copies source x 36, y 0, width 36 to x =
     * 240-37, the bar image being 240 wide. An unknown label copies from 0,0 to x 0.
     */
    public void drawButton(final Graphics g, final String label, final Image img, final int s) {
        int row = 0;
        int redrawX = 0;
        int size = 0;

        if (label.equals("取消")) {
            size = 0;
            redrawX = 0;
            row = 1;
        }
        else if (label.equals("確定")) {
            size = 2;
            redrawX = 0;
            row = 240 - 37;
        }
        else if (label.equals("保存")) {
            size = 4;
            redrawX = 0;
            row = 1;
        }
        else if (label.equals("移動")) {
            size = 6;
            redrawX = 0;
            row = 1;
        }
        else if (label.equals("跳過")) {
            size = 8;
            redrawX = 0;
            row = 1;
        }
        else if (label.equals("退出")) {
            size = 0;
            redrawX = 1;
            row = 1;
        }
        else if (label.equals("玩更多")) {
            size = 2;
            redrawX = 1;
            // 55 is three 18-pixel cells plus one, so a three-character label ends one pixel from
            // the right edge of the 240-wide bar, as 37 does for two characters.
            row = 240 - 55;
        }
        else if (label.equals("返回")) {
            size = 5;
            redrawX = 1;
            row = 1;
        }
        else if (label.equals("設定")) {
            size = 7;
            redrawX = 1;
            row = 240 - 37;
        }

        // For 返回 with s 18, this copies from x 90, y 18, 36 wide, to x 1.
        g.drawRegion(img, size * s, redrawX * s, s * label.length(), s, 0, row, 1, 4 | 16);
    }
}
