/*
 * Boots the game once, reads the "palette" pack, and checks the loaded state against what the rest
 * of the code expects. One test confirms that startup filled the progress bar and the shared image
 * and sound tables. The others build resource names from the same format patterns the game uses
 * and load each one, look up palette entries in the pack and apply them, and check that every
 * animation frame's rectangles fit inside their source images. assertImage and assertPalette zero
 * Task's shared buffers before each load, so a failed read cannot pass on bytes left from the
 * previous one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loading task and the data it ships: every resource name that the code can form loads.
 */
public class LoadTaskTest {
    /**
     * Suffixes that, appended to a background file name, give its palette entry names, so bg03a
     * with _2k names the entry bg03a_2k.
     */
    private static final String[] variants = { "_2", "_3", "_4", "_k", "_2k", "_3k", "_4k" };

    /**
     * Raw bytes of the palette pack, read once in boot and searched by name with
     * Task.readPackEntry.
     */
    private static byte[] pack;

    @BeforeClass
    public static void boot() {
        // Waiting for a key, the title loads nothing, so the tests may use Task's buffers.
        Emulator.start();
        pack = LoadTask.readResource("palette");
    }

    @Test
    public void loadingFillsTheBarAndTheSharedData() {
        ProgressTracker tracker = Game.nyanSpace.getScreenManager().tracker;
        // A finished load leaves the tracker's count at its maximum and the tracker disabled.
        assertEquals(tracker.maxValue, tracker.count);
        assertFalse(ProgressTracker.enabled);
        Image[] shared = { Task.imgBgPattern, Task.imgBalloon, Task.imgFrame, Task.imgEdge,
                Task.imgFrame2, Task.imgWeather, Task.imgChat, Task.imgIcons, Task.heartImage,
                Task.banner, Task.imgNumbers, Task.imgGauge, Task.imgLight, Task.imgRain,
                Task.imgSnow, Task.imgShadow, Task.imgWindow[0], Task.imgWindow[3],
                Task.imgsHeart[0], Task.imgsHeart[3] };
        for (int i = 0; i < shared.length; i++) {
            assertNotNull("shared image " + i, shared[i]);
        }
        assertEquals(9, Task.seData.length);
        assertEquals(9, Task.bgmData.length);
        // 18 is the nine effect entries plus the nine music entries asserted just above.
        for (int i = 0; i < 18; i++) {
            assertNotNull("sound " + i, Game.nyanSpace.getScreenManager().sounds[i]);
        }
    }

    @Test
    public void everyImageTheCodeNamesLoads() {
        String[] names = { "label", "nyan_meisai", "title_logo", "title_denpa", "G-modeLogoData",
                "next", "icon_m02", "icon_load_off", "pressKey", "icon_m01", "icon_chk_off", "bg00",
                "bg00_scr", "bg01a", "nk02_it00", "nk05_it00", "nk05_it01", "touhin01", "dog",
                "rocket", "nyassy", "nk01_it00", "bg05a", "bg05b", "bg08a", "bg08b", "bg12a",
                "bg12b", "bg03c", "bg06a", "nnk01", "nnk02", "nnk14", "nnk28", "nnk29", "nnk30",
                "sh_it_kaburi", "sh_it_syoku", "sh_it_choudo", "sh_it_system" };
        for (int i = 0; i < names.length; i++) {
            assertImage(names[i]);
        }
        // Zones whose backgrounds come as an a and a b image, so zone 3 forms bg03a and bg03b.
        int[] zones = { 3, 4, 7, 9, 10, 11, 13, 14, 15 };
        for (int i = 0; i < zones.length; i++) {
            assertImage(Task.formatText("bg%02da", zones[i]));
            assertImage(Task.formatText("bg%02db", zones[i]));
        }
        for (int i = 0; i < 16; i++) {
            // Index 2 is replaced by 0, so icon_c02 is never requested and icon_c00 loads twice.
            assertImage(Task.formatText("icon_c%02d", i == 2 ? 0 : i));
        }
        for (int i = 0; i < 5; i++) {
            assertImage(Task.formatText("eigapos%02d", i));
        }
        for (int i = 1; i < 12; i++) {
            assertImage(Task.formatText("nk%02d", i));
        }
        // Worn items are headwear, ids 1-39.
        for (int i = 0; i < 39; i++) {
            // Names are padded to three digits, so 7 gives it007.
            assertImage(Task.formatText("it%03d", i));
        }
        // Ids 60 through 80 inclusive, 21 in all, go through itemImageNumber before the unpadded
        // %d builds the bg01_it name.
        for (int i = 60; i <= 80; i++) {
            assertImage(Task.formatText("bg01_it%d", Task.itemImageNumber(i)));
        }
    }

