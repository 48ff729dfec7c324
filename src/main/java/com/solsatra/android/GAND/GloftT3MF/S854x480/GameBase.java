/*
 * Draws screens built from layers of packed item records and runs keyframed animations over them.
 * loadLayers reads each layer's item bytes and animation bytes from a pack, records every item's
 * offset and slot id, and finds the record that splits a layer into a buffered background and a
 * live foreground. selectItem copies one record into the shared static fields, a setter changes
 * those fields, and writeItem packs them back in place, so a setter must load its item first.
 * drawLayerItems walks a layer record by record and draws each opcode's sprite, text, shape,
 * nested layer or list. updateAnimation advances a layer's active animation one tick at a time and
 * edits item records through the same read and write pair.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;
import app.lcdui.Image;

import java.io.InputStream;

/**
 * All state is static, so there is one set of layers, one loaded item and one byte cursor for the
 * whole program; the constructor only fills the opcode size table and clears the tileset.
 */
public class GameBase extends GLLib {
    /**
     * One byte array per layer holding its item records back to back: a 7-byte header (opcode
     * byte, 2-byte slot id, 2-byte x, 2-byte y, little-endian) followed by opcodeSize[opcode] body
     * bytes; writeItem and writeItemXY edit these arrays in place.
     */
    private static byte[][] layerCode;
    /**
     * Start offset of each record inside layerCode, as [layer][item]; stored as short, so a
     * layer's item data must stay under 32768 bytes for the offsets to stay positive.
     */
    private static short[][] layerOffsets;
    /**
     * Slot id from each record's header, cut to a byte; findItemIndex compares it unsigned, so
     * only ids 0 to 255 can be found.
     */
    private static byte[][] layerSlotIds;
    /**
     * Cursor over the layer chosen by selectLayerData: curCode is its bytes and curPos the
     * position that every read and write helper below advances.
     */
    private static byte[] curCode;
    private static int curLayer;
    static int curPos;
    static int curOpcode;
    private static int curItem;
    private static int curSlotId;
    /**
     * Body of an opcode 11 record; when true, loadLayers takes that record's index as the split
     * between buffered and live items.
     */
    private static boolean splitsLayer;
    static boolean visible;
    static boolean itemEnabled;
    private static boolean wrapX;
    private static boolean wrapY;
    /**
     * Item position after readItemHeader, already including the layer origin; writeItem subtracts
     * the origin again before storing it.
     */
    static int drawX;
    static int drawY;
    static int itemW;
    static int itemH;
    static int radiusX;
    static int radiusY;
    static int boxX0;
    private static int boxY0;
    private static int boxX1;
    private static int boxY1;
    /**
     * Dirty rectangles as x, y, w, h quadruples, ended by -1 in the w slot after the last one;
     * clipCount is the next free index.
     */
    private static short[] clipRects;
    private static int clipCount;
    private static int[] layerItemCount;
    private static Sprite[] spriteSheets;
    public static Sprite[] fontSheets;
    /**
     * Opcode 6 reads a zero byte as 4 and any other byte as 16; writeItem turns 4 back into 0 and
     * anything else into 1.
     */
    private static int fillAlpha;
    private static int fillMode;
    /**
     * Child layer drawn by an opcode 7 record, -1 for none.
     */
    static int linkedLayer;
    /**
     * Slot id of the item that an opcode 12 or 17 button places at its frame centre; -1 when there
     * is none.
     */
    private static int linkedItemId;
    private static int offsetX;
    private static int offsetY;
    private static int alignMode;
    private static int scrollPos;
    private static int sbScrollStep;
    /**
     * Two shorts per layer, x at layer * 2 and y at layer * 2 + 1; selectLayerData copies them
     * into originX and originY.
     */
    private static short[] layerOrigins;
    public static int originX;
    public static int originY;
    private static String resourceName;
    private static int layerCount;

    /**
     * Size of the slots and slotKeys pools; an item keeps its slot until clearLayerSlots frees the
     * slots of its layer.
     */
    private static final int MAX_SPRITES = 60;

    /**
     * Sequence players lent to sprite items that have an entry index; slot i belongs to the item
     * whose key is in slotKeys[i].
     */
    private static SoundChannels[] slots;
    // Ключ слота: слой << 16 | предмет, -1 - слот свободен
    private static int[] slotKeys;
    /**
     * True while a tileset image is set; only then does drawLayerItems send items to tilesetBuffer
     * or skip background items.
     */
    private static boolean useTileset;
    private static Image tileset;
    // Хранит часть фона при анимации
    private static Graphics tilesetBuffer;
    // > 0 - слой перерисовывается по областям, < 0 - -layerAnimFlag[i] предметов рисуются в буфер
    private static byte[] layerAnimFlag;
    private static byte[] layerAnimCount;
    /**
     * Time value read from each animation's header, one entry per animation of the layer.
     */
    private static short[][] layerTimes;
    private static byte[][] trackCounts;
    /**
     * Per-animation bit flags; bit 0 makes updateAnimation restart the animation when all its
     * tracks end, and startAnimation sets it when loop is true.
     */
    private static int[][] animFlags;
    private static int boxX2;
    private static int boxY2;
    /**
     * Index into spriteSheets or fontSheets, depending on the opcode that read it.
     */
    static int sheetIndex;
    static int frameIndex;
    /**
     * Sequence entry played through a sprite slot; a negative value makes the item paint
     * frameIndex directly.
     */
    static int entryIndex;
    private static int entryFlags;
    private static int drawFlags;
    private static int textFlags;
    static int textId;
    private static int textExtra;
    static int fontSize;
    private static int lineStart;
    private static int lineSpan;
    private static int lineGap;
    private static int lineMode;
    /**
     * Button state written by setItemCheck; it selects frame + 1 when painting and entry + 1 when
     * a slot is handed out.
     */
    private static boolean pressed;
    static boolean focused;
    private static boolean selected;
    private static int colorIndex;
    private static int altColorIndex;
    private static int color;
    private static int gradientColor;
    private static int gradientMid;
    private static int gradientSteps;
    private static boolean roundedFlag;
    static boolean loopFlag;
    private static int animHeight;
    private static boolean stateVisible;
    /**
     * Strings per [layer][item]; getCachedText fills an entry from the item's text id, setText
     * overrides it, setTextId and resetNames clear it.
     */
    private static String[][] texts;
    /**
     * Offset added to the list's cell start along its scroll axis; at viewScrollMin the last row
     * just reaches the view's far edge.
     */
    static int viewScroll;
    static int viewScrollTarget;
    static int viewScrollMin;
    static int viewContentSize;
    static int viewItemCount;
    /**
     * While drawing a list, the cursor item is shown for the entry equal to focusIndex or
     * nextFocusIndex; -1 matches no entry.
     */
    static int focusIndex;
    static int prevFocusIndex;
    static int nextFocusIndex;
    static int viewItem;
    static int templateLayer;
    private static int cursorItem;
    static int templateItem;
    // кол-во элементов в ряду
    static int columns;
    static boolean vertical;
    static boolean wrapsScroll;
    static boolean redrawFlag;
    private static int layerTrackCount;

    // Данные анимации, сгруппированы как [layer][track]
    private static short[][] animOffsets;
    private static byte[][] animData;
    private static boolean[][] animActive;
    private static int[][] animCounter;
    private static byte[][] animType;
    private static byte[][] animOptions;
    private static int[][] animPrevPos;
    private static int[][] animPos;
    private static int[][] animEnd;
    private static int[][] animFromX;
    private static int[][] animFromY;
    private static int[][] animTarget;
    private static int[][] animFromW;
    private static int[][] animFromH;
    /**
     * Index of the running animation per layer, -1 when none; animTrackStart and animTrackCount
     * give the slice of the track arrays it owns.
     */
    private static short[] activeAnim;
    private static short[] animTrackCount;
    private static short[] animTrackStart;
    /**
     * Holds the same arrays as layerCode, set only for layers that have animations, so animation
     * edits and writeItem change the same bytes.
     */
    private static byte[][] itemData;
    /**
     * Set to the layerOffsets array itself, so it sees the rows that loadLayers stores later.
     */
    private static short[][] itemOffsets;
    private static short[][] animStacks;
    private static int[] animStackTop;
    private static int tempX;
    private static int tempY;
    private static int stateEntry;
    private static int animWidth;
    private static boolean controlEnabled = true;
    private static int opcodeCount = 19;
    // Размер данных каждого опкода предмета
    private static int[] opcodeSize = new int[19];
    /**
     * Scratch rectangles reused by draw, the button branch of drawLayerItems and setItemCheck;
     * contents hold only until the next call that fills them.
     */
    private static int[] boundsBuf = new int[4];
    private static int[] boundsBuf2 = new int[4];
    static int viewLayer = -1;
    // Массивы значений для элементов списка: {{слой-шаблон, тип}, значения}
    private static Object[][] viewArrays = new Object[50][2];
    static int viewArrayCount = 0;

    /**
     * Each entry must equal the number of bytes readItemBody reads and writeItem writes for that
     * opcode; opcode 0, for example, takes a byte, a short, a boolean and three bytes, 7 in all,
     * and opcodes 2 and 14 have no body.
     */
    public GameBase(Object v, Object game) {
        super(v, game);
        opcodeSize[0] = 7;
        opcodeSize[1] = 4;
        opcodeSize[2] = 0;
        opcodeSize[3] = 10;
        opcodeSize[4] = 23;
        opcodeSize[5] = 10;
        opcodeSize[6] = 15;
        opcodeSize[7] = 4;
        opcodeSize[8] = 22;
        opcodeSize[9] = 15;
        opcodeSize[10] = 6;
        opcodeSize[11] = 1;
        opcodeSize[12] = 16;
        opcodeSize[17] = 17;
        opcodeSize[13] = 12;
        opcodeSize[14] = 0;
        opcodeSize[15] = 4;
        opcodeSize[16] = 24;
        opcodeSize[18] = 12;
        // A null tileset turns buffering off until setTileset gets an image.
        setTileset((Image) null);
    }

    /**
     * Loading the item replaces every shared item field and the selected layer; opcode 17 reads
     * focused from the record, opcode 12 gives false, and any other opcode leaves the value the
     * last loaded item set.
     */
    public static boolean isItemFocused(int layer, int item) {
        selectItem(layer, item);
        return focused;
    }

    /**
     * Records of opcodes 1, 2, 10, 11, 14 and 15 carry no visible flag, so for them the result is
     * whatever the previously loaded item left.
     */
    public static boolean isItemVisible(int layer, int item) {
        selectItem(layer, item);
        return visible;
    }

    /**
     * Only the layer's y origin changes, and it takes effect when the layer is next selected,
     * because selectLayerData copies the origin.
     */
    public static void setOffsetY(int layer, int y) {
        layerOrigins[(layer << 1) + 1] = (short) y;
    }

    /**
     * Relies on textId already holding this item's value, as it does right after readItemBody in
     * drawLayerItems. A missing string is cached as the literal "null" so it is not looked up
     * again, and a text id of -1 returns null without caching.
     */
    private static String getCachedText(int layer, int item) {
        String str = texts[layer][item];
        if (str == null && textId != -1) {
            str = GLLib.getString(textId);
            if (str == null) {
                str = "null";
            }
            texts[layer][item] = str;
        }
        return str;
    }

