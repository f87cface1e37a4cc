/*
 * Holds fixed tables that implementing classes such as Game can name without qualification. Each
 * field is an implicitly public static final array reference, but the array contents can still be
 * written. The String arrays created with only a size start with every element null.
 */
package unnamed;

public interface GameConstants {
    /**
     * Six ascending values from 0 to 100, one more entry than levelSteps holds.
     */
    int[] levelThresholds = {0, 30, 45, 60, 85, 100};
    int[] levelSteps = {1, 40, 60, 81, 999};
    int[] gridSizes = {8, 10, 7, 8};
    /**
     * Sixteen values in four groups of four, each group summing to 100, for example 60+20+18+2.
     */
    int[] spawnTable = {60, 20, 18, 2, 80, 2, 18, 0, 70, 20, 10, 0, 50, 15, 5, 30};
    int[] orderTable = {0, 1, 3, 2, 4};
    /**
     * Four names, in order sunny, overcast, rain and snow.
     */
    String[] weatherNames = {"晴天", "陰天", "下雨", "下雪"};
    String[] iconKeys = {"$u", "$v", "$x", "$z", "$p", "Pn", "Nn", "$n", "$m", "$y", "$e", "$?", "$t", "$!", "$w"};
    String[] sceneKeys = {"n0", "nt", "nu", "nv", "nw", "nx", "ny", "nz"};
    /**
     * 32 rows of differing length, six of them empty (indexes 1, 3, 4, 5, 28 and 29), so a row's
     * length must be checked before reading it.
     */
    int[][] transitionTable = {{0, 1, 2}, new int[0], {0, 1, 2, 3, 4, 5}, new int[0], new int[0], new int[0], {0, 1, 2}, {3, 4, 4}, {0, 0, 1}, {1, 2, 0}, {0, 1}, {2, 3}, {0, 1, 2, 3}, {2, 1}, {0, 1}, {1, 2}, {0, 1}, {0, 2, 3}, {0}, {1, 2, 0}, {0, 1, 2}, {2, 1, 1}, {0, 1}, {2, 3}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, new int[0], new int[0], {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}};
    int[] colorIndexes = {17, 16, 11, 13, 14, 12, 13, 15, 12, 13, 14, 13, 15, 15, 14, 15};
    byte[] tileData = {4, 3, 8, 3, 6, 0, 0, 0, 4, 3, 8, 3, 6, 0, 8, 0, 4, 3, 6, 8, 3, 4, 5, 7, 5, 0, 3, 0, 5, 0, 0, 0, 8, 3, 4, 5, 7, 5, 4, 3, 8, 3, 8, 6, 8, 0, 0, 0, 3, 4, 3, 4, 5, 4, 3, 4, 3, 4, 3, 8, 3, 0, 0, 0, 4, 5, 7, 5, 4, 3, 8, 3, 8, 3, 4, 3, 8, 0, 0, 0, 3, 4, 3, 4, 5, 4, 3, 8, 3, 4, 8, 6, 8, 0, 0, 0};
    int[][] groupTable = {{3}, {0, 1, 5, 7, 9, 11}, {2, 4, 6, 8, 10}};
    int[] offsetTable = { 0, 0, 1, 8, 1, 0, -1, 11, 3, 0, 11, 3, 0, 3, 4, 2, 2, 5, 7, 7, -1, 4, 3, 3, 4, 3, 3, 4, 6, 1, 0, 6, 6, 0, 2, 10, 2, 2, 10, 2, 2, 0, 7, 0, 1, 7, 0, 1, -1, 2, 3, 3, 2, 3, 3, -1, 9, 3, 3, 9, 3, 3, 5, 1, 0, 1, 1, 0, 1, -1, 2, 2, 2, 2, 2, 2, 0, 3, 4, 4, 3, 4, 4, -1, 7, 8, 8, 7, 8, 8, -1 };
    int[] rowLengths = {5, 2, 1, 5, 1, 2, 4, 2, 1, 3, 2, 1};
    int[] columnLengths = {4, 1, 0, 2, 0, 1, 3, 1, 0, 5, 1, 1};
    int[] pairOffsets = {-1, 11, 10, -1, 10, 11};
    int[] flagTable = {2, 2, 0, 0, 0, 1, 2, 2};
    int[] edgeTable = {4, 4, 1, 2, 2, 3, 4, 4};
    /**
     * Index d gives the full-width form of digit d.
     */
    String[] digitStrings = {"０", "１", "２", "３", "４", "５", "６", "７", "８", "９"};
    String[] yesNoStrings = {"是", "否"};
    String[] nameSlots = new String[11];
    String[] itemSlots = new String[66];
    /**
     * Ten rows of exactly eight values each.
     */
    int[][] stageTable = {{1, 2, 1, 3, 50, 41, 49, 2}, {1, 2, 3, 5, 10, 50, 44, 37}, {2, 3, 0, 3, 50, 47, 46, 22}, {1, 2, 2, 5, 0, 48, 45, 17}, {1, 2, 4, 3, 50, 40, 51, 19}, {2, 2, 3, 4, 60, 44, 41, 17}, {1, 2, 2, 4, 30, 46, 48, 21}, {1, 2, 1, 2, 100, 45, 40, 13}, {4, 5, 0, 4, 40, 51, 50, 12}, {2, 3, 3, 4, 0, 49, 47, 1}};
    int[] thresholds = {150, 250, 300, 450, 500};
    /**
     * Fifteen values in five groups of three, each summing to 100, such as 1+9+90.
     */
    int[] probabilityTable = {1, 9, 90, 5, 30, 65, 15, 75, 10, 55, 40, 5, 75, 20, 5};
    int[] delayTable = {4, 0, 1, 9, 4, 5, 10, 8, 6, 6};
    String[] dialogLines = new String[30];
    String[] listLines = new String[90];
    /**
     * Thirty rows of exactly seven values each.
     */
    int[][] spriteTable = {{13, 0, 6, 85, 3, 170, 0}, {3, 0, -1, 0, -1, 0, 0}, {2, 0, 6, 170, 3, 85, 1}, {5, 0, 8, 31, -1, 0, 0}, {0, 1, 8, 224, 8, 14, 0}, {9, 0, -1, 0, -1, 0, 0}, {12, 0, -1, 0, 5, 128, 2}, {3, 0, 11, 204, -1, 0, 0}, {5, 0, 11, 51, -1, 0, 2}, {8, 1, -1, 0, -1, 0, 0}, {8, 1, -1, 0, 11, 204, 3}, {6, 0, -1, 0, 11, 51, 1}, {12, 0, -1, 0, -1, 0, 0}, {4, 1, 4, 200, 5, 62, 1}, {11, 0, -1, 0, -1, 0, 0}, {5, 0, -1, 0, -1, 0, 0}, {14, 1, -1, 0, -1, 0, 0}, {1, 1, -1, 0, 7, 52, 0}, {3, 0, 10, 30, -1, 0, 0}, {12, 0, 9, 129, 6, 62, 0}, {7, 0, -1, 0, -1, 0, 0}, {1, 1, -1, 0, 9, 220, 1}, {6, 0, 10, 225, 10, 30, 3}, {7, 0, -1, 0, 5, 64, 0}, {10, 0, 9, 64, -1, 0, 2}, {0, 0, -1, 0, 5, 1, 1}, {14, 1, 9, 4, -1, 0, 3}, {0, 0, 7, 204, 4, 51, 0}, {0, 0, 2, 255, -1, 0, 0}, {0, 0, 5, 255, -1, 0, 0}};
    int[] priorityTable = {0, 1, 2, 2, 0, 0, 1, 2, 2, 1, 0, 2, 1, 2, 2, 0};
    int[] pauseFrames = {4, 0, 5};
    String[] menuLabels = new String[32];
    String[] buttonLabels = new String[5];
    String[][] optionLabels = new String[3][6];
    int[] coordinates = {144, 59, 183, 34, 149, 94, 169, 88, 151, 113, 170, 112, 151, 134, 156, 134, 161, 134, 166, 134, 171, 134, 176, 134};
    int[] indexTable = {1, 5, 2, 5, 2, 6, 7, 8, 9, 10, 11, 4, 4, 3, 3, 3, 0, 0, 0, 0, 0};
    /**
     * Both short arrays have 12 entries, and these thresholds rise strictly from 150 to 950.
     */
    short[] shortThresholds = {150, 200, 300, 350, 400, 500, 600, 700, 750, 800, 900, 950};
    short[] shortIds = {2, 3, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16};
}