    @Test
    public void everyPaletteTheCodeNamesIsInThePack() {
        // Background files whose palettes exist in all seven variants.
        String[] files = { "bg03a", "bg03b", "bg03c", "bg04a", "bg04b", "bg06a", "bg07a", "bg07b",
                "bg09a", "bg09b", "bg10a", "bg10b", "bg11a", "bg11b", "bg13a", "bg13b", "bg14a",
                "bg14b", "bg15a", "bg15b" };
        for (int i = 0; i < files.length; i++) {
            for (int j = 0; j < variants.length; j++) {
                assertPalette(files[i] + ".img", files[i] + variants[j]);
            }
        }
        // bg05a and bg05b have only the _2 and _3 palettes.
        for (int i = 2; i < 4; i++) {
            assertPalette("bg05a.img", "bg05a_" + i);
            assertPalette("bg05b.img", "bg05b_" + i);
        }
        for (int i = 1; i < 12; i++) {
            assertPalette(Task.formatText("nk%02d.img", i), Task.formatText("nk%02dk", i));
        }
        for (int i = 1; i < 31; i++) {
            // Neighbours 3-27 but 14 share the file of 1 or 14 and have a palette of their own.
            if (i > 2 && i < 28 && i != 14) {
                assertPalette("nnk01.img", Task.formatText("nnk%02d", i));
            }
            // Every id from 1 to 30 also has a k palette, applied here to nnk01.img.
            assertPalette("nnk01.img", Task.formatText("nnk%02dk", i));
        }
    }

    @Test
    public void aPaletteEntryRecoloursTheImage() {
        Task.loadFileAndPalette("nnk01.img", null);
        int plain = pixel(Task.loadImageBytes(Task.getSaveBuffer()));
        Task.loadFileAndPalette("nnk01.img", "nnk03");
        int patched = pixel(Task.loadImageBytes(Task.getSaveBuffer()));
        // The buffer has the same 1088-byte size that assertPalette uses.
        byte[] entry = new byte[1088];
        Task.readPackEntry(pack, "nnk03", entry);
        // Bytes 12 to 14 of the entry are packed into 0xRRGGBB, each masked with 0xff so a byte
        // above 127 does not sign-extend; bytes 0x12, 0x34, 0x56 give 0x123456.
        assertEquals((entry[12] & 0xff) << 16 | (entry[13] & 0xff) << 8 | entry[14] & 0xff, patched);
        assertTrue(plain != patched);
    }

    @Test
    public void everyAnimationHasFramesWithinTheirImages() {
        // Frames of sets below 14 take each part from the person, the item or the shadow image by
        // the part's first field; sets 14 and up take every part from the prop.
        Image person = Task.loadImage("nk01");
        Image item = Task.loadImage("it000");
        Image prop = Task.loadImage("rocket");
        assertTrue(Task.frameSets.length >= 20);
        for (int set = 0; set < Task.frameSets.length; set++) {
            for (int anim = 0; anim < 32; anim++) {
                // Even positions hold frame numbers into frameSets; the values at odd positions
                // are not checked here.
                int[] pairs = Task.frameIndex[set][anim];
                for (int k = 0; k < pairs.length; k += 2) {
                    int[] frame = Task.frameSets[set][anim][pairs[k]];
                    // Part 0 is the one that no mask hides.
                    assertEquals(0, frame[7] & 8);
                    // Each part spans eight ints. The assertion treats fields 3 and 5 as a
                    // horizontal start and length and fields 4 and 6 as a vertical one, and both
                    // spans must end inside the image.
                    for (int at = 0; at < frame.length; at += 8) {
                        Image image = set >= 14 ? prop
                                : frame[at] == 0 ? person : frame[at] == 1 ? item : Task.imgShadow;
                        assertTrue(set + "/" + anim, frame[at + 3] + frame[at + 5] <= image.getWidth()
                                && frame[at + 4] + frame[at + 6] <= image.getHeight());
                    }
                }
            }
        }
    }

    private static void assertImage(String name) {
        // A missing file would leave the last image in the buffer.
        Arrays.fill(Task.fileBuffer, (byte) 0);
        assertNotNull(name, Task.loadImage(name));
    }

    private static void assertPalette(String file, String palette) {
        // Every named palette must answer 60 from readPackEntry.
        assertEquals(palette, 60, Task.readPackEntry(pack, palette, new byte[1088]));
        // Zeroing the save buffer first means a palette load that wrote nothing cannot decode the
        // previous image.
        Arrays.fill(Task.getSaveBuffer(), (byte) 0);
        Task.loadFileAndPalette(file, palette);
        assertNotNull(file, Task.loadImageBytes(Task.getSaveBuffer()));
    }

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte so the colour compares directly with the packed entry
        // bytes.
        return rgb[0] & 0xffffff;
    }
}