    /**
     * Unlike getCachedText, this loads the item's own text id and never stores the result, so each
     * call looks the string up again; text id -1 gives an empty string.
     */
    public static String getText(int layer, int item) {
        String text = texts[layer][item];
        if (text == null) {
            selectItem(layer, item);
            if (textId == -1) {
                text = "";
            } else {
                text = GLLib.getString(textId);
            }
        }
        return text;
    }

    /**
     * Linear search of the keys; returns -1 when the pool was never allocated or no slot holds
     * this layer and item.
     */
    private static final int findSlot(int layer, int item) {
        int key = layer << 16 | item;
        if (slotKeys != null) {
            for (int i = 0; i < MAX_SPRITES; i++) {
                if (slotKeys[i] == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sends the event to every slot whose key has the layer in its upper 16 bits; a free key of -1
     * gives 0xFFFF there, so free slots match only layer 65535. slotKeys is allocated in
     * loadLayers, so this must run after it.
     */
    public static void notifySlots(int layer, int event) {
        for (int i = 0; i < MAX_SPRITES; i++) {
            if ((slotKeys[i] >> 16 & 0xFFFF) == layer) {
                if (controlEnabled) {
                    slots[i].advance(event);
                } else {
                    slots[i].advance(40);
                }
            }
        }
    }

    /**
     * Marks the track inactive with no target; startAnimation then reads a fresh target for type 2
     * and 3 tracks.
     */
    private static void resetAnimTarget(int layer, int track) {
        animActive[layer][track] = false;
        animTarget[layer][track] = -1;
    }

    /**
     * layerAnimCount holds the layer's animation count, as read in loadLayers.
     */
    static boolean isAnimValid(int layer, int anim) {
        return anim >= 0 && layerAnimCount[layer] > anim;
    }

    /**
     * The body starts 7 bytes into the record, after the opcode and 6 header bytes. For opcodes 0,
     * 12 and 17 body byte 3 becomes stateVisible and body byte 5 stateEntry; for opcodes 0 and 12
     * those bytes are the visible flag and entryIndex. Other opcodes leave both fields as they
     * were.
     */
    private static void readSequenceState(int layer, int item) {
        short offset = itemOffsets[layer][item];
        byte opcode = itemData[layer][offset];
        int pos = offset + 1 + 6;
        switch (opcode) {
            case 0:
            case 12:
            case 17:
                stateVisible = itemData[layer][pos + 3] != 0;
                pos += 5;
                stateEntry = itemData[layer][pos];
                break;
            default:
                break;
        }
    }

    /**
     * Writes back only for opcodes 0 and 12. The visible byte is always stored, but the entry byte
     * is stored and the slot sequence set (first to noSequence, then to the entry with flag -1)
     * only when the item holds a slot.
     */
    private static void writeSequenceState(int layer, int item) {
        short offset = itemOffsets[layer][item];
        byte opcode = itemData[layer][offset];
        int pos = offset + 1;
        int valuePos = pos + 6;
        switch (opcode) {
            case 0: {
                itemData[layer][valuePos + 3] = (byte) (stateVisible ? 1 : 0);
                int slot = findSlot(layer, item);
                if (slot != -1) {
                    SoundChannels slotAnim = slots[slot];
                    int entry = stateEntry;
                    slotAnim.setSequence(SoundChannels.noSequence, 1);
                    slotAnim.setSequence(entry, -1);
                    valuePos += 5;
                    itemData[layer][valuePos] = (byte) stateEntry;
                }
                break;
            }
            case 12: {
                itemData[layer][valuePos + 3] = (byte) (stateVisible ? 1 : 0);
                int slot = findSlot(layer, item);
                if (slot != -1) {
                    SoundChannels slotAnim = slots[slot];
                    int entry = stateEntry;
                    slotAnim.setSequence(SoundChannels.noSequence, 1);
                    slotAnim.setSequence(entry, -1);
                    valuePos += 5;
                    itemData[layer][valuePos] = (byte) stateEntry;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Low byte first, then high byte, the order readShortAt reads; returns the offset just past
     * the two bytes.
     */
    private static int writeShortAt(byte[] array, int offset, short value) {
        array[offset++] = (byte) value;
        array[offset++] = (byte) (value >>> 8);
        return offset;
    }

    public static final InputStream openResource(Class c, String resource) {
        return ResourceLoader.openResource(null, resource);
    }

    /**
     * Must run before addViewArray and before an opcode 15 item is drawn: it sets the view and
     * template that both use, clears focus and scroll, and empties the array list.
     */
    public static final void setupView(int viewLayer, int viewItem, int templateLayer, int cursorItem, int templateItem, boolean vertical, boolean option) {
        prevFocusIndex = -1;
        focusIndex = -1;
        nextFocusIndex = -1;
        GameBase.viewLayer = viewLayer;
        GameBase.viewItem = viewItem;
        GameBase.templateLayer = templateLayer;
        GameBase.cursorItem = cursorItem;
        GameBase.vertical = vertical;
        wrapsScroll = false;
        GameBase.templateItem = templateItem;
        viewScrollTarget = 0;
        viewScroll = 0;
        viewArrayCount = 0;
        selectItem(GameBase.templateLayer, GameBase.templateItem);
        int templateW = itemW;
        int templateH = itemH;
        selectItem(GameBase.viewLayer, GameBase.viewItem);
        int viewW = itemW;
        int viewH = itemH;
        // Cells that fit across the view for a vertical list, or down it for a horizontal one; a
        // view 100 wide with a template 40 wide gives 2. A template size of 0 on that axis makes
        // the division throw ArithmeticException.
        columns = GameBase.vertical ? viewW / templateW : viewH / templateH;
    }

    /**
     * Both ends are inclusive and start > end writes nothing; the shared item fields are left
     * holding the last item of the range.
     */
    public static void setRangeVisible(int layer, int start, int end, boolean vis) {
        if (start <= end) {
            for (; start <= end; start++) {
                selectItem(layer, start);
                visible = vis;
                writeItem(layer, start);
            }
        }
    }

    /**
     * viewItemCount comes from the last array added, so all arrays for one view should have the
     * same length. At most 50 arrays fit until setupView resets viewArrayCount. Content size is the cell
     * size times the row count, rounded up. Example: 7 entries, 3 columns and a template 40 high
     * give 3 rows, 120; with a view 100 high, viewScrollMin is -20, and it is 0 whenever the
     * content fits.
     */
    public static final void addViewArray(int target, int type, Object values) {
        // The key pairs a template item index with the type code that the list branch of
        // drawLayerItems switches on; type 6 means values is a String[], any other type an int[].
        int[] key = {target, type};
        viewItemCount = type == 6 ? ((String[]) values).length : ((int[]) values).length;
        viewArrays[viewArrayCount][0] = key;
        viewArrays[viewArrayCount][1] = values;
        viewArrayCount++;
        // Sizes are read again here, so the template and view set by setupView must still be the
        // current ones.
        selectItem(templateLayer, templateItem);
        int templateW = itemW;
        int templateH = itemH;
        selectItem(viewLayer, viewItem);
        int viewW = itemW;
        int viewH = itemH;
        viewContentSize = (vertical ? templateH : templateW) * ((viewItemCount + columns - 1) / columns);
        viewScrollMin = Math.min(-(viewContentSize - (vertical ? viewH : viewW)), 0);
    }

    /**
     * A string set here is drawn in place of the item's text id until setTextId or resetNames
     * clears it.
     */
    public static void setText(int layer, int item, String text) {
        texts[layer][item] = text;
    }

    /**
     * Sets visible on the item and, through selectLinkedItem, on its linked item. The original item
     * is loaded again at the end.
     */
    public static void setItemVisible(int layer, int item, boolean on) {
        selectItem(layer, item);
        visible = on;
        writeItem(layer, item);
        if (selectLinkedItem(layer, item)) {
            visible = on;
            writeItem(layer, curItem);
            selectItem(layer, item);
        }
    }

    public static void draw(Graphics g, int layer, int x, int y) {
        draw(g, layer, x, y, false);
    }

    /**
     * With no pending dirty rectangle the layer goes straight to g. Once any rectangle is queued,
     * only an animated layer is drawn, into tilesetBuffer, once per rectangle with the clip set to
     * it; other layers draw nothing on that call. Arming the layer before each pass sends its
     * background items to the buffer again.
     */
    public static void draw(Graphics g, int layer, int x, int y, boolean drawTileset) {
        if (hasClip()) {
            if (isLayerAnimated(layer)) {
                int clipIndex = 0;
                // Слой перерисовывается по каждой сохранённой области
                while (clipIndex + 2 < clipRects.length && clipRects[clipIndex + 2] != -1) {
                    boundsBuf[0] = clipRects[clipIndex];
                    boundsBuf[1] = clipRects[clipIndex + 1];
                    boundsBuf[2] = clipRects[clipIndex + 2];
                    boundsBuf[3] = clipRects[clipIndex + 3];
                    GLLib.setClip(tilesetBuffer, boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3], true);
                    toggleLayerSign(layer, true);
                    drawLayerItems(tilesetBuffer, layer, x, y, drawTileset, true);
                    // The clip goes back to the whole tileset after each rectangle, so the next
                    // rectangle starts from the full area.
                    GLLib.setClip(tilesetBuffer, 0, 0, tileset.getWidth(), tileset.getHeight(), false);
                    clipIndex += 4;
                }
            }
        } else {
            drawLayerItems(g, layer, x, y, drawTileset, false);
        }
    }

    /**
     * Runs two passes over the layer. The first hands a free slot to each opcode 0, 12 or 17 item
     * with an entry index, but only while the layer holds no slot, so slots last across frames
     * until clearLayerSlots frees them. The second draws each record by opcode, picking per item
     * whether it goes to g, to tilesetBuffer or nowhere; the pushClip at the start is matched by
     * the popClip at the end.
     */
    private static void drawLayerItems(Graphics g, int layer, int x, int y, boolean drawTileset, boolean clipped) {
        if (drawTileset) {
            GLLib.drawImage(g, tileset, 0, 0, 20, false);
        }
        BoardScreen.pushClip();
        // Занимаем слоты спрайтов для анимированных предметов слоя
        if (!hasSlotForLayer(layer) && !hasSlotForLayer(layer)) {
            int length = selectLayerData(layer);
            int index = 0;
            while (curPos < length) {
                readItemHeader(index);
                if (curOpcode != 0 && curOpcode != 12 && curOpcode != 17) {
                    skipBytes(opcodeSize[curOpcode]);
                } else {
                    readItemBody(curOpcode);
                    if (entryIndex != -1) {
                        int slot = -1;
                        for (int k = 0; k < MAX_SPRITES; k++) {
                            if (slotKeys[k] == -1) {
                                slot = k;
                                break;
                            }
                        }
                        // With all 60 slots taken, the item gets none here.
                        if (slot != -1) {
                            slotKeys[slot] = curItem | layer << 16;
                            SoundChannels slotAnim = slots[slot];
                            slotAnim.setOwner(spriteSheets[sheetIndex]);
                            // A button (12 or 17) that is already pressed starts one entry later,
                            // the same +1 that setItemCheck uses; opcode 0 sprites start at
                            // entryIndex. entryFlags is read only by opcode 0 records.
                            slotAnim.setSequence(entryIndex + (curOpcode != 0 && pressed ? 1 : 0), entryFlags);
                        }
                    }
                }
                index++;
            }
        }
        // Saved so it can be put back at the end, since the loop below points GLLib.graphics at g,
        // at the buffer or at null per item.
        Graphics previous = GLLib.graphics;
        int length = selectLayerData(layer);
        int index = 0;
        while (curPos < length) {
            readItemHeader(index);
            // drawX and drawY already include the layer origin, so the item lands at x, y plus the
            // origin plus its own offset.
            int itemX = x + drawX;
            int itemY = y + drawY;
            readItemBody(curOpcode);
            GLLib.graphics = g;
            if (useTileset) {
                // A flag of -N sends items 0 to N - 1 into tilesetBuffer; reaching item N flips
                // the flag positive, so buffering happens only on the pass after the layer was
                // armed. In loadLayers N is the index of the layer's opcode 11 split record.
                if (layerAnimFlag[layer] < 0) {
                    if (index < -layerAnimFlag[layer]) {
                        GLLib.graphics = tilesetBuffer;
                    } else {
                        toggleLayerSign(layer, false);
                    }
                }
                // With a positive flag N, items 0 to N are skipped because their pixels are
                // already in the tileset image, and in a clipped pass every item after the
                // buffered ones is skipped too; opcode 7 passes this check so nested layers can
                // decide for themselves. Example: N = 3 armed as -3 buffers items 0 to 2, item 3
                // flips the flag and is skipped, and items from 4 on reach g when not clipped.
                if (layerAnimFlag[layer] > 0 && (index <= layerAnimFlag[layer] || clipped) && curOpcode != 7) {
                    GLLib.graphics = null;
                }
            }
            if (GLLib.graphics != null) {
                switch (curOpcode) {
                    case 0:
                        // The palette is set only for a non-negative colorIndex. An item with an
                        // entry index draws through the slot handed out in the first pass;
                        // otherwise frameIndex is painted directly.
                        if (visible) {
                            if (colorIndex >= 0) {
                                spriteSheets[sheetIndex].setPalette(colorIndex);
                            }
                            spriteSheets[sheetIndex].setMapping(-1);
                            if (entryIndex >= 0) {
                                SoundChannels slotAnim = slots[findSlot(layer, curItem)];
                                slotAnim.posX = itemX;
                                slotAnim.posY = itemY;
                                slotAnim.render();
                                break;
                            }
                            spriteSheets[sheetIndex].paintFrame(GLLib.graphics, frameIndex, itemX, itemY, 0, 0, 0);
                        }
                        break;
                    case 3:
                        if (visible) {
                            String text = getCachedText(layer, curItem);
                            fontSheets[sheetIndex].setPalette(selected ? altColorIndex : colorIndex);
                            fontSheets[sheetIndex].drawString(GLLib.graphics, text, itemX, itemY, textFlags | drawFlags);
                        }
                        break;
                    case 4:
                        if (visible) {
                            String text = getCachedText(layer, curItem);
                            if (text != null) {
                                if (fontSize >= 0) {
                                    fontSheets[sheetIndex].spacing = fontSize;
                                } else {
                                    fontSheets[sheetIndex].reset();
                                }
                                fontSheets[sheetIndex].setPalette(selected ? altColorIndex : colorIndex);
                                short[] lines = fontSheets[sheetIndex].wrapText(text, itemW, loopFlag);
                                // The text x moves to the box's right edge when drawFlags has 8
                                // and to its middle when it has 1; the y below does the same with
                                // textFlags 0x20 (bottom) and 2 (middle).
                                if ((drawFlags & 8) != 0) {
                                    itemX = itemW + itemX;
                                } else if ((drawFlags & 1) != 0) {
                                    itemX = (itemW >> 1) + itemX;
                                }
                                int textY = (textFlags & 0x20) != 0 ? itemH + itemY : (textFlags & 2) != 0 ? (itemH >> 1) + itemY : itemY;
                                if (lineMode != -1) {
                                    short lineCount = lines[0];
                                    if (lineCount > 1 && fontSheets[sheetIndex].getLineHeight() * lineCount + (lineCount - 1) * fontSheets[sheetIndex].getLineSpacing() > itemH) {
                                        lineSpan = itemH / (fontSheets[sheetIndex].getLineHeight() + fontSheets[sheetIndex].getLineSpacing());
                                        lineStart = lineMode == 0 ? 0 : lineCount - lineSpan;
                                    }
                                }
                                fontSheets[sheetIndex].drawWrapped(GLLib.graphics, text, lines, itemX - 2, textY, lineStart, lineSpan, textFlags | drawFlags, lineGap);
                            }
                        }
                        // Spacing is reset after every text box, visible or not, so one box's
                        // fontSize does not carry over to other text.
                        fontSheets[sheetIndex].reset();
                        break;
                    case 5:
                        if (visible) {
                            // An alpha byte of 0xFF makes color >> 24 equal -1, so fully opaque
                            // colors take the plain fill and any other alpha takes the alpha fill;
                            // 0xFF336699 >> 24 is -1, while 0x80336699 >> 24 is -128.
                            if (color >> 24 == -1) {
                                GLLib.graphics.setColor(color);
                                if (roundedFlag) {
                                    GLLib.fillRoundRect(GLLib.graphics, itemX, itemY, itemW - 1, itemH - 1, 10, 10);
                                    break;
                                }
                                GLLib.fillRect(GLLib.graphics, itemX, itemY, itemW, itemH);
                                break;
                            }
                            GLLib.setAlphaColor(color);
                            GLLib.fillAlphaRect(GLLib.graphics, itemX, itemY, itemW, itemH);
                        }
                        break;
                    case 6:
                        if (visible) {
                            GLLib.fillGradientRect(itemX, itemY, itemW, itemH, color, gradientColor, fillAlpha);
                        }
                        break;
                    case 7:
                        // Вложенный слой
                        if (visible && linkedLayer != -1) {
                            // The nested call reselects layers and moves the cursor, so the outer
                            // layer and position are saved here and restored through
                            // selectLayerData and curPos afterwards. In a clipped pass only an
                            // animated child is drawn, armed first so its background goes to the
                            // buffer.
                            int savedPos = curPos;
                            int savedLayer = curLayer;
                            BoardScreen.updateSeat(curLayer, index);
                            if (isLayerAnimated(linkedLayer) && clipped) {
                                toggleLayerSign(linkedLayer, true);
                            }
                            boolean savedUseTileset = useTileset;
                            // useTileset follows whether the child is animated, so a static child
                            // skips the buffering rules even inside an animated parent.
                            useTileset = isLayerAnimated(linkedLayer);
                            if (clipped) {
                                if (useTileset) {
                                    drawLayerItems(GLLib.graphics, linkedLayer, itemX, itemY, false, true);
                                }
                            } else {
                                drawLayerItems(GLLib.graphics, linkedLayer, itemX, itemY, false, false);
                            }
                            useTileset = savedUseTileset;
                            selectLayerData(savedLayer);
                            curPos = savedPos;
                        }
                        break;
                    case 8:
                        if (visible) {
                            // Triangle corners are offsets from the layer origin plus x, y, not
                            // from the record's header position; the color was read as four 2-byte
                            // channels.
                            int baseX = originX + x;
                            int baseY = originY + y;
                            GLLib.graphics.setColor(color);
                            GLLib.fillTriangle(GLLib.graphics, boxX0 + baseX, boxY0 + baseY, boxX1 + baseX, boxY1 + baseY, boxX2 + baseX, boxY2 + baseY);
                        }
                        break;
                    case 9:
                        if (visible) {
                            int baseX = originX + x;
                            int baseY = originY + y;
                            int x1 = boxX0 + baseX;
                            int y1 = boxY0 + baseY;
                            int x2 = boxX1 + baseX;
                            int y2 = boxY1 + baseY;
                            boolean fill = color >> 24 != -1;
                            if (fill) {
                                GLLib.drawAlphaLine(GLLib.graphics, x1, y1, x2, y2, color);
                            } else {
                                GLLib.graphics.setColor(color);
                                GLLib.drawLine(GLLib.graphics, x1, y1, x2, y2);
                            }
                            if (itemW > 1) {
                                // alignMode 0 places the extra lines above and below the base
                                // line, any other value to its left and right.
                                int stepX = alignMode == 0 ? 0 : 1;
                                int stepY = 1 - stepX;
                                int line = 0;
                                int direction = 1;
                                // Линии толщины рисуются попеременно по обе стороны от основной
                                while (line < itemW - 1) {
                                    int dx = direction * stepX;
                                    int dy = direction * stepY;
                                    if (fill) {
                                        GLLib.drawAlphaLine(GLLib.graphics, x1 + dx, y1 + dy, dx + x2, dy + y2, color);
                                    } else {
                                        GLLib.drawLine(GLLib.graphics, x1 + dx, y1 + dy, x2 + dx, y2 + dy);
                                    }
                                    // The offsets run +1, -1, +2, -2, +3 and so on; for itemW 4
                                    // the base line gets neighbours at +1, -1 and +2, four lines
                                    // in all.
                                    int next = line % 2 != 0 ? direction > 0 ? direction + 1 : direction - 1 : direction;
                                    line++;
                                    direction = -next;
                                }
                            }
                        }
                        break;
                    case 10:
                        // Sets a clip for the items after this one. With wrapX the clip uses the
                        // item's screen position; without it, it uses drawX - originX and drawY -
                        // originY, the offset stored in the record, with neither the layer origin
                        // nor x, y added. wrapY picks clipRect instead of setClip.
                        if (wrapX) {
                            if (wrapY) {
                                GLLib.clipRect(GLLib.graphics, itemX, itemY, itemW, itemH, true);
                                break;
                            }
                            GLLib.setClip(GLLib.graphics, itemX, itemY, itemW, itemH, true);
                            break;
                        }
                        if (wrapY) {
                            GLLib.clipRect(GLLib.graphics, drawX - originX, drawY - originY, itemW, itemH, true);
                            break;
                        }
                        GLLib.setClip(GLLib.graphics, drawX - originX, drawY - originY, itemW, itemH, true);
                        break;
                    case 12:
                    case 17:
                        if (visible) {
                            if (colorIndex >= 0) {
                                spriteSheets[sheetIndex].setPalette(selected ? altColorIndex : colorIndex);
                            }
                            spriteSheets[sheetIndex].setMapping(-1);
                            if (entryIndex >= 0) {
                                SoundChannels slotAnim = slots[findSlot(layer, curItem)];
                                slotAnim.posX = itemX;
                                slotAnim.posY = itemY;
                                slotAnim.render();
                            } else {
                                spriteSheets[sheetIndex].paintFrame(GLLib.graphics, pressed ? frameIndex + 1 : focused ? frameIndex + 2 : frameIndex, itemX, itemY, 0, 0, 0);
                            }
                            int frameX;
                            int frameH;
                            int frameW;
                            int frameY;
                            // The frame box comes from getFrameRect, which fills x0, y0, x1, y1,
                            // when the frame has modules, and from the per-frame getters
                            // otherwise; its centre plus the button's offset is where the linked
                            // item goes.
                            if (spriteSheets[sheetIndex].getFrameModuleCount(frameIndex) > 0) {
                                spriteSheets[sheetIndex].getFrameRect(boundsBuf, frameIndex, 0, 0, 0, false);
                                frameX = boundsBuf[0];
                                frameY = boundsBuf[1];
                                frameW = boundsBuf[2] - frameX;
                                frameH = boundsBuf[3] - frameY;
                            } else {
                                frameX = spriteSheets[sheetIndex].getFrameX(frameIndex);
                                frameY = spriteSheets[sheetIndex].getFrameY(frameIndex);
                                frameW = spriteSheets[sheetIndex].getFrameWidth(frameIndex);
                                frameH = spriteSheets[sheetIndex].getFrameHeight(frameIndex);
                            }
                            // Example: a frame at 0, 0 sized 40 by 20 on a button at drawX 100,
                            // drawY 50 with offset 5, 0 puts the linked item at 125, 60.
                            int centerY = (frameH >> 1) + frameY;
                            int centerX = (frameW >> 1) + frameX + drawX;
                            int absY = centerY + drawY;
                            int linkX = centerX + offsetX;
                            int linkY = absY + offsetY;
                            // Связанный предмет ставится в центр кадра
                            if (selectLinkedItem(layer, index)) {
                                drawX = linkX;
                                drawY = linkY;
                                // selectLinkedItem left the linked item loaded, so curOpcode, the
                                // flags and the size here belong to the linked item, and a text
                                // box is shifted by its own anchor.
                                if (curOpcode == 4) {
                                    if ((drawFlags & 8) != 0) {
                                        drawX -= itemW;
                                    } else if ((drawFlags & 1) != 0) {
                                        drawX -= itemW >> 1;
                                    }
                                    if ((textFlags & 0x20) != 0) {
                                        drawY -= itemH;
                                    } else if ((textFlags & 2) != 0) {
                                        drawY -= itemH >> 1;
                                    }
                                }
                                // This writes the linked item that selectLinkedItem loaded, not the
                                // button.
                                writeItem(layer, curItem);
                            }
                        }
                        break;
                    case 13:
                        if (visible) {
                            GLLib.graphics.setColor(color);
                            // Opcode 13 stores only three color bytes, so color has no alpha here.
                            GLLib.drawRoundRect(GLLib.graphics, itemX, itemY, itemW, itemH, radiusX, radiusY);
                        }
                        break;
                    case 15: {
                        // Список: шаблонный слой рисуется для каждого элемента
                        int savedLayer = curLayer;
                        int savedPos = curPos;
                        boolean savedUseTileset = useTileset;
                        useTileset = false;
                        if (viewLayer != -1) {
                            BoardScreen.pushClip();
                            // The list area comes from viewLayer and viewItem set by setupView,
                            // not from this record's own width and height.
                            selectItem(viewLayer, viewItem);
                            GLLib.setClip(GLLib.graphics, drawX, drawY, itemW, itemH, true);
                            int cellX = drawX;
                            int cellY = drawY;
                            int viewX = drawX;
                            int viewY = drawY;
                            int viewW = itemW;
                            int viewH = itemH;
                            // The scroll offset shifts only the axis the list scrolls along.
                            if (vertical) {
                                cellY += viewScroll;
                            } else {
                                cellX += viewScroll;
                            }
                            selectItem(templateLayer, templateItem);
                            int templateW = itemW;
                            int templateH = itemH;
                            int column = 0;
                            boolean repeat;
                            do {
                                int entry = 0;
                                // A view without arrays (viewArrayCount 0, as a screen leaves an empty
                                // list) shows no entries.
                                while (viewArrayCount > 0 && entry < viewItemCount) {
                                    // inView is false when the cell lies wholly outside the view
                                    // on the scroll axis; such a cell skips the value writes and
                                    // the draw but still advances the layout.
                                    boolean inView = !(vertical && (cellY > viewY + viewH || cellY + templateH < viewY)
                                            || !vertical && (cellX > viewX + viewW || cellX + templateW < viewX));
                                    for (int arrayIndex = 0; arrayIndex < viewArrayCount && inView; arrayIndex++) {
                                        int[] key = (int[]) viewArrays[arrayIndex][0];
                                        int target = key[0];
                                        int type = key[1];
                                        String text = null;
                                        Object values = viewArrays[arrayIndex][1];
                                        int value;
                                        if (type == 6) {
                                            text = ((String[]) values)[entry];
                                            value = 0;
                                        } else {
                                            value = ((int[]) values)[entry];
                                        }
                                        // Each array writes this entry's value into its template
                                        // item and the template layer is then drawn with those
                                        // values, so the last values stay in the template records
                                        // after drawing.
                                        selectItem(templateLayer, target);
                                        switch (type) {
                                            case 0:
                                                frameIndex = value;
                                                break;
                                            case 1:
                                                entryIndex = value;
                                                break;
                                            case 2:
                                                setTextId(templateLayer, target, value);
                                                break;
                                            case 3:
                                                itemW = value;
                                                break;
                                            case 4:
                                                itemH = value;
                                                break;
                                            case 5:
                                                setItemVisible(templateLayer, target, value != 0);
                                                break;
                                            case 6:
                                                setText(templateLayer, target, text);
                                                break;
                                            case 7:
                                                setItemCheck(templateLayer, target, value != 0);
                                                break;
                                            case 8: {
                                                int targetLayer = templateLayer;
                                                selectItem(targetLayer, target);
                                                colorIndex = value;
                                                writeItem(targetLayer, target);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        writeItem(templateLayer, target);
                                        if (cursorItem != -1) {
                                            // The cursor item is shown only for the entries equal
                                            // to focusIndex or nextFocusIndex and hidden for all
                                            // others.
                                            setItemVisible(templateLayer, cursorItem, focusIndex == entry || nextFocusIndex == entry);
                                        }
                                    }
                                    int entryX;
                                    int entryY;
                                    int nextCellX;
                                    // A vertical list fills a row left to right and wraps when the
                                    // next cell's right edge, (column + 1) * templateW, would pass
                                    // the view width. Example: view 100 wide, template 40: entry 0
                                    // at x 0, entry 1 at x 40, then the next edge would be 120 >
                                    // 100, so entry 2 starts the next row, templateH lower.
                                    if (vertical) {
                                        entryX = column * templateW + cellX;
                                        column++;
                                        if ((column + 1) * templateW > viewW) {
                                            column = 0;
                                            entryY = cellY;
                                            nextCellX = cellX;
                                            cellY += templateH;
                                        } else {
                                            nextCellX = cellX;
                                            entryY = cellY;
                                        }
                                    } else {
                                        // A horizontal list fills a column top to bottom the same
                                        // way and moves one template width right when the next
                                        // cell would pass the view height.
                                        entryY = column * templateH + cellY;
                                        column++;
                                        if ((column + 1) * templateH > viewH) {
                                            nextCellX = cellX + templateW;
                                            column = 0;
                                            entryX = cellX;
                                        } else {
                                            nextCellX = cellX;
                                            entryX = cellX;
                                        }
                                    }
                                    if (inView) {
                                        // draw is used rather than drawLayerItems, so in a frame
                                        // with dirty rectangles a template layer that is not
                                        // animated draws nothing.
                                        draw(GLLib.graphics, templateLayer, entryX, entryY);
                                    }
                                    entry++;
                                    cellX = nextCellX;
                                }
                                selectItem(viewLayer, viewItem);
                                // With wrapsScroll set, the entries are laid out again after the
                                // last one until the cells reach the view's far edge, so the
                                // content repeats.
                                repeat = wrapsScroll && (vertical ? cellY < itemH + drawY : cellX < itemW + drawX);
                            } while (repeat);
                            BoardScreen.popClip();
                        }
                        useTileset = savedUseTileset;
                        selectLayerData(savedLayer);
                        curPos = savedPos;
                        break;
                    }
                    case 16:
                        if (visible) {
                            int baseX = originX + x;
                            int baseY = originY + y;
                            int x1 = boxX0 + baseX;
                            int y1 = boxY0 + baseY;
                            int x2 = baseX + boxX1;
                            int y2 = baseY + boxY1;
                            int stepX = alignMode == 0 ? 0 : 1;
                            int stepY = 1 - stepX;
                            int dx = -stepX * (itemW >> 1);
                            int dy = -stepY * (itemW >> 1);
                            int edge = itemW - gradientSteps >> 1;
                            int edgeColor = gradientMid;
                            int colorStep = (gradientColor - gradientMid) / edge;
                            for (int line = 0; line < itemW; line++) {
                                boolean middle = line >= edge && line < itemW - edge;
                                int lineColor = middle ? color : edgeColor;
                                if (lineColor >> 24 != -1) {
                                    GLLib.graphics.setColor(lineColor);
                                    GLLib.drawLine(GLLib.graphics, x1 + dx, y1 + dy, x2 + dx, y2 + dy);
                                } else {
                                    GLLib.graphics.setColor(lineColor);
                                    GLLib.drawLine(GLLib.graphics, x1 + dx, y1 + dy, x2 + dx, y2 + dy);
                                }
                                if (!middle) {
                                    // The first ramp runs from gradientMid toward gradientColor;
                                    // after its last line the color jumps to one step below
                                    // gradientColor and the step reverses, so the far ramp runs
                                    // back toward gradientMid.
                                    if (line == edge - 1) {
                                        edgeColor = gradientColor;
                                        colorStep = -colorStep;
                                    }
                                    edgeColor += colorStep;
                                }
                                dx += stepX;
                                dy += stepY;
                            }
                        }
                        break;
                    case 18:
                        // Бегущая строка
                        if (visible) {
                            BoardScreen.pushClip();
                            GLLib.setClip(GLLib.graphics, drawX, drawY, itemW, itemH, true);
                            // Sprite.textWidth is the width measureText just computed, so it is
                            // read right after that call.
                            String text = GLLib.getString(textId);
                            fontSheets[sheetIndex].measureText(text, null);
                            fontSheets[sheetIndex].setPalette(colorIndex);
                            int textWidth = Sprite.textWidth;
                            // Text wider than the box scrolls left from the right edge: scrollPos
                            // drops by twice sbScrollStep while above -itemW / 2, then by
                            // sbScrollStep, and goes back to 0 once below -(textWidth + itemW). It
                            // is written to the record so the next read keeps it. Example: itemW
                            // 100, step 2, width 300: steps of 4 down to -52, then steps of 2,
                            // reset after passing -400.
                            if (textWidth > itemW) {
                                fontSheets[sheetIndex].drawString(g, text, scrollPos + drawX + itemW, (itemH >> 1) + drawY, 6);
                                if ((scrollPos -= scrollPos > -(itemW >> 1) ? sbScrollStep << 1 : sbScrollStep) < -(textWidth + itemW)) {
                                    scrollPos = 0;
                                }
                                writeItem(layer, curItem);
                            } else {
                                // Text that fits is centred in the box and does not move.
                                fontSheets[sheetIndex].drawString(g, text, drawX + (itemW >> 1), drawY + (itemH >> 1), 3);
                            }
                            BoardScreen.popClip();
                        }
                        break;
                    default:
                        break;
                }
            }
            index++;
        }
        GLLib.graphics = previous;
        BoardScreen.popClip();
    }

    /**
     * tilesetBuffer comes from the image's getGraphics, and drawing with drawTileset copies that
     * same image to the screen first.
     */
    public static void setTileset(Image tileset) {
        GameBase.tileset = tileset;
        useTileset = tileset != null;
        tilesetBuffer = useTileset ? tileset.getGraphics() : null;
    }

    /**
     * Loads a fixed 93 layers from the pack named url. For each layer it reads item bytes from
     * pack entry layer and animation bytes from entry 93 + layer, parses animation headers and
     * track offsets, looks for an opcode 11 split and indexes every item. Calling it again
     * replaces all per-layer arrays and texts but keeps the slot pools and their keys.
     */
    public static void loadLayers(String url, int length, Sprite[] sprites, Sprite[] fonts) {
        resourceName = url;
        layerCount = 93;
        spriteSheets = sprites;
        fontSheets = fonts;
        int count = layerCount;
        layerCode = new byte[count][];
        layerOrigins = new short[count << 1];
        layerAnimFlag = new byte[count];
        layerItemCount = new int[count];
        layerOffsets = new short[layerCount][];
        layerSlotIds = new byte[layerCount][];
        texts = new String[layerCount][];
        if (slots == null) {
            slots = new SoundChannels[MAX_SPRITES];
            for (int i = 0; i < MAX_SPRITES; i++) {
                slots[i] = new SoundChannels();
            }
        }
        if (slotKeys == null) {
            slotKeys = new int[MAX_SPRITES];
            for (int i = 0; i < MAX_SPRITES; i++) {
                slotKeys[i] = -1;
            }
        }
        // 200 shorts give room for 50 rectangles; -1 in slot 2 marks the list empty.
        clipRects = new short[200];
        clipRects[2] = -1;
        layerAnimCount = new byte[count];
        layerTimes = new short[count][];
        trackCounts = new byte[count][];
        animFlags = new int[count][];
        animData = new byte[count][];
        itemData = new byte[count][];
        animStackTop = new int[count];
        animOffsets = new short[count][];
        animActive = new boolean[count][];
        animCounter = new int[count][];
        animType = new byte[count][];
        animOptions = new byte[count][];
        animPrevPos = new int[count][];
        animPos = new int[count][];
        animEnd = new int[count][];
        animFromX = new int[count][];
        animFromY = new int[count][];
        animTarget = new int[count][];
        animFromW = new int[count][];
        animFromH = new int[count][];
        animStacks = new short[count][];
        animTrackCount = new short[count];
        activeAnim = new short[count];
        for (int i = 0; i < activeAnim.length; i++) {
            activeAnim[i] = -1;
        }
        animTrackStart = new short[count];
        // itemOffsets and layerOffsets are the same outer array, so rows stored into layerOffsets
        // below are seen through itemOffsets too.
        itemOffsets = layerOffsets;
        GLLib.openPack(resourceName);
        for (int layer = 0; layer < layerCount; layer++) {
            if (layerCode[layer] == null) {
                layerCode[layer] = GLLib.readPackData(layer);
                // Данные анимаций слоя лежат после данных всех слоёв
                byte[] data = GLLib.readPackData(layerCount + layer);
                layerTrackCount = 0;
                // The animation header is a count byte, then, per animation, a 2-byte time and a
                // track count byte. layerTrackCount ends as the layer's total track count; the
                // tracks of animation n follow those of all earlier animations.
                byte animCount = data[0];
                layerAnimCount[layer] = animCount;
                if (animCount != 0) {
                    layerTimes[layer] = new short[animCount];
                    trackCounts[layer] = new byte[animCount];
                    animFlags[layer] = new int[animCount];
                    int pos = 1;
                    int anim = 0;
                    while (anim < animCount) {
                        // Positions here are cast to short, so offsets inside a layer's animation
                        // data must stay under 32768.
                        layerTimes[layer][anim] = readShortAt(data, pos);
                        pos += 2;
                        short trackCountPos = (short) pos;
                        trackCounts[layer][anim] = data[trackCountPos];
                        layerTrackCount += trackCounts[layer][anim];
                        animFlags[layer][anim] = 0;
                        anim++;
                        pos = (short) (trackCountPos + 1);
                    }
                    // One extra entry holds the end of the last track, so track t always ends
                    // where animOffsets[t + 1] points.
                    animOffsets[layer] = new short[layerTrackCount + 1];
                    animActive[layer] = new boolean[layerTrackCount];
                    animCounter[layer] = new int[layerTrackCount];
                    animType[layer] = new byte[layerTrackCount];
                    animOptions[layer] = new byte[layerTrackCount];
                    animPrevPos[layer] = new int[layerTrackCount];
                    animPos[layer] = new int[layerTrackCount];
                    animEnd[layer] = new int[layerTrackCount];
                    animFromX[layer] = new int[layerTrackCount];
                    animFromY[layer] = new int[layerTrackCount];
                    animTarget[layer] = new int[layerTrackCount];
                    animFromW[layer] = new int[layerTrackCount];
                    animFromH[layer] = new int[layerTrackCount];
                    // -1 - не задано
                    for (int i = 0; i < layerTrackCount; i++) {
                        animTarget[layer][i] = -1;
                    }
                    animData[layer] = data;
                    int track = 0;
                    for (int sequence = 0; sequence < animCount; sequence++) {
                        for (int repeat = 0; repeat < trackCounts[layer][sequence]; repeat++) {
                            animOffsets[layer][track] = (short) pos;
                            // Each track starts with a type byte. A type 2 track has an options
                            // byte next and its key count 4 bytes into the track; other types have
                            // the key count right after the type byte. Each key is a 2-byte time,
                            // a command count byte and that many commands, each an opcode byte
                            // plus its arguments.
                            short typeEnd = (short) (pos + 1);
                            byte type = data[pos];
                            animType[layer][track] = type;
                            int keyPos;
                            if (type == 2) {
                                animOptions[layer][track] = data[typeEnd];
                                keyPos = (short) (typeEnd + 3);
                            } else {
                                keyPos = typeEnd;
                            }
                            short keyCount = readShortAt(data, keyPos);
                            keyPos += 2;
                            pos = (short) keyPos;
                            int key = 0;
                            // Пропускаем ключевые кадры, чтобы найти начало следующей дорожки
                            while (key < keyCount) {
                                pos += 2;
                                short countPos = (short) pos;
                                byte commandCount = data[countPos];
                                short next = (short) (countPos + 1);
                                for (int command = 0; command < commandCount; command++) {
                                    short argPos = (short) (next + 1);
                                    // These argument lengths must match how updateAnimation steps
                                    // over each command: 21 takes 4 bytes, 101, 102, 103 and 105
                                    // take 2, 22, 100, 104, 106 and 107 take 1, and unknown
                                    // opcodes none.
                                    switch (data[next]) {
                                        case 21:
                                            next = (short) (argPos + 4);
                                            break;
                                        case 22:
                                            next = (short) (argPos + 1);
                                            break;
                                        case 100:
                                            next = (short) (argPos + 1);
                                            break;
                                        case 101:
                                            next = (short) (argPos + 2);
                                            break;
                                        case 102:
                                            next = (short) (argPos + 2);
                                            break;
                                        case 103:
                                            next = (short) (argPos + 2);
                                            break;
                                        case 104:
                                            next = (short) (argPos + 1);
                                            break;
                                        case 105:
                                            next = (short) (argPos + 2);
                                            break;
                                        case 106:
                                            next = (short) (argPos + 1);
                                            break;
                                        case 107:
                                            next = (short) (argPos + 1);
                                            break;
                                        default:
                                            next = argPos;
                                            break;
                                    }
                                }
                                key++;
                                pos = next;
                            }
                            track++;
                        }
                    }
                    animOffsets[layer][layerTrackCount] = (short) pos;
                    // The animation code edits items through itemData, which here becomes the very
                    // array that drawing reads.
                    itemData[layer] = layerCode[layer];
                    animStacks[layer] = new short[100];
                    animStackTop[layer] = 0;
                }
                // Looks for an opcode 11 record whose flag is set; its index N becomes
                // layerAnimFlag and is then negated, so the first draw after loading buffers items
                // 0 to N - 1. A split at index 0 leaves the flag at 0 and the layer counts as not
                // animated, and indexes above 127 do not fit the byte.
                if (layerAnimFlag[layer] == 0) {
                    int size = selectLayerData(layer);
                    int index = 0;
                    while (curPos < size) {
                        readItemHeader(index);
                        if (curOpcode == 11) {
                            readItemBody(11);
                            if (splitsLayer) {
                                layerAnimFlag[curLayer] = (byte) index;
                                toggleLayerSign(curLayer, true);
                                break;
                            }
                        } else {
                            skipBytes(opcodeSize[curOpcode]);
                        }
                        index++;
                    }
                }
                // Считаем предметы слоя и запоминаем их смещения
                int size = selectLayerData(layer);
                int index = 0;
                while (curPos < size) {
                    // tempBuffer holds each record's start offset while counting, before the
                    // per-layer arrays can be sized.
                    Sprite.tempBuffer[index] = curPos;
                    readItemHeader(index);
                    readItemBody(curOpcode);
                    layerItemCount[layer]++;
                    index++;
                }
                texts[layer] = new String[layerItemCount[layer]];
                layerOffsets[layer] = new short[layerItemCount[layer]];
                layerSlotIds[layer] = new byte[layerItemCount[layer]];
                // curSlotId, the header's slot id, is kept per item so that findItemIndex can map ids
                // to indexes.
                for (int item = 0; item < layerItemCount[layer]; item++) {
                    layerOffsets[layer][item] = (short) Sprite.tempBuffer[item];
                    // selectItem needs this item's offset, stored on the line above.
                    selectItem(layer, item);
                    layerSlotIds[layer][item] = (byte) curSlotId;
                }
            }
        }
        GLLib.closePack();
    }

    /**
     * Each running track counts ticks from -1; when the count equals the time of the track's next
     * key, that key's commands act on the track's target item and the track moves on to the
     * following key or ends. Between keys, a type 2 track with option bit 1 moves or resizes its
     * target by linear interpolation. Returns true on the tick all tracks have ended, false while
     * any still runs, and true when no valid animation is active.
     */
    static boolean updateAnimation(int layer) {
        short anim = activeAnim[layer];
        if (anim >= 0 && isAnimValid(layer, anim)) {
            int finished = 1;
            for (int t = 0; t < animTrackCount[layer]; t++) {
                int track = animTrackStart[layer] + t;
                int done;
                if (track < animPos[layer].length && animPos[layer][track] != -1) {
                    animCounter[layer][track]++;
                    short keyTime = readShortAt(animData[layer], animPos[layer][track]);
                    if (animCounter[layer][track] == keyTime) {
                        // Ключевой кадр достигнут: применяем его команды
                        int pos = animPos[layer][track] + 2;
                        int commandCount = animData[layer][pos++] & 0xff;
                        for (int command = 0; command < commandCount; command++) {
                            int argPos = pos + 1;
                            switch (animData[layer][pos] & 0xff) {
                                case 21: {
                                    short moveX = readShortAt(animData[layer], argPos);
                                    argPos += 2;
                                    short moveY = readShortAt(animData[layer], argPos);
                                    pos = argPos + 2;
                                    // Track targets are slot ids turned into item indexes here; an
                                    // id with no item gives -1, so every target id must exist in
                                    // the layer. The move stores x, y as given, relative to the
                                    // layer origin, and moving an opcode 14 item also sets the
                                    // layer origin to the same values.
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    writeItemXY(layer, item, moveX, moveY);
                                    selectItem(layer, item);
                                    if (curOpcode == 14) {
                                        setLayerOrigin(layer, moveX, moveY);
                                    }
                                    break;
                                }
                                case 22: {
                                    pos = argPos + 1;
                                    int sequence = animData[layer][argPos] & 0xff;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    readSequenceState(layer, item);
                                    // A new entry is applied only to an item that already has one,
                                    // that is when stateEntry is not -1.
                                    if (stateEntry != -1) {
                                        stateEntry = sequence;
                                        writeSequenceState(layer, item);
                                    }
                                    break;
                                }
                                case 100: {
                                    pos = argPos + 1;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    readSequenceState(layer, item);
                                    // Reads the state and writes it back unchanged, which sets the
                                    // item's slot sequence again to its stored entry.
                                    writeSequenceState(layer, item);
                                    break;
                                }
                                case 101: {
                                    animWidth = readShortAt(animData[layer], argPos);
                                    pos = argPos + 2;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    selectItem(layer, item);
                                    itemW = animWidth;
                                    writeItem(layer, item);
                                    break;
                                }
                                case 102: {
                                    animHeight = readShortAt(animData[layer], argPos);
                                    pos = argPos + 2;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    selectItem(layer, item);
                                    itemH = animHeight;
                                    writeItem(layer, item);
                                    break;
                                }
                                // Commands 103 and 104 are stepped over with their arguments and
                                // change nothing here.
                                case 103:
                                    pos = argPos + 1 + 1;
                                    break;
                                case 104:
                                    pos = argPos + 1;
                                    break;
                                case 105: {
                                    short textRes = readShortAt(animData[layer], argPos);
                                    setTextId(layer, findItemIndex(layer, animTarget[layer][track]), textRes);
                                    pos = argPos + 2;
                                    break;
                                }
                                case 106: {
                                    pos = argPos + 1;
                                    byte flag = animData[layer][argPos];
                                    setItemVisible(layer, findItemIndex(layer, animTarget[layer][track]), flag != 0);
                                    break;
                                }
                                case 107:
                                    pos = argPos + 1;
                                    if (animData[layer][argPos] != 0) {
                                        // A nonzero argument queues a full-screen dirty rectangle
                                        // through clearScreen.
                                        clearScreen();
                                    }
                                    break;
                                default:
                                    pos = argPos;
                                    break;
                            }
                        }
                        // Start values are cleared at each key; for type 2 tracks the loop below
                        // fills in those that the next key's commands use.
                        animFromX[layer][track] = 0;
                        animFromY[layer][track] = 0;
                        animFromW[layer][track] = 0;
                        animFromH[layer][track] = 0;
                        animPrevPos[layer][track] = animPos[layer][track];
                        // animEnd is the next track's start offset; reaching it ends this track,
                        // marked by -1.
                        if (pos >= animEnd[layer][track]) {
                            animPos[layer][track] = -1;
                        } else {
                            animPos[layer][track] = pos;
                            switch (animType[layer][track]) {
                                case 2: {
                                    // Запоминаем начальные значения для интерполяции
                                    byte nextCount = animData[layer][pos + 2];
                                    // next walks the next key's commands to take the target's
                                    // current x, y, width or height as the starting point of the
                                    // interpolation; other commands are only stepped over.
                                    int next = pos + 2;
                                    for (int command = 0; command < nextCount; command++) {
                                        next++;
                                        switch (animData[layer][next] & 0xff) {
                                            case 21: {
                                                int item = findItemIndex(layer, animTarget[layer][track]);
                                                int offset = itemOffsets[layer][item] + 3;
                                                tempX = readShortAt(itemData[layer], offset);
                                                tempY = readShortAt(itemData[layer], offset + 2);
                                                animFromX[layer][track] = tempX;
                                                animFromY[layer][track] = tempY;
                                                next += 2;
                                                next += 2;
                                                break;
                                            }
                                            case 22: {
                                                int sequence = animData[layer][next] & 0xff;
                                                readSequenceState(layer, findItemIndex(layer, animTarget[layer][track]));
                                                stateEntry = sequence;
                                                next++;
                                                break;
                                            }
                                            case 100: {
                                                next++;
                                                int item = findItemIndex(layer, animTarget[layer][track]);
                                                readSequenceState(layer, item);
                                                writeSequenceState(layer, item);
                                                break;
                                            }
                                            case 101:
                                                selectItem(layer, findItemIndex(layer, animTarget[layer][track]));
                                                animFromW[layer][track] = itemW;
                                                next += 2;
                                                break;
                                            case 102:
                                                selectItem(layer, findItemIndex(layer, animTarget[layer][track]));
                                                animFromH[layer][track] = itemH;
                                                next += 2;
                                                break;
                                            case 103:
                                                next += 2;
                                                break;
                                            case 104:
                                                next++;
                                                break;
                                            case 105:
                                                next += 2;
                                                break;
                                            case 106:
                                                next++;
                                                break;
                                            case 107:
                                                next++;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if ((animOptions[layer][track] & 1) != 0 && animType[layer][track] == 2) {
                        // Линейная интерполяция между ключевыми кадрами
                        int counter = animCounter[layer][track];
                        short prevTime = readShortAt(animData[layer], animPrevPos[layer][track]);
                        short nextTime = readShortAt(animData[layer], animPos[layer][track]);
                        int pos = animPos[layer][track] + 2;
                        int commandCount = animData[layer][pos++] & 0xff;
                        for (int command = 0; command < commandCount; command++) {
                            int argPos = pos + 1;
                            switch (animData[layer][pos] & 0xff) {
                                case 21: {
                                    short targetX = readShortAt(animData[layer], animPos[layer][track] + 4);
                                    short targetY = readShortAt(animData[layer], animPos[layer][track] + 6);
                                    int startX = animFromX[layer][track];
                                    int newX = (targetX - animFromX[layer][track]) * (counter - prevTime) / (nextTime - prevTime) + startX;
                                    int startY = animFromY[layer][track];
                                    int newY = (targetY - animFromY[layer][track]) * (counter - prevTime) / (nextTime - prevTime) + startY;
                                    argPos += 4;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    writeItemXY(layer, item, newX, newY);
                                    selectItem(layer, item);
                                    if (curOpcode == 14) {
                                        setLayerOrigin(layer, newX, newY);
                                    }
                                    break;
                                }
                                case 101: {
                                    short targetW = readShortAt(animData[layer], animPos[layer][track] + 9);
                                    int startW = animFromW[layer][track];
                                    int newW = animWidth = (targetW - animFromW[layer][track]) * (counter - prevTime) / (nextTime - prevTime) + startW;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    selectItem(layer, item);
                                    itemW = newW;
                                    writeItem(layer, item);
                                    break;
                                }
                                case 102: {
                                    short targetH = readShortAt(animData[layer], animPos[layer][track] + 9);
                                    int startH = animFromH[layer][track];
                                    int newH = animHeight = (targetH - animFromH[layer][track]) * (counter - prevTime) / (nextTime - prevTime) + startH;
                                    int item = findItemIndex(layer, animTarget[layer][track]);
                                    selectItem(layer, item);
                                    itemH = newH;
                                    writeItem(layer, item);
                                    break;
                                }
                                default:
                                    break;
                            }
                            pos = argPos;
                        }
                    }
                    done = 0;
                } else {
                    done = 1;
                }
                // finished stays 1 only when every track of the animation has ended.
                finished &= done;
            }
            if (finished != 0) {
                // A looping animation restarts at once, and startAnimation runs its first tick, so
                // keys timed 0 apply on this same tick.
                if ((animFlags[layer][anim] & 1) != 0) {
                    startAnimation(layer, anim, true);
                } else {
                    activeAnim[layer] = -1;
                    for (int t = 0; t < animTrackCount[layer]; t++) {
                        resetAnimTarget(layer, animTrackStart[layer] + t);
                    }
                }
                return true;
            }
        }
        // False for a running animation; true when none is active (-1) or the index is not valid.
        return !isAnimValid(layer, anim);
    }

    /**
     * True when the layer has no animations or none is running.
     */
    public static boolean isLayerDone(int layer) {
        return layerAnimCount[layer] == 0 || activeAnim.length - 1 < layer || activeAnim[layer] == -1;
    }

    private static byte readByte() {
        return curCode[curPos++];
    }

    private static int readUnsignedByte() {
        return curCode[curPos++] & 0xff;
    }

    private static void writeByte(int value) {
        curCode[curPos++] = (byte) value;
    }

    private static void writeShort(int value) {
        curCode[curPos++] = (byte) value;
        curCode[curPos++] = (byte) (value >> 8);
    }

    private static void skipBytes(int count) {
        curPos += count;
    }

    /**
     * Reads the 7-byte header and records item as curItem; the selected layer's origin is added so
     * drawX and drawY are ready for drawing. readItemBody or skipBytes(opcodeSize[curOpcode]) must
     * follow to leave curPos at the next record.
     */
    public static void readItemHeader(int item) {
        curOpcode = readByte();
        curSlotId = readUnsignedShort();
        curItem = item;
        drawX = readShort();
        drawY = readShort();
        drawX += originX;
        drawY += originY;
    }

    /**
     * The field order here, in writeItem and in opcodeSize must match byte for byte. linkedItemId
     * and itemEnabled are reset first, so records without those fields report no link. Fields that an
     * opcode does not read keep the previous item's values.
     */
    public static void readItemBody(int code) {
        itemEnabled = false;
        linkedItemId = -1;
        switch (code) {
            case 0:
                sheetIndex = readUnsignedByte();
                frameIndex = readShort();
                visible = readBoolean();
                colorIndex = readByte();
                entryIndex = readByte();
                entryFlags = readByte();
                break;
            case 1:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                break;
            case 3:
                sheetIndex = readUnsignedByte();
                textId = readShort();
                visible = readBoolean();
                selected = readBoolean();
                drawFlags = readUnsignedByte();
                textFlags = readUnsignedByte();
                colorIndex = readByte();
                altColorIndex = readByte();
                textExtra = readByte();
                break;
            case 4:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                fontSize = readByte();
                sheetIndex = readUnsignedByte();
                textId = readShort();
                visible = readBoolean();
                selected = readBoolean();
                drawFlags = readUnsignedByte();
                textFlags = readUnsignedByte();
                colorIndex = readByte();
                altColorIndex = readByte();
                textExtra = readByte();
                lineStart = readShort();
                lineSpan = readShort();
                lineGap = readShort();
                lineMode = readByte();
                loopFlag = readBoolean();
                break;
            case 5:
                visible = readBoolean();
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                // Colors are four bytes, alpha first, the order writeItem writes them back in.
                color = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                roundedFlag = readBoolean();
                break;
            case 6:
                visible = readBoolean();
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                color = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                gradientColor = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                fillAlpha = readUnsignedByte() == 0 ? 4 : 16;
                fillMode = readUnsignedByte();
                break;
            case 7:
                // Visibility here is a 2-byte value, and only 1 means visible.
                visible = readUnsignedShort() == 1;
                linkedLayer = readShort();
                break;
            case 8:
                boxX0 = readUnsignedShort();
                boxY0 = readUnsignedShort();
                boxX1 = readUnsignedShort();
                boxY1 = readUnsignedShort();
                boxX2 = readUnsignedShort();
                boxY2 = readUnsignedShort();
                // Opcode 8 stores each color channel as a 2-byte value.
                color = readUnsignedShort() << 24 | readUnsignedShort() << 16 | readUnsignedShort() << 8 | readUnsignedShort();
                visible = readUnsignedShort() == 1;
                break;
            case 9:
                boxX0 = readUnsignedShort();
                boxY0 = readUnsignedShort();
                boxX1 = readUnsignedShort();
                boxY1 = readUnsignedShort();
                color = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                itemW = readUnsignedByte();
                alignMode = readUnsignedByte();
                visible = readBoolean();
                break;
            case 10:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                wrapX = readBoolean();
                wrapY = readBoolean();
                break;
            case 11:
                splitsLayer = readBoolean();
                break;
            case 12:
            case 17:
                sheetIndex = readUnsignedByte();
                frameIndex = readShort();
                visible = readBoolean();
                // Only opcode 17 has a focused byte, so every later field sits one byte further on
                // than in opcode 12, and opcode 12 items read as not focused.
                focused = code == 17 ? readBoolean() : false;
                colorIndex = readByte();
                entryIndex = readByte();
                itemEnabled = readBoolean();
                altColorIndex = readByte();
                linkedItemId = readShort();
                offsetX = readShort();
                offsetY = readShort();
                selected = readBoolean();
                pressed = readBoolean();
                break;
            case 13:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                // Opcode 13 colors have no alpha byte.
                color = readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                radiusX = readShort();
                radiusY = readShort();
                visible = readBoolean();
                break;
            case 15:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                break;
            case 16:
                boxX0 = readUnsignedShort();
                boxY0 = readUnsignedShort();
                boxX1 = readUnsignedShort();
                boxY1 = readUnsignedShort();
                color = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                gradientSteps = readUnsignedByte();
                gradientColor = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                gradientMid = readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
                itemW = readUnsignedByte();
                alignMode = readUnsignedByte();
                visible = readBoolean();
                break;
            case 18:
                itemW = readUnsignedShort();
                itemH = readUnsignedShort();
                sheetIndex = readUnsignedByte();
                textId = readShort();
                visible = readBoolean();
                colorIndex = readByte();
                sbScrollStep = readUnsignedByte();
                scrollPos = readShort();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the cursor at the start of the layer and loads its origin; returns the byte length, so
     * callers loop while curPos is below it.
     */
    public static int selectLayerData(int layer) {
        curLayer = layer;
        curCode = layerCode[layer];
        curPos = 0;
        originX = layerOrigins[layer << 1];
        originY = layerOrigins[(layer << 1) + 1];
        return curCode.length;
    }

    /**
     * Index 143 is (71 << 1) + 1, the y origin slot of layer 71.
     */
    public static int getLayer71OriginY(int index) {
        return layerOrigins[143];
    }

    public static int getItemCount(int layer) {
        return layerItemCount[layer];
    }

    /**
     * Frees every slot of the layer and detaches its sprite, so the next drawLayerItems for that
     * layer hands slots out again with fresh sequences.
     */
    public static void clearLayerSlots(int layer) {
        if (slotKeys != null) {
            for (int i = 0; i < MAX_SPRITES; i++) {
                if ((slotKeys[i] >> 16 & 0xFFFF) == layer) {
                    slotKeys[i] = -1;
                    slots[i].setSequence(-1, 1);
                    slots[i].setOwner(null);
                }
            }
        }
    }

    private static boolean hasSlotForLayer(int layer) {
        for (int i = 0; i < MAX_SPRITES; i++) {
            if ((slotKeys[i] >> 16 & 0xFFFF) == layer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nonzero either way: positive after a buffered pass, negative while armed.
     */
    public static boolean isLayerAnimated(int layer) {
        return layerAnimFlag[layer] != 0;
    }

    /**
     * Inclusive range, as in setRangeVisible; only opcode 12 and 17 records store itemEnabled.
     */
    public static void setRangeEnabled(int layer, int start, int end, boolean flag) {
        if (start <= end) {
            for (; start <= end; start++) {
                selectItem(layer, start);
                itemEnabled = flag;
                writeItem(layer, start);
            }
        }
    }

    /**
     * The selected state that setItemCheck wrote for the item.
     */
    public static boolean isItemChecked(int layer, int item) {
        selectItem(layer, item);
        return pressed;
    }

    /**
     * Drops the view's focus, pressed and hovered entries, as setupView does.
     */
    public static void resetTouch() {
        prevFocusIndex = -1;
        focusIndex = -1;
        nextFocusIndex = -1;
    }

    /**
     * Only opcode 17 records store the focused byte, so for other opcodes the write leaves it out.
     */
    public static void setItemFocused(int layer, int item, boolean touched) {
        selectItem(layer, item);
        focused = touched;
        writeItem(layer, item);
    }

    /**
     * With positive true, a positive flag is negated, arming the layer so its next draw buffers
     * the background again; with false, a negative flag turns positive. A flag of the other sign,
     * or 0, stays as it is.
     */
    private static void toggleLayerSign(int layer, boolean positive) {
        if (positive ? layerAnimFlag[layer] > 0 : layerAnimFlag[layer] < 0) {
            layerAnimFlag[layer] = (byte) -layerAnimFlag[layer];
        }
    }

    private static boolean readBoolean() {
        return readUnsignedByte() != 0;
    }

    /**
     * Two bytes, low first, sign-extended through the short cast; readUnsignedShort below keeps
     * the range 0 to 65535.
     */
    private static int readShort() {
        return (short) (curCode[curPos++] & 0xff | (curCode[curPos++] & 0xff) << 8);
    }

    private static int readUnsignedShort() {
        return curCode[curPos++] & 0xff | (curCode[curPos++] & 0xff) << 8;
    }

    /**
     * Drops every cached and every set string, so texts are looked up again from their ids and
     * values from setText are lost.
     */
    public static void resetNames() {
        for (int i = 0; i < layerCount; i++) {
            texts[i] = new String[layerItemCount[i]];
        }
    }

    /**
     * Replaces any queued rectangles with one covering the 854 by 480 screen, so the next draw
     * repaints animated layers in full; before loadLayers it does nothing.
     */
    public static void clearScreen() {
        if (clipRects != null) {
            resetClip();
            pushClipRect(0, 0, 854, 480);
        }
    }

    static void resetClip() {
        clipCount = 0;
        clipRects[2] = -1;
    }

    /**
     * The list holds something when the first rectangle's width slot is not -1.
     */
    static boolean hasClip() {
        return clipRects != null && clipRects[2] != -1;
    }

    public static void setSheetIndex(int layer, int item, int index) {
        selectItem(layer, item);
        sheetIndex = index;
        writeItem(layer, item);
    }

    /**
     * Acts only on opcode 12 and 17 buttons. The dirty area is the union of the normal frame and
     * frame + 1 at the item's position, turned from corners into x, y, width, height. A button
     * with altColorIndex set shows the state through selected; otherwise one with a sprite entry
     * gets entry + 1 when on, and then all the layer's slots are freed so the next draw hands them
     * out again. The linked item's selected flag follows the state.
     */
    public static void setItemCheck(int layer, int item, boolean on) {
        selectItem(layer, item);
        if (curOpcode == 12 || curOpcode == 17) {
            spriteSheets[sheetIndex].getFrameRect(boundsBuf, frameIndex, drawX, drawY, 0, false);
            spriteSheets[sheetIndex].getFrameRect(boundsBuf2, frameIndex + 1, drawX, drawY, 0, false);
            int minX = Math.min(boundsBuf[0], boundsBuf2[0]);
            int minY = Math.min(boundsBuf[1], boundsBuf2[1]);
            int maxX = Math.max(boundsBuf[2], boundsBuf2[2]);
            int maxY = Math.max(boundsBuf[3], boundsBuf2[3]);
            boundsBuf[0] = minX;
            boundsBuf[1] = minY;
            boundsBuf[2] = maxX - minX;
            boundsBuf[3] = maxY - minY;
            // Область кнопки нужно перерисовать
            if (item < Math.abs(layerAnimFlag[layer])) {
                pushClipRect(boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3]);
                toggleLayerSign(layer, true);
            }
            pressed = on;
            if (altColorIndex != -1) {
                selected = on;
            } else if (entryIndex >= 0) {
                int slot = findSlot(layer, curItem);
                if (slot >= 0) {
                    slots[slot].setSequence(entryIndex + (on ? 1 : 0), -1);
                }
                clearLayerSlots(layer);
            }
            writeItem(layer, item);
            if (selectLinkedItem(layer, item)) {
                selected = on;
                writeItem(layer, curItem);
                selectItem(layer, item);
            }
        }
    }

    /**
     * Little-endian signed read from any array, the match of writeShortAt.
     */
    static short readShortAt(byte[] array, int offset) {
        int value = array[offset] & 0xFF;
        return (short) ((array[offset + 1] & 0xFF) << 8 | value);
    }

    /**
     * x is a screen value that includes the layer origin; writeItem stores x - originX.
     */
    public static void setDrawX(int layer, int item, int x) {
        selectItem(layer, item);
        drawX = x;
        writeItem(layer, item);
    }

    /**
     * Writes x, y straight into the header at record offset 3, bypassing writeItem: the values are
     * stored as given, without subtracting the origin, and the shared item fields are left
     * untouched.
     */
    private static void writeItemXY(int layer, int item, int x, int y) {
        int pos = itemOffsets[layer][item] + 3;
        writeShortAt(itemData[layer], pos, (short) x);
        writeShortAt(itemData[layer], pos + 2, (short) y);
    }

    public static void setItemEnabled(int layer, int item, boolean flag) {
        selectItem(layer, item);
        itemEnabled = flag;
        writeItem(layer, item);
    }

    public static void setDrawY(int layer, int item, int y) {
        selectItem(layer, item);
        drawY = y;
        writeItem(layer, item);
    }

    /**
     * Appends a rectangle and writes the -1 end mark after it when there is room. The array holds
     * 50 rectangles, and resetClip must empty it before a 51st push, which would index past its
     * end.
     */
    private static void pushClipRect(int x, int y, int w, int h) {
        int pos = clipCount;
        clipRects[pos] = (short) x;
        clipRects[pos + 1] = (short) y;
        clipRects[pos + 2] = (short) w;
        clipRects[pos + 3] = (short) h;
        int next = pos + 4;
        if (next + 2 < clipRects.length) {
            clipRects[next + 2] = -1;
        }
        clipCount = next;
    }

    /**
     * Starts animation anim on the layer and runs its first tick at once. Its tracks follow those
     * of all earlier animations; with track counts 2, 3, 1, animation 2 has start 5 and count 1.
     * Each track is reset, gets its end from the next track's offset, and types 2 and 3 read a
     * target id 2 bytes into the track. Returns false and changes nothing for an invalid index.
     */
    static boolean startAnimation(int layer, int anim, boolean loop) {
        boolean started;
        if (isAnimValid(layer, anim)) {
            activeAnim[layer] = (short) anim;
            int start = 0;
            for (int i = 0; i < anim; i++) {
                start += trackCounts[layer][i];
            }
            animTrackStart[layer] = (short) start;
            animTrackCount[layer] = (short) trackCounts[layer][anim];
            for (int t = 0; t < animTrackCount[layer]; t++) {
                int track = animTrackStart[layer] + t;
                resetAnimTarget(layer, track);
                animActive[layer][track] = true;
                // The counter starts at -1 so the first tick reaches 0 and applies keys timed 0.
                animCounter[layer][track] = -1;
                animPrevPos[layer][track] = -1;
                animEnd[layer][track] = animOffsets[layer][track + 1];
                animFromX[layer][track] = 0;
                animFromY[layer][track] = 0;
                int pos = animOffsets[layer][track] + 2;
                switch (animType[layer][track]) {
                    case 2:
                    case 3: {
                        short target = readShortAt(animData[layer], pos);
                        pos += 2;
                        animTarget[layer][track] = target;
                        break;
                    }
                    default:
                        break;
                }
                pos += 2;
                animPos[layer][track] = pos;
            }
            // This call only ever sets the loop bit, so once set it stays for later starts without
            // loop until loadLayers resets the flags to 0.
            if (loop) {
                animFlags[layer][anim] |= 1;
            }
            updateAnimation(layer);
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Opcodes 9 and 16 store itemW as a single byte, so widths above 255 wrap there.
     */
    public static void setItemW(int layer, int item, int width) {
        selectItem(layer, item);
        itemW = width;
        writeItem(layer, item);
    }

    public static void setFrameIndex(int layer, int item, int frame) {
        selectItem(layer, item);
        frameIndex = frame;
        writeItem(layer, item);
    }

    /**
     * Only opcodes 3 and 4 store drawFlags.
     */
    public static void setDrawFlags(int layer, int item, int flags) {
        selectItem(layer, item);
        drawFlags = flags;
        writeItem(layer, item);
    }

    /**
     * Clears the cached string so the new id is looked up on the next draw, and resets scrollPos
     * so an opcode 18 marquee starts from the right edge again.
     */
    public static void setTextId(int layer, int item, int resId) {
        selectItem(layer, item);
        textId = resId;
        texts[layer][item] = null;
        scrollPos = 0;
        writeItem(layer, item);
    }

    private static void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    /**
     * As with setOffsetY, the new origin applies only once the layer is selected again.
     */
    public static void setLayerOrigin(int layer, int x, int y) {
        layerOrigins[layer << 1] = (short) x;
        setOffsetY(layer, y);
    }

    /**
     * Returns the first item whose slot id, read unsigned, equals id, or -1.
     */
    private static int findItemIndex(int layer, int id) {
        for (int i = 0; i < layerSlotIds[layer].length; i++) {
            if ((layerSlotIds[layer][i] & 0xFF) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * curPos is restored, but curLayer, curCode, originX and originY now belong to layer, so code
     * walking another layer must reselect it, as the opcode 7 and 15 branches do.
     */
    public static void selectItem(int layer, int item) {
        int savedPos = curPos;
        selectLayerData(layer);
        curPos = layerOffsets[layer][item];
        readItemHeader(item);
        readItemBody(curOpcode);
        curPos = savedPos;
    }

    /**
     * Packs the shared fields back into the record in readItemBody's field order, so the item must
     * have been loaded by selectItem first or another item's values get written. Opcode and slot
     * id are reread and left unchanged, and positions are stored minus the selected layer's
     * origin, undoing readItemHeader.
     */
    public static void writeItem(int layer, int item) {
        int savedPos = curPos;
        selectLayerData(layer);
        curPos = layerOffsets[layer][item];
        curOpcode = readByte();
        curSlotId = readUnsignedShort();
        curItem = item;
        // The two skips and the step back leave curPos at the x field.
        skipBytes(2);
        skipBytes(2);
        skipBytes(-4);
        writeShort(drawX - originX);
        writeShort(drawY - originY);
        switch (curOpcode) {
            case 0:
                writeByte(sheetIndex);
                writeShort(frameIndex);
                writeBoolean(visible);
                writeByte(colorIndex);
                writeByte(entryIndex);
                writeByte(entryFlags);
                break;
            case 1:
                writeShort(itemW);
                writeShort(itemH);
                break;
            case 3:
                writeByte(sheetIndex);
                writeShort(textId);
                writeBoolean(visible);
                writeBoolean(selected);
                writeByte(drawFlags);
                writeByte(textFlags);
                writeByte(colorIndex);
                writeByte(altColorIndex);
                writeByte(textExtra);
                break;
            case 4:
                writeShort(itemW);
                writeShort(itemH);
                writeByte(fontSize);
                writeByte(sheetIndex);
                writeShort(textId);
                writeBoolean(visible);
                writeBoolean(selected);
                writeByte(drawFlags);
                writeByte(textFlags);
                writeByte(colorIndex);
                writeByte(altColorIndex);
                writeByte(textExtra);
                writeShort(lineStart);
                writeShort(lineSpan);
                writeShort(lineGap);
                writeByte(lineMode);
                writeBoolean(loopFlag);
                break;
            case 5: {
                writeBoolean(visible);
                writeShort(itemW);
                writeShort(itemH);
                int alpha = color >> 24 & 0xff;
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeByte(alpha);
                writeByte(red);
                writeByte(green);
                writeByte(blue);
                writeBoolean(roundedFlag);
                break;
            }
            case 6: {
                writeBoolean(visible);
                writeShort(itemW);
                writeShort(itemH);
                int alpha = color >> 24 & 0xff;
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeByte(alpha);
                writeByte(red);
                writeByte(green);
                writeByte(blue);
                int alpha2 = gradientColor >> 24 & 0xff;
                int red2 = gradientColor >> 16 & 0xff;
                int green2 = gradientColor >> 8 & 0xff;
                int blue2 = gradientColor & 0xff;
                writeByte(alpha2);
                writeByte(red2);
                writeByte(green2);
                writeByte(blue2);
                writeByte(fillAlpha == 4 ? 0 : 1);
                writeByte(fillMode);
                break;
            }
            case 7:
                writeShort(visible ? 1 : 0);
                writeShort(linkedLayer);
                break;
            case 8: {
                writeShort(boxX0);
                writeShort(boxY0);
                writeShort(boxX1);
                writeShort(boxY1);
                writeShort(boxX2);
                writeShort(boxY2);
                int alpha = color >> 24 & 0xff;
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeShort(alpha);
                writeShort(red);
                writeShort(green);
                writeShort(blue);
                writeShort(visible ? 1 : 0);
                break;
            }
            case 9: {
                writeShort(boxX0);
                writeShort(boxY0);
                writeShort(boxX1);
                writeShort(boxY1);
                int alpha = color >> 24 & 0xff;
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeByte(alpha);
                writeByte(red);
                writeByte(green);
                writeByte(blue);
                writeByte(itemW);
                writeByte(alignMode);
                writeBoolean(visible);
                break;
            }
            case 10:
                writeShort(itemW);
                writeShort(itemH);
                writeBoolean(wrapX);
                writeBoolean(wrapY);
                break;
            case 11:
                writeBoolean(splitsLayer);
                break;
            case 12:
            case 17:
                writeByte(sheetIndex);
                writeShort(frameIndex);
                writeBoolean(visible);
                if (curOpcode == 17) {
                    writeBoolean(focused);
                }
                writeByte(colorIndex);
                writeByte(entryIndex);
                writeBoolean(itemEnabled);
                writeByte(altColorIndex);
                // Opcodes 12 and 17 always read a link id, so this stores the loaded value back,
                // -1 included.
                writeShort(linkedItemId);
                writeShort(offsetX);
                writeShort(offsetY);
                writeBoolean(selected);
                writeBoolean(pressed);
                break;
            case 13: {
                writeShort(itemW);
                writeShort(itemH);
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeByte(red);
                writeByte(green);
                writeByte(blue);
                writeShort(radiusX);
                writeShort(radiusY);
                writeBoolean(visible);
                break;
            }
            case 15:
                writeShort(itemW);
                writeShort(itemH);
                break;
            case 16: {
                writeShort(boxX0);
                writeShort(boxY0);
                writeShort(boxX1);
                writeShort(boxY1);
                int alpha = color >> 24 & 0xff;
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                writeByte(alpha);
                writeByte(red);
                writeByte(green);
                writeByte(blue);
                writeByte(gradientSteps);
                int alpha2 = gradientColor >> 24 & 0xff;
                int red2 = gradientColor >> 16 & 0xff;
                int green2 = gradientColor >> 8 & 0xff;
                int blue2 = gradientColor & 0xff;
                writeByte(alpha2);
                writeByte(red2);
                writeByte(green2);
                writeByte(blue2);
                int alpha3 = gradientMid >> 24 & 0xff;
                int red3 = gradientMid >> 16 & 0xff;
                int green3 = gradientMid >> 8 & 0xff;
                int blue3 = gradientMid & 0xff;
                writeByte(alpha3);
                writeByte(red3);
                writeByte(green3);
                writeByte(blue3);
                writeByte(itemW);
                writeByte(alignMode);
                writeBoolean(visible);
                break;
            }
            case 18:
                writeShort(itemW);
                writeShort(itemH);
                writeByte(sheetIndex);
                writeShort(textId);
                writeBoolean(visible);
                writeByte(colorIndex);
                writeByte(sbScrollStep);
                writeShort(scrollPos);
                break;
            default:
                break;
        }
        curPos = savedPos;
    }

    // Загружает связанный предмет, если он есть
    private static boolean selectLinkedItem(int layer, int item) {
        // If the link id matches no item, the original item stays loaded and false is returned; on
        // success the linked item's fields replace it.
        selectItem(layer, item);
        boolean linked;
        if (linkedItemId == -1) {
            linked = false;
        } else {
            int savedPos = curPos;
            int linkedIndex = findItemIndex(layer, linkedItemId);
            if (linkedIndex != -1) {
                selectItem(layer, linkedIndex);
            }
            curPos = savedPos;
            linked = linkedIndex != -1;
        }
        return linked;
    }

    @Override
    void update() {}
}
