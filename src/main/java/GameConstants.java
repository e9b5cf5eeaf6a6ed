/**
 * The game's tables: menu labels with their display orders, settings and difficulty labels, the
 * rack layout, the image names and the nine ball's rolling frames.
 */
public interface GameConstants {
    /**
     * Nine labels, one per main-menu row. MainMenuTest reaches row 8, the last one, by pressing up
     * once from row 0, and expects fire there to raise the quit question.
     */
    String[] mainMenuLabels = {"\u7EC3\u4E60\u6A21\u5F0F", "\u5355\u4EBA\u6A21\u5F0F", "\u53CC\u4EBA\u6A21\u5F0F", "\u6311\u6218\u6A21\u5F0F",
            "\u8BBE\u7F6E", "\u8BB0\u5F55", "\u5E2E\u52A9", "\u5BA2\u6237\u4FE1\u606F", "\u9000\u51FA"};
    /**
     * The identity order, so the main-menu rows appear in the order the labels are declared.
     */
    int[] menuIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Six labels, shown in the order given by startMenuIndices, which is also the identity order.
     */
    String[] startMenuLabels = {"\u7EE7\u7EED\u6E38\u620F", "\u91CD\u65B0\u5F00\u59CB", "\u8BBE\u7F6E", "\u5E2E\u52A9",
            "\u8FD4\u56DE\u9996\u9875", "\u9000\u51FA\u6E38\u620F"};
    int[] startMenuIndices = {0, 1, 2, 3, 4, 5};
    /**
     * A single entry, paired with zeroIndex as its display order.
     */
    String[] customerInfoLabels = {"\u5BA2\u6237\u4FE1\u606F"};
    int[] zeroIndex = {0};
    /**
     * Four topics. HelpTest expects the first three to be drawn on consecutive lines in this
     * order. Emu.start loads the four pages from helpFiles at indexes 0 to 3 to match.
     */
    String[] helpLabels = {"\u6E38\u620F\u89C4\u5219", "\u6309\u952E\u8BF4\u660E", "\u6E38\u620F\u6A21\u5F0F", "\u6E38\u620F\u8BB0\u5F55"};
    int[] helpIndices = {0, 1, 2, 3};
    /**
     * Three rows. InGameMenuTest expects the settings screen opened from a match to draw only the
     * first two, leaving the third label out.
     */
    String[] optionLabels = {"\u58F0\u97F3", "\u6062\u590D\u9ED8\u8BA4\u8BBE\u7F6E", "\u5220\u9664\u8BB0\u5F55"};
    /**
     * Two values, indexed 0 and 1, for an on/off setting such as the first option.
     */
    String[] onOffLabels = {"\u5F00", "\u5173"};
    /**
     * Four levels, indexed 0 to 3. GatedModesTest shows the challenge screen's difficulty wrapping
     * within this range, and index 3 giving the computer a skill of 99.
     */
    String[] difficultyLabels = {"\u5BB9\u6613", "\u666E\u901A", "\u8270\u96BE", "\u4E13\u5BB6"};
    /**
     * One colour per difficulty label, at the same index, as 0xRRGGBB.
     */
    int[] difficultyColors = {0x80FF80, 0xFFFF80, 0xFFA040, 0xFF6060};
    /**
     * Column in bits 8 to 15, row in bits 0 to 7. Ball 1 is the apex on row 4, nearest the cue
     * ball; the nine sits in the middle of row 2. Index 0, the cue ball, is placed elsewhere.
     */
    int[] rackLayout = {0x0204, 0x0204, 0x0103, 0x0303, 0x0002, 0x0402, 0x0101, 0x0301, 0x0200, 0x0202};
    /**
     * images[i] loads "/" + resourceKeys[i] + ".png".
     */
    String[] resourceKeys = {"sprites", "change", "foul", "freeball", "miss", "shot1", "shot2", "thinking", "level100",
            "double", "single", "challenge", "title", "cursor0", "cursor1", "player1", "player2", "nineball"};
    /**
     * Rolling frames of the nine ball, 1 to 8, indexed by 64 * frame + 8 * direction + step.
     * Directions 0 to 3 turn the strip forward by one frame per step, 4 to 7 turn it back.
     */
    int[] rollFrames = {
        1, 2, 3, 4, 5, 6, 7, 8,
        1, 2, 3, 4, 5, 6, 7, 8,
        1, 2, 3, 4, 5, 6, 7, 8,
        1, 2, 3, 4, 5, 6, 7, 8,
        1, 8, 7, 6, 5, 4, 3, 2,
        1, 8, 7, 6, 5, 4, 3, 2,
        1, 8, 7, 6, 5, 4, 3, 2,
        1, 8, 7, 6, 5, 4, 3, 2,
        2, 3, 4, 5, 6, 7, 8, 1,
        2, 3, 4, 5, 6, 7, 8, 1,
        2, 3, 4, 5, 6, 7, 8, 1,
        2, 3, 4, 5, 6, 7, 8, 1,
        2, 1, 8, 7, 6, 5, 4, 3,
        2, 1, 8, 7, 6, 5, 4, 3,
        2, 1, 8, 7, 6, 5, 4, 3,
        2, 1, 8, 7, 6, 5, 4, 3,
        3, 4, 5, 6, 7, 8, 1, 2,
        3, 4, 5, 6, 7, 8, 1, 2,
        3, 4, 5, 6, 7, 8, 1, 2,
        3, 4, 5, 6, 7, 8, 1, 2,
        3, 2, 1, 8, 7, 6, 5, 4,
        3, 2, 1, 8, 7, 6, 5, 4,
        3, 2, 1, 8, 7, 6, 5, 4,
        3, 2, 1, 8, 7, 6, 5, 4,
        4, 5, 6, 7, 8, 1, 2, 3,
        4, 5, 6, 7, 8, 1, 2, 3,
        4, 5, 6, 7, 8, 1, 2, 3,
        4, 5, 6, 7, 8, 1, 2, 3,
        4, 3, 2, 1, 8, 7, 6, 5,
        4, 3, 2, 1, 8, 7, 6, 5,
        4, 3, 2, 1, 8, 7, 6, 5,
        4, 3, 2, 1, 8, 7, 6, 5,
        5, 6, 7, 8, 1, 2, 3, 4,
        5, 6, 7, 8, 1, 2, 3, 4,
        5, 6, 7, 8, 1, 2, 3, 4,
        5, 6, 7, 8, 1, 2, 3, 4,
        5, 4, 3, 2, 1, 8, 7, 6,
        5, 4, 3, 2, 1, 8, 7, 6,
        5, 4, 3, 2, 1, 8, 7, 6,
        5, 4, 3, 2, 1, 8, 7, 6,
        6, 7, 8, 1, 2, 3, 4, 5,
        6, 7, 8, 1, 2, 3, 4, 5,
        6, 7, 8, 1, 2, 3, 4, 5,
        6, 7, 8, 1, 2, 3, 4, 5,
        6, 5, 4, 3, 2, 1, 8, 7,
        6, 5, 4, 3, 2, 1, 8, 7,
        6, 5, 4, 3, 2, 1, 8, 7,
        6, 5, 4, 3, 2, 1, 8, 7,
        7, 8, 1, 2, 3, 4, 5, 6,
        7, 8, 1, 2, 3, 4, 5, 6,
        7, 8, 1, 2, 3, 4, 5, 6,
        7, 8, 1, 2, 3, 4, 5, 6,
        7, 6, 5, 4, 3, 2, 1, 8,
        7, 6, 5, 4, 3, 2, 1, 8,
        7, 6, 5, 4, 3, 2, 1, 8,
        7, 6, 5, 4, 3, 2, 1, 8,
        8, 1, 2, 3, 4, 5, 6, 7,
        8, 1, 2, 3, 4, 5, 6, 7,
        8, 1, 2, 3, 4, 5, 6, 7,
        8, 1, 2, 3, 4, 5, 6, 7,
        8, 7, 6, 5, 4, 3, 2, 1,
        8, 7, 6, 5, 4, 3, 2, 1,
        8, 7, 6, 5, 4, 3, 2, 1,
        8, 7, 6, 5, 4, 3, 2, 1
    };
}
