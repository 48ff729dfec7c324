package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene
{

    @Override
    public final void update()
    {
        try
        {
            frameDelta = GLLib.frameTime;
            for(int i = 0; i < 5; i++)
                if(effects != null && effects[i] != null)
                    effects[i].update(frameDelta);

            if(boardActive)
            {
                // active lasts only one frame after a quick tap, and hasPendingAction clears it
                // too.
                if(active || hasPendingAction)
                    active = false;
                for(int k = 0; k < cellData.length; k++)
                {
                    // Touch selection is allowed only on cells in state 4, and only while all
                    // cells are idle and no tap is pending.
                    if(getRecordLow(k) != 4 || !allCellsIdle || tapPending || !cellActive[k])
                        continue;
                    int p1ItemCount = TileScene.getLayerItemCount(k);
                    short worldX1 = cellStartX[k];
                    short worldY1 = cellStartY[k];
                    // Topmost item first, so the first hit wins
                    for(int r = p1ItemCount - 1; r >= 0; r--)
                    {
                        // selectItem loads this item's state into the TileScene statics. visible,
                        // curFlagN and focused are valid only after it.
                        TileScene.selectItem(k, r);
                        if(!TileScene.visible || !TileScene.curFlagN)
                            continue;
                        computeItemBounds(k, r, boardCorners, worldX1, worldY1);
                        boolean touched = isPointerPressedIn(boardCorners, 0) || isPointerDraggedIn(boardCorners, 0);
                        if(touched)
                        {
                            // Touching the already selected item changes nothing. break still
                            // stops lower items from being tested.
                            if(endRow == k && endCol == r)
                                break;
                            int prevRow = endRow;
                            int prevCol = endCol;
                            // -1 means nothing is selected. The old check is cleared first so that
                            // only one item is ever checked.
                            if(prevRow != -1)
                                TileScene.setItemCheck(prevRow, prevCol, false);
                            TileScene.setItemCheck(k, r, true);
                            activeScreen = k;
                            selectedItem = r;
                            endRow = k;
                            endCol = r;
                            dragEnabled = true;
                            isReady = true;
                            if(lastMenuId != 0)
                                setCellHighlight(lastSubId, lastMenuId, false);
                            lastSubId = k;
                            lastMenuId = r;
                            setCellHighlight(lastSubId, lastMenuId, true);
                            break;
                        }
                        // This item is the current end selection and was not touched this frame.
                        // It is deselected only when pointer state 2 falls inside its bounds, or
                        // when the focus list is closed and pointer state 4 is outside its bounds.
                        if(endRow != k || endCol != r || !GLLib.isPointerInRect(0, 2, boardCorners[0], boardCorners[1], boardCorners[2], boardCorners[3]) && (isInFocusList() || GLLib.isPointerInRect(0, 4, boardCorners[0], boardCorners[1], boardCorners[2], boardCorners[3])))
                            continue;
                        // Deselection time is recorded so that a release within 100 ms afterwards
                        // counts as a quick tap.
                        lastTapTime = System.currentTimeMillis();
                        int prevScreen = activeScreen;
                        int prevItem = selectedItem;
                        if(prevScreen != -1)
                            TileScene.setItemCheck(prevScreen, prevItem, false);
                        isReady = false;
                        endRow = -1;
                        endCol = -1;
                        break;
                    }

                }

                // On screen 25 a press that did not start a drag-selection sets tapPending, which
                // blocks touch selection until release.
                if(GLLib.isPointerPressed(0) && currentScreen == 25)
                    tapPending = !dragEnabled;
                if(GLLib.isPointerReleased(0))
                {
                    // A quick tap inside the screen toggles the focus of the selected item
                    if(System.currentTimeMillis() - lastTapTime < 100L && GLLib.pointerX > 0 && GLLib.pointerX < 854 && GLLib.pointerY > 0 && GLLib.pointerY < 480)
                    {
                        active = true;
                        TileScene.selectItem(activeScreen, selectedItem);
                        TileScene.focused = !TileScene.focused;
                        // writeItem stores the toggled focused flag back to the item selected
                        // above.
                        TileScene.writeItem(activeScreen, selectedItem);
                    }
                    if(tapPending)
                    {
                        tapPending = false;
                    }
                }
            }
            // Each move clears the old highlight before moving and sets the new one after, so only
            // one cell stays highlighted.
            if(isInFocusList() && lastMenuId != -1)
                switch(GLLib.getPressedKey())
                {
                case 1:
                    setCellHighlight(lastSubId, lastMenuId, false);
                    moveCursor(2);
                    setCellHighlight(lastSubId, lastMenuId, true);
                    break;

                case 2:
                    setCellHighlight(lastSubId, lastMenuId, false);
                    moveCursor(3);
                    setCellHighlight(lastSubId, lastMenuId, true);
                    break;

                case 3:
                    setCellHighlight(lastSubId, lastMenuId, false);
                    moveCursor(1);
                    setCellHighlight(lastSubId, lastMenuId, true);
                    break;

                case 4:
                    setCellHighlight(lastSubId, lastMenuId, false);
                    moveCursor(0);
                    setCellHighlight(lastSubId, lastMenuId, true);
                    break;

                case 5:
                    TileScene.selectItem(lastSubId, lastMenuId);
                    if(getRecordLow(lastSubId) == 4 && TileScene.visible)
                        setCursor(lastSubId, lastMenuId);
                    break;

                case 18:
                    TileScene.selectItem(0, 0);
                    if(getRecordLow(0) == 4 && TileScene.visible)
                        setCursor(lastSubId, lastMenuId);
                    break;
                }
            if(pendingRedraw)
            {
                pendingRedraw = false;
                dispatch(currentScreen, 0);
            }
            // Every timer uses the same frame time that the effects received.
            int delta = frameDelta;
            // A timer counts down only while it is bound to this screen (or to -1, any screen),
            // active, not paused and positive. Its condition is true for exactly one frame. For
            // example, 50 minus 33 leaves 17, then the next step gives -16, which fires and clamps
            // to 0 so it does not fire again.
            for(int i = 0; i < 11; i++)
            {
                conditions[i] = false;
                if((timeouts[i] == currentScreen || timeouts[i] == -1) && timerActive[i] && !timerPaused[i] && timers[i] > 0L)
                {
                    timers[i] = timers[i] - (long)delta;
                    if(timers[i] <= 0L)
                    {
                        conditions[i] = true;
                        timers[i] = 0L;
                    }
                }
            }

            dispatch(currentScreen, 2);
            dispatch(currentScreen, 3);
            // Sprite 76 frames 7 and 8 are turned off on screens 41 and 43 respectively and back
            // on elsewhere, but only when they are active.
            if(isRecordMatch(76))
            {
                if(currentScreen == 41 && TileScene.isSpriteActive(76, 7))
                    TileScene.setRangeFlag(76, 7, 7, false);
                else
                if(TileScene.isSpriteActive(76, 7))
                    TileScene.setRangeFlag(76, 7, 7, true);
                if(currentScreen == 43 && TileScene.isSpriteActive(76, 8))
                    TileScene.setRangeFlag(76, 8, 8, false);
                else
                if(TileScene.isSpriteActive(76, 8))
                    TileScene.setRangeFlag(76, 8, 8, true);
            }
            nowMillis = System.currentTimeMillis();
            if(GLLib.isKeyPressed(19) && currentScreen == 4)
                lastPressMillis = nowMillis;
            // Message banner shown for three seconds after the key press
            if(nowMillis - lastPressMillis < 3000L && (idleCount < 100 && fresh || !fresh))
            {
                GLLib.setColor(0xff333333);
                GLLib.fillRect(GLLib.graphics, GLLib.screenWidth / 6, (GLLib.screenHeight * 3) / 4 - 15, (GLLib.screenWidth << 1) / 3, GLLib.screenHeight / 8);
                GLLib.drawRect(GLLib.graphics, GLLib.screenWidth / 6, (GLLib.screenHeight * 3) / 4 - 15, (GLLib.screenWidth << 1) / 3, GLLib.screenHeight / 8, 0xff333333);
                buttons[0].drawString(GLLib.graphics, GLLib.getString(2703), GLLib.screenWidth / 2, ((GLLib.screenHeight * 13) / 16) - 15, 3);
            }
            if(transitionPending)
            {
                dispatch(currentScreen, 1);
                transitionPending = false;
            }
            if(boardActive)
            {
                if(hasPendingAction)
                {
                    hasPendingAction = false;
                    isReady = false;
                }
                // allCellsIdle is rebuilt here, after the selection loop, so touch selection above
                // always sees the previous frame's value.
                allCellsIdle = true;
                for(int i = 0; i < cellData.length; i++)
                    if(getRecordLow(i) != 0)
                    {
                        TileScene.updateCellAnimation(i);
                        if(TileScene.isCellAnimationDone(i))
                        {
                            // When a cell's animation finishes it steps 3 to 4, 6 to 7 and 7 to 0.
                            // The 6 to 7 step raises hasPendingAction, which the next frame
                            // consumes by clearing active and isReady.
                            switch(getRecordLow(i))
                            {
                            case 3:
                                setCellState(i, 4);
                                break;

                            case 6:
                                setCellState(i, 7);
                                hasPendingAction = true;
                                break;

                            case 7:
                                setCellState(i, 0);
                                break;
                            }
                        } else
                        if(getRecordLow(i) != 4)
                            allCellsIdle = false;
                    }

                for(int i = 0; i < cellData.length; i++)
                    if(getRecordLow(i) == 4)
                        TileScene.notifySlots(i, frameDelta);

                if(GLLib.isPointerReleased(0))
                    dragEnabled = false;
            }
            if(dragging && !frozen && currentScreen != 4)
                SoundChannels.processQueue();
            postUpdate();
            // Hit counts last for one frame only.
            for(int i = 0; i < hitCounts.length; i++)
                if(hitCounts[i] > 0)
                    hitCounts[i] = 0;

            finishUpdate();
        }
        catch(Throwable throwable)
        {
            if(throwable.getMessage() != null)
            {
                GLLib.log("Global exception:");
                GLLib.log(throwable.getMessage());
                GLLib.log(throwable.toString());
                GLLib.flushLog();
            }
        }
    }

    @Override
    public final void pause()
    {
        // Only timer 8 is frozen while paused, and only if it is active.
        if(timerActive[8])
            timerPaused[8] = true;
        super.pause();
        // Pauses are queued for every channel and applied together by processQueue.
        for(int i = 0; i < ResourceLoader.channelLimit; i++)
            SoundChannels.queuePause(i);

        SoundChannels.processQueue();
        if(currentScreen == 38)
            Input.setPaused(true);
    }

    @Override
    public final void resume()
    {
        if(timerActive[8])
            timerPaused[8] = false;
        super.resume();
        for(int i = 0; i < ResourceLoader.channelLimit; i++)
            SoundChannels.queueResume(i);

        SoundChannels.processQueue();
        if(currentScreen == 38)
            Input.setPaused(false);
    }

    @Override
    protected final void onPointerPressed(int i, int j)
    {
        super.onPointerPressed(i, j);
        // Raw pointer input is forwarded to Input only on screen 38.
        if(currentScreen == 38)
            Input.pointerPressed(i, j);
    }

    @Override
    protected final void onPointerDragged(int i, int j)
    {
        super.onPointerDragged(i, j);
        if(currentScreen == 38)
            Input.pointerDragged(i, j);
    }

    @Override
    protected final void onPointerReleased(int i, int j)
    {
        super.onPointerReleased(i, j);
        if(currentScreen == 38)
            Input.pointerReleased(i, j);
    }

    private static int frameDelta;
    public static int currentScreen = -1;
    private static int[] hitCounts = new int[20];
    private static int lastMenuId = -1;
    private static int lastSubId = -1;
    private static SoundChannels[] effects = new SoundChannels[5];
    public static Sprite buttons[] = new Sprite[6];
    private static short boardCorners[] = new short[4];
    private static long nowMillis;
    private static long lastPressMillis;
    private static long timers[];
    private static int timeouts[];
    private static boolean timerActive[];
    private static boolean timerPaused[];
    private static boolean conditions[];
    private static boolean transitionPending;
    private static boolean boardActive;
    private static boolean dragging;
    private static int idleCount;
    private static boolean fresh = false;
    private static boolean pendingRedraw;
    private static boolean isReady;
    private static boolean cellActive[];
    private static boolean allCellsIdle;
    private static boolean hasPendingAction;
    private static boolean frozen;
    private static int[] cellData;
    private static short cellStartX[];
    private static short cellStartY[];
    private static boolean tapPending;
    private static boolean active;
    private static boolean dragEnabled;
    private static long lastTapTime;
    private static int activeScreen;
    private static int selectedItem;
    private static int endRow;
    private static int endCol;

}
