package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.platform.core.ResourceException;
import app.platform.misc.PlatformException;
import app.platform.ui.Image;

// Static screen state and the routine that routes a screen id and an action to the matching handler.
public final class BoardScreen extends TileScene {

    private static String statusText;
    private static Image backgroundImage;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static int navHistoryCount;
    private static int[][] cellFlags;
    private static Image splashImage;
    private static boolean frozen;
    private static boolean pendingRedraw;
    private static String linkUrl;
    private static boolean hasSavedConfig;
    private static boolean gameActive;
    private static int lastScore;
    private static int phase;
    private static int nextPhase;
    private static int currentScreenId;
    private static int pendingCost;
    private static int lastArg;
    private static boolean showFlag;
    private static int lastKeyCode;
    private static boolean pageDirty;
    private static boolean bonusPending;
    private static int maxBetLimit;
    private static String errorText;
    private static int errorCode;
    private static int errorDetailX;
    private static int errorDetailZ;
    private static int errorDetailY;
    private static int introStep;
    private static boolean onlineReady;
    private static int playerId;
    private static boolean firstRun;
    private static boolean hasSaved;
    private static boolean paused;
    private static int lastState;
    private static int lastSelect;
    private static boolean refreshPending;
    private static int menuSubId;
    private static boolean nextStateFlag;
    private static boolean returnByQueue;
    private static int messageBackground;
    private static String pendingMessage;
    private static String lastMessage;
    private static int bonusCost;
    private static int afterBonusState;
    private static boolean hintShown;
    private static boolean dirtyFlag;
    private static boolean roundEnded;
    public static Player[] players;
    private static Player[] playerSlots;
    public static Player currentPlayer;
    public static int activePlayerCount;
    private static int playerCursor;
    private static String[] messageLog;
    private static int messageCount;
    private static int playerCount;
    private static Player localPlayer;
    public static Player dealer;
    private static boolean fullAccess;
    private static int pendingBlockSize;
    private static int listScreenId;
    private static byte[] dealScript;
    private static Player leftSlot;
    public static Player rightSlot;
    private static int baseBet;
    private static int bonusSkip;
    private static int bonusValue;
    public static int gameMode2;
    private static int cursorIndex;
    public static int resultView;
    private static int[] bettingLevels;
    private static int cashTotal;
    private static int costLimit;
    private static int bonusTier;
    private static int remainingSpawns;
    private static int reserveCount;
    private static int bigBlindAmount;
    private static int[] prizeAmounts;
    private static int sliderX;
    private static int sliderWidth;
    private static int sliderValue;
    private static int sliderMax;
    private static int sliderMin;
    private static int sliderPos;
    private static int sliderScreen;
    private static int sliderItem;
    private static boolean sliderDragging;
    private static int frameCounter;
    private static int animFrame;
    private static int comboCount;
    private static boolean errorShown;
    private static int focusIndex2;
    private static int accountMode;
    private static boolean widgetActive;
    private static boolean rematchPending;
    private static boolean cancelled;
    private static short[][] eventQueue;
    public static int activeCount;
    private static int actionCount;
    private static int minBuyIn;
    private static boolean isPremium;
    private static boolean isFinished;
    private static boolean finished;
    private static boolean extraLifeOffered;
    private static int comboStreak;
    private static String defaultTitle;
    private static boolean forceFlag;
    private static byte[] formatRules;
    public static boolean soundEnabled;
    private static boolean bonusEnabled;
    private static boolean roundLocked;
    private static int[] savedState;
    private static int[][] savedStates;
    private static boolean hasPendingAction;
    private static boolean active;
    private static boolean dragEnabled;
    public static byte[] saveData;
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;
    private static int[] navHistory = new int[5];
    private static byte[] connectHeader = {0, 0, 10, 75, 0, 5, 5, 5};
    private static int lastMenuId = -1;
    private static int lastSubId = -1;
    public static Sprite[] sprites = new Sprite[30];
    private static boolean loadingMenu = false;
    private static int gameMode = -1;
    private static int initialStep = 1;
    private static int[] recentPicks = {-1, -1, -1, -1, -1};
    private static int recentCursor = 0;
    private static int bonusCount = 0;
    private static int difficultyOffset = 0;
    private static boolean levelPromptPending = false;
    private static boolean dirty = false;
    private static int dragStartX = -1;
    private static boolean justMoved = true;
    private static int tableLimit;
    private static boolean autoContinue;
    private static int[] bonusTable;
    private static boolean isSubmitted;
    private static int betCounter;
    private static int savedOption;
    private static int turnCount;
    private static boolean buyConfirmed;
    private static int buyStep;
    private static int pendingX;
    private static int dialogId;
    private static int activeWidgetId;
    private static boolean assetsLoaded;
    private static boolean isDirty;
    private static boolean secondaryDirty;
    private static int activeScreen;
    private static int selectedItem;
    public static boolean flagX;
    public static boolean flagY;
    private static int localeIndex;

    /**
     * Routes one call for a screen id and an action to that screen's code. In the cases shown
     * here, action 0 sets up and shows pages, action 1 clears state on the way out, action 2 polls
     * input and selections, and screen 29 also uses action 3 to draw. After every call that is not
     * frozen, finishScreenAction runs with the same action, even when a case leaves through the
     * screenSwitch label.
     */
    private static void dispatch(int screen, int action) throws ResourceException, PlatformException {
        // While frozen, nothing runs for any screen: not tickOnline, not the handler, not
        // finishScreenAction.
        if (frozen) {
            return;
        }
        // Runs before the screen handler on every call, whatever the screen id.
        tickOnline(action);
        // This label lets nested cases leave the whole screen switch in one step. Control still
        // reaches finishScreenAction at the end.
        screenSwitch:
        switch (screen) {
            case 1:
                switch (action) {
                    case 0:
                        try {
                            introStep = 0;
                            GLLib.frameInterval = 40;
                            // Eight rows with fixed sizes. Row 0 is empty. Each other row is
                            // picked by parsing the digit after the slash, so "/6".substring(1)
                            // gives "6" and row 6 gets 67 ints.
                            cellFlags = new int[8][];
                            cellFlags[0] = new int[0];
                            cellFlags[Integer.parseInt("/6".substring(1))] = new int[67];
                            cellFlags[Integer.parseInt("/1".substring(1))] = new int[2];
                            cellFlags[Integer.parseInt("/2".substring(1))] = new int[12];
                            cellFlags[Integer.parseInt("/3".substring(1))] = new int[30];
                            cellFlags[Integer.parseInt("/4".substring(1))] = new int[186];
                            cellFlags[Integer.parseInt("/5".substring(1))] = new int[24];
                            cellFlags[Integer.parseInt("/7".substring(1))] = new int[32];
                            // The image matches the 854x480 area that screen 24 fills.
                            setTileset(backgroundImage = Image.createImage(854, 480));
                            GLLib.resetPacks();
                            // Pack "/3" has to be open before initSpriteFrame loads from pack 3 on
                            // the next line.
                            GLLib.openPack("/3");
                            initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 23, 0, -1);
                            drawScreen(1);
                            String flag = GloftT3MF.instance.getAppProperty("HAS-SCORE-SENDING");
                            // Only the exact value "1" turns this on. A missing property also
                            // leaves it false, because "1".equals(null) is false.
                            onlineReady = "1".equals(flag);
                            String projectId = GloftT3MF.instance.getAppProperty("PROJECT-ID");
                            // Used when the property is absent, so Connection always gets a
                            // non-null project id.
                            if (projectId == null) {
                                projectId = "YOUR_PROJECT_ID";
                            }
                            Connection.setProjectId(projectId);
                            String ggi = GloftT3MF.instance.getAppProperty("GGI");
                            if (ggi == null) {
                                ggi = "YOUR_GGI";
                            }
                            Connection.setGameId(ggi);
                            Connection.setVersion("1.0.0");
                            Connection.setPlatform("android");
                            Connection.setVerbose(false);
                            // A fresh random id is drawn each time this setup runs. Nothing here
                            // saves it.
                            playerId = GLLib.randomInt(0, Integer.MAX_VALUE);
                            // Starts timer 0 for 2000 ms. Intro step 0 below waits on
                            // isCooldownDone(0) before it moves on.
                            setTimer(0, 2000L, -1);
                            // On success, this leaves the whole screen switch, so the intro steps
                            // do not run during action 0.
                            break screenSwitch;
                        } catch (Exception e) {
                            // On failure, only initStatus is marked. The inner break below then
                            // falls into the intro step switch in the same call.
                            GLLib.initStatus = -1;
                        }
                        break;
                    case 1:
                        splashImage = null;
                        break screenSwitch;
                    // Action 2 continues to the intro steps.
                    case 2:
                        break;
                    default:
                        break screenSwitch;
                }

                // The intro sequence runs once per action-2 call. Step 0 waits for timer 0. Step 1
                // initializes and jumps straight to 3; nothing in this method sets introStep to 2.
                // Step 3 never advances, so it repeats on every update while this screen stays
                // current.
                switch (introStep) {
                    case 0:
                        if (isCooldownDone(0)) {
                            ++introStep;
                        }
                        break;
                    case 1:
                        initialize();
                        // By precedence this is (!hasSavedConfig && no locale) || (saveData[534]
                        // == 0 && no locale). Either way, the language screen is requested only
                        // when getLocaleIndex() is -1.
                        if (!hasSavedConfig && getLocaleIndex() == -1 || saveData[534] == 0 && getLocaleIndex() == -1) {
                            // This is the usual transition request. Remember where we came from,
                            // set the target state, and flag it as pending and ready with a
                            // redraw. State 15 is the one this method routes to
                            // updateLanguageScreen.
                            lastScreen = currentScreen;
                            nextState = 15;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            firstRun = true;
                        } else if (!hasSavedConfig && getLocaleIndex() != -1) {
                            firstRun = false;
                            saveData[534] = 1;
                            writeSaveSlots(localeIndex = getLocaleIndex());
                        }

                        // localeIndex is assigned only in the branch above. The other paths store
                        // whatever value it already held. The byte cast keeps the index only if it
                        // fits in -128..127.
                        saveData[533] = (byte) localeIndex;
                        loadPackages();
                        // Skips step 2 on purpose; the next update goes straight to the connection
                        // step.
                        introStep = 3;
                        break;
                    case 2:
                        openScreen(10, 8, true);
                        ++introStep;
                        break;
                    case 3:
                        // With no string stored at 104, the first-run path queues block 12 and
                        // records the current time at 464. Screen 12 writes the string at 104 with
                        // writePackedString.
                        if (readString(104) == null) {
                            queueData(12, connectHeader, false);
                            long now = System.currentTimeMillis();
                            // The 64-bit millisecond time is split into a high word at 464 and a
                            // low word at 468. Each (int) cast keeps the low 32 bits of its value.
                            writeIntAt(464, (int) (now >> 32));
                            writeIntAt(468, (int) now);
                        } else {
                            // This reads back the time stored at 464 by the first-run path.
                            long saveTime = readLong(464);
                            // At least one day between now and the stored time selects block 46;
                            // otherwise block 5 is queued.
                            pendingBlockSize = daysBetween(System.currentTimeMillis(), saveTime) > 0 ? 46 : 5;
                            queueData(pendingBlockSize, connectHeader, false);
                            applyServerConfig();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                updateTitleScreen(action);
                break;
            case 4:
                handleScreenState(action);
                break;
            case 5:
                switch (action) {
                    case 0:
                        cancelled = false;
                        paused = false;
                        // A pending rematch skips the normal menu setup and goes to state 43.
                        // Readiness comes from isIdleState() instead of the fixed true used
                        // elsewhere. The flag is cleared so the next entry builds the menu.
                        if (rematchPending) {
                            boolean busy = isIdleState();
                            lastScreen = currentScreen;
                            nextState = 43;
                            transitionReady = busy;
                            transitionPending = true;
                            pendingRedraw = true;
                            rematchPending = false;
                            break;
                        }

                        // lastScreen here is the screen that was left to get here. The "28 &&
                        // currentScreenId == 51" part is a single term of the OR.
                        if (lastScreen == 4 || lastScreen == 12 || lastScreen == 47 || lastScreen == 40 || lastScreen == 38
                                || matchesTarget(new int[]{2625, 2624, 2626, 2642, 366, 367}) || lastScreen == 46
                                || lastScreen == 28 && currentScreenId == 51) {
                            resetCursor(0);
                        }

                        resetTable();
                        focusIndex2 = -1;
                        // -1 means no dialog chosen yet; screen 42 resets it to -1. With a save
                        // the menu opens dialog 1, otherwise 16.
                        if (dialogId == -1) {
                            dialogId = hasSaved ? 1 : 16;
                        }

                        // Only dialogs 1 and 16 carry the two option items 9 and 11 driven by
                        // Input.
                        if (dialogId == 1) {
                            setItemFlag(1, 9, Input.isFirstOptionVisible());
                            setItemFlag(1, 11, Input.isSecondOptionVisible());
                        } else if (dialogId == 16) {
                            setItemFlag(16, 9, Input.isFirstOptionVisible());
                            setItemFlag(16, 11, Input.isSecondOptionVisible());
                        }

                        showPage(0);
                        // Dialog 5 is gated by the time stored at 464. A day or more later it
                        // locks unless isUnlocked(). If it is unlocked, bit 0 at 472 is cleared
                        // first. Frame 47 shows the locked look and 49 the open one, and items 8
                        // and 9 are hidden while locked.
                        if (dialogId == 5) {
                            long saveTime = readLong(464);
                            long now = System.currentTimeMillis();
                            if (isUnlocked() && daysBetween(now, saveTime) > 0) {
                                setFlagBit(472, 0, false);
                            }

                            boolean locked = !isUnlocked() && daysBetween(now, saveTime) > 0;
                            setItemLoop(5, 0, locked);
                            setFrameIndex(5, 0, locked ? 47 : 49);
                            setItemFlag(5, 9, !locked);
                            setItemFlag(5, 8, !locked);
                            if (!locked) {
                                showClockText(now);
                            }
                        }

                        showPage(dialogId);
                        setItemFlag(0, 1, false);
                        showPage(76);
                        drawStatusPanel();
                        // If either id is unset, the highlight for the stored pair is switched
                        // off. Then page 1 item 0 becomes the highlighted entry.
                        if (lastSubId == -1 || lastMenuId == -1) {
                            setMenuHighlight(lastSubId, lastMenuId, false);
                            lastSubId = 1;
                            lastMenuId = 0;
                            setMenuHighlight(lastSubId, lastMenuId, true);
                        }
                        break;
                    case 2:
                        // The same day check is repeated on every update while sprite 9 of dialog
                        // 5 is active. This lets the lock take effect while the page is open. Once
                        // locked, the clock text stops updating.
                        if (dialogId == 5 && isSpriteActive(5, 9)) {
                            long saveTime = readLong(464);
                            long now = System.currentTimeMillis();
                            if (isUnlocked() && daysBetween(now, saveTime) > 0) {
                                setFlagBit(472, 0, false);
                            }

                            boolean locked = !isUnlocked() && daysBetween(now, saveTime) > 0;
                            if (!locked) {
                                showClockText(now);
                            } else {
                                setItemLoop(5, 0, true);
                                setFrameIndex(5, 0, 47);
                                setItemFlag(5, 9, false);
                                setItemFlag(5, 8, false);
                            }
                        }

                        handleInputState();
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                onStageChanged(action);
                break;
            case 7:
                updateStore(action);
                break;
            case 8:
                buildScreen(action);
                break;
            case 9:
                handleNavInput(action);
                break;
            case 10:
                runState(action);
                break;
            case 11:
                updateListPage(action);
                break;
            case 12:
                switch (action) {
                    case 0:
                        resetSlots(false);
                        showPage(61);
                        if (errorShown) {
                            enterLevel(errorText, errorCode, errorDetailX, errorDetailY, errorDetailZ);
                        } else {
                            setTextId(61, 12, 326);
                        }

                        setItemFlag(61, 10, hasSaved);
                        setTextId(61, 10, 371);
                        break;
                    case 2:
                        // Selections count only while page 61 is the active page.
                        if (activeScreen == 61 && active) {
                            switch (selectedItem) {
                                case 2:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    break;
                                case 4:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    enterLevel(GLLib.getString(2566), 61, 12, 3, 17);
                                    break;
                                case 6:
                                    // The trimmed text from page 61 item 12 becomes the string at
                                    // 104. Screen 1 tests that string to choose the first-run
                                    // path.
                                    writePackedString(104, getText(61, 12).trim(), 17);
                                    saveData[0] = 0;
                                    forceFlag = false;
                                    applyServerConfig();
                                    flagX |= true;
                                    flagY |= true;
                                    // -1 at 535 is treated as a special case, here and on screen
                                    // 40. In that case a 5000 message is queued instead of moving
                                    // to state 5.
                                    if (readInt(535) == -1) {
                                        if (soundEnabled) {
                                            openMenu(1);
                                        }

                                        queueMessageAction(5000, 5, formatKeyText(isBusy() ? 2702 : 2457, formatAmount(5000, true, Integer.MAX_VALUE)), GLLib.getString(2456));
                                        break;
                                    }
                                    lastScreen = currentScreen;
                                    nextState = 5;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                updateSoundScreen(action);
                break;
            case 14:
                updateSettingsScreen(action);
                break;
            case 15:
                updateLanguageScreen(action);
                break;
            case 16:
                enterScreen(action);
                break;
            case 17:
                onPhaseEvent(action);
                break;
            case 18:
                updateMenuB(action);
                break;
            case 19:
                updateGuideScreen(action);
                break;
            case 20:
                handleMenuAction2(action);
                break;
            case 21:
                onScreenEvent(action);
                break;
            case 22:
                runPhase2(action);
                break;
            case 23:
                switch (action) {
                    case 0:
                        // Action 0 loads this screen's saved copy into savedState, and action 1
                        // writes it back. currentScreen must index savedStates, and each row must
                        // be at least savedState.length long.
                        System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                        clearScreen();
                        // assetsLoaded is set once and never cleared in this method, so this block
                        // runs on the first entry only.
                        if (!assetsLoaded) {
                            setFrameIndex(76, 9, 26);
                            resetTable();
                            assetsLoaded = true;
                            GLLib.openPack("/6");
                            // Pack "/6" must be open first. Entry 5 is used when a save exists,
                            // otherwise 6.
                            eventQueue = (short[][]) GLLib.loadPackData(hasSaved ? 5 : 6);
                            showPage(0);
                            initGameState(false);
                            showPage(76);
                            gameActive = true;
                            gameMode2 = 6;
                            resultView = 0;
                        }
                        break;
                    case 1: {
                        int screenIndex = currentScreen;
                        System.arraycopy(savedState, 0, savedStates[screenIndex], 0, savedState.length);
                        break;
                    }
                    case 2:
                        runCommandQueue();
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (action) {
                    case 0:
                        GLLib.graphics.setColor(0);
                        GLLib.fillRect(GLLib.graphics, 0, 0, 854, 480);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (action) {
                    case 0:
                        setItemFlag(9, 13, false);
                        resetBoard();
                        setFrameIndex(76, 9, isHardMode() ? 17 : 26);
                        setFrameIndex(9, 2, bonusCount);
                        setFrameIndex(9, 0, bonusCount);
                        setRangeFlag(11, 0, 7, true);
                        setItemLoop(65, 0, true);
                        setRangeFlag(14, 0, 9, true);
                        setItemFlag(62, 0, true);
                        setItemLoop(62, 0, true);
                        clearPending();
                        resetSlots(true);
                        activeWidgetId = 5;
                        widgetActive = true;
                        break;
                    case 2: {
                        gameActive = true;
                        prepareRound();
                        animFrame = 0;
                        activeCount = 0;
                        actionCount = 0;
                        releaseSprite(sprites[2]);
                        // In hard mode every path ends in a break that leaves this action switch.
                        // The table setup after this block runs only outside hard mode.
                        if (isHardMode()) {
                            cashTotal = 0;
                            comboCount = 0;
                            comboStreak = 0;
                            roundLocked = false;
                            bonusPending = false;
                            frameCounter = 0;
                            cursorIndex = -1;
                            finished = false;
                            // Sized from the current playerCount. Seat 0 gets -1 as its second
                            // argument and all other seats get 0.
                            players = new Player[playerCount];

                            for (int i = 0; i < playerCount; ++i) {
                                players[i] = new Player(i, i == 0 ? -1 : 0);
                            }

                            if (gameMode2 == 0 || gameMode2 == 1) {
                                sendSaveState(false, 0);
                            }

                            setText(64, 4, "");
                            setTextId(64, 9, 1085);
                            setDrawFlags(64, 9, 1);
                            nextPhase = 2;
                            updateButtonStates();
                            lastScore = readInt(535);
                            // Mode 2 leaves for state 35 when an extra life is offered, otherwise
                            // for state 36. It never reaches the buy-in below.
                            if (gameMode2 == 2) {
                                if (extraLifeOffered) {
                                    // Integer division drops the remainder, so a total of 1000
                                    // sends 333.
                                    sendSaveState(false, readInt(535) / 3);
                                    lastScreen = currentScreen;
                                    nextState = 35;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                }

                                isPremium = false;
                                lastScreen = currentScreen;
                                nextState = 36;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                break;
                            }

                            setTextId(9, 13, 1111);
                            setItemFlag(9, 13, true);
                            // The buy-in is taken from the stored total, and the current player's
                            // chips are synced to the new total.
                            addToTotals(-minBuyIn, false);
                            if (isHardMode() && gameActive && currentPlayer != null) {
                                currentPlayer.chips = readInt(535);
                            }

                            lastScreen = currentScreen;
                            nextState = 35;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        }

                        // Counters reset before seating; activePlayerCount starts from 0.
                        activePlayerCount = 0;
                        playerCursor = 0;
                        frameCounter = 0;
                        cursorIndex = -1;
                        betCounter = 0;
                        savedOption = saveData[551];
                        turnCount = 0;
                        buyConfirmed = false;
                        buyStep = 0;
                        justMoved = true;
                        isSubmitted = true;
                        isDirty = false;
                        secondaryDirty = false;
                        clearPending();
                        roundEnded = false;
                        // Table parameters come from rows 2–6. Most modes seat 9 and mode 5 seats
                        // 2. In mode 3, a row 6 value of 2 gives reserveCount 2 and
                        // remainingSpawns 3, matching the N and N+1 shown on page 30.
                        if (autoContinue) {
                            baseBet = getRowValue(3);
                            costLimit = getRowValue(2);
                            tableLimit = getRowValue(4);
                            prizeAmounts = getFrameData();
                            playerCount = 9;
                            bonusSkip = -1;
                            switch (gameMode2) {
                                case 0:
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 1:
                                    bonusTier = getRowValue(6);
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 3:
                                    remainingSpawns = (reserveCount = getRowValue(6)) + 1;
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 4:
                                    bigBlindAmount = getRowValue(6);
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 5:
                                    bonusSkip = getRowValue(5);
                                    playerCount = 2;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // bonusCount and difficultyOffset hold 8 and a mode-based offset only
                            // while baseBet is read. Both are 0 when this branch ends. playerCount
                            // keeps its earlier value on this path.
                            bonusCount = 8;
                            difficultyOffset = gameMode2 == 2 ? 0 : 1;
                            baseBet = getRowValue(3);
                            difficultyOffset = 0;
                            bonusCount = 0;
                        }

                        // With autoContinue, each bonusCount owns four entries, one per
                        // difficultyOffset 0–3, starting at 35. For example, bonusCount 2 and
                        // offset 1 give 8 + 35 + 1 = 44. Otherwise the base is 29 for mode 2 or
                        // 32, plus pendingX.
                        int profileIndex = autoContinue ? (bonusCount << 2) + 35 + difficultyOffset : (gameMode2 == 2 ? 29 : 32) + pendingX;
                        GLLib.debugLog("profileArray = " + profileIndex);
                        // The pack has to be opened again here because other screens open other
                        // packs.
                        GLLib.openPack("/6");
                        dealScript = (byte[]) GLLib.loadPackData(profileIndex);
                        buildCardTable();
                        initArrays();
                        // -1 means no bonus for this table.
                        if (bonusSkip != -1) {
                            bonusValue = bonusTable[bonusSkip];
                        }

                        // There are always nine seats. bettingLevels has one entry fewer (8), and
                        // messageLog holds 27 lines.
                        players = new Player[9];
                        playerSlots = new Player[9];
                        messageLog = new String[27];
                        messageCount = 0;
                        bettingLevels = new int[players.length - 1];
                        // Mode 3 fills the slots and marks random ones ready. Mode 5, and any
                        // other mode with two or fewer players, plays heads-up with seats 0 and 5.
                        // Mode 6 seats nobody here.
                        switch (gameMode2) {
                            case 3:
                                buildSlots();
                                markRandomSlotsReady();
                                break;
                            case 5:
                                addSlot(new Player(0, -1));
                                addSlot(new Player(5, 0));
                                break;
                            case 6:
                                break;
                            default:
                                if (playerCount > 2) {
                                    buildSlots();
                                    break;
                                }
                                addSlot(new Player(0, -1));
                                addSlot(new Player(5, 0));
                                break;
                        }

                        // Only the first activePlayerCount entries are touched, so seating must
                        // leave players[0..activePlayerCount-1] filled.
                        for (int i = 0; i < activePlayerCount; ++i) {
                            Player player = players[i];
                            player.setChips(tableLimit);
                            player.resetState();
                        }

                        updateButtonStates();
                        dealer = players[GLLib.randomInt(0, activePlayerCount)];
                        Player leftOpponent;
                        // Heads-up, the dealer is also leftSlot and rightSlot is the other player.
                        // Otherwise leftSlot is the next unit after the dealer, stepping by 3 in
                        // hard mode and by 1 otherwise.
                        if (activePlayerCount == 2) {
                            leftOpponent = dealer;
                        } else {
                            leftOpponent = findNextUnit(dealer, isHardMode() ? 3 : 1);
                        }

                        leftSlot = leftOpponent;
                        rightSlot = findNextUnit(leftOpponent, isHardMode() ? 3 : 1);
                        nextPhase = 0;
                        if (phase != nextPhase) {
                            phase = nextPhase;
                        }

                        (Player.sharedChannels = new SoundChannels()).setOwner(sprites[12]);
                        Player.sharedChannels.setSequence(4, -1);
                        lastScreen = currentScreen;
                        nextState = 34;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 26: {
                int cashBetLimit;
                switch (action) {
                    case 0: {
                        cashBetLimit = readInt(535);
                        // The limit is counted in big blinds. With a blind of 100 and a table
                        // limit of 2000, cash 50 gives 5000 ≥ 2000, so the limit is 20; cash 10
                        // gives 1000 < 2000, so it is 10. bigBlindAmount must not be 0 because it
                        // is a divisor here and below.
                        maxBetLimit = bigBlindAmount * cashBetLimit >= tableLimit ? tableLimit / bigBlindAmount
                                : cashBetLimit;
                        // Out of chips counts only in phase 0. It switches both texts to the rebuy
                        // wording.
                        boolean outOfChips = currentPlayer.getStack() <= 0 && phase == 0;
                        resetTable();
                        setTextId(15, 3, outOfChips ? 1064 : 1077);
                        setTextId(15, 8, outOfChips ? 1065 : 1078);
                        drawScreen(4);
                        showPage(15);
                        // The track is the item width minus half a frame-10 width at each end. For
                        // example, itemW 300 and frame width 40 give margin 20, width 260, and x =
                        // drawX + 20.
                        int margin = sprites[6].getFrameWidth(10) / 2;
                        sliderScreen = 15;
                        sliderItem = 21;
                        selectItem(sliderScreen, sliderItem);
                        // drawX and itemW describe the item chosen by selectItem, so that call
                        // must come first.
                        int left = drawX;
                        sliderWidth = itemW - (margin << 1);
                        sliderX = margin + left;
                        // The start position is the current stage amount expressed in big blinds.
                        sliderValue = getStageDoubled() / bigBlindAmount;
                        sliderMax = maxBetLimit;
                        sliderMin = 1;
                        sliderPos = sliderValue;
                        sliderDragging = false;
                        applySliderToWidget();
                        // Shown as "current/max" in chip amounts, so slider units are multiplied
                        // back by bigBlindAmount.
                        setText(15, 14, formatAmount(sliderValue * bigBlindAmount, true, Integer.MAX_VALUE) + "/"
                                + formatAmount(maxBetLimit * bigBlindAmount, true, Integer.MAX_VALUE));
                        break;
                    }
                    case 1:
                        pendingMessage = null;
                        break;
                    case 2:
                        if (isCurrentScreen(15)) {
                            switch (getStateValue(15)) {
                                case 1:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    cashBetLimit = readInt(535);
                                    // Cash is compared in slider units, the same units maxBetLimit
                                    // was clamped to. A shortfall opens screen 14 with the needed
                                    // amount in pendingCost.
                                    if (cashBetLimit < sliderPos) {
                                        pendingCost = sliderPos;
                                        openScreen(14, 13, true);
                                        break screenSwitch;
                                    }
                                    // The stored total drops by sliderPos and the player gains
                                    // sliderPos × bigBlindAmount chips. Position 5 with a blind of
                                    // 100 takes 5 and adds 500.
                                    addToTotals(-sliderPos, true);
                                    currentPlayer.addChips(sliderPos * bigBlindAmount);
                                    // Only the local player's stack is synced.
                                    if (currentPlayer == localPlayer) {
                                        currentPlayer.syncStack();
                                    }

                                    enterMenu(true, true, 1);
                                    break;
                                case 2:
                                    // If the current player cannot act in phase 0, they finish
                                    // last. With more than three players this leads to phase 10.
                                    // Otherwise the prize for the last place is paid and phase 9
                                    // follows, so prizeAmounts needs at least activePlayerCount
                                    // entries.
                                    if (!canAct(currentPlayer) && phase == 0) {
                                        cursorIndex = activePlayerCount - 1;
                                        if (activePlayerCount > 3) {
                                            nextPhase = 10;
                                            if (phase != nextPhase) {
                                                phase = nextPhase;
                                            }
                                        } else {
                                            addToTotals(prizeAmounts[cursorIndex], true);
                                            nextPhase = 9;
                                            if (phase != nextPhase) {
                                                phase = nextPhase;
                                            }
                                        }
                                    } else if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    break;
                                default:
                                    break;
                            }

                            drawStatusPanel();
                            break;
                        }

                        // Reached only when isCurrentScreen(15) is false; the branch above breaks
                        // before this.
                        handleSliderDrag();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 27:
                switch (action) {
                    case 0:
                        resetSlots(false);
                        if (resultView == 0) {
                            showPage(35);
                            // The link button appears only for a non-null linkUrl longer than 10
                            // characters.
                            setItemFlag(35, 3, linkUrl != null && linkUrl.length() > 10);
                        } else {
                            showPage(36);
                            setItemFlag(36, 3, linkUrl != null && linkUrl.length() > 10);
                            // The show button is live only while the current player is still in
                            // and the round is not locked. Frame 133 marks it live and 127 marks
                            // it off.
                            boolean showShowButton = !currentPlayer.isEliminated() && !roundLocked;
                            setItemLoop(36, 5, showShowButton);
                            setFrameIndex(36, 5, showShowButton ? 133 : 127);
                        }

                        setTextId(35, 10, gameMode2 == 6 ? 2558 : 2425);
                        drawScreen(4);
                        break;
                    case 1:
                        resetSlots(false);
                        break;
                    case 2:
                        if (active) {
                            switch (getStateValue(35)) {
                                case 2:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    break;
                                case 3:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    // Any exception from openUrl is dropped and the screen stays
                                    // as it is.
                                    try {
                                        GLLib.appInstance.openUrl(linkUrl);
                                    } catch (Exception e) {
                                    }
                                    break;
                                case 4:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(13, 11, true);
                                    break;
                                case 5:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    lastScreen = currentScreen;
                                    nextState = 14;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                case 6:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    lastScreen = currentScreen;
                                    nextState = 18;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                case 7:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(17, 11, true);
                                    break;
                                case 8:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(0, 11, true);
                                    break;
                                default:
                                    break;
                            }

                            // Both result pages are polled. Page 36 has an extra button 5, so its
                            // later buttons sit one number higher than the matching ones on page
                            // 35.
                            switch (getStateValue(36)) {
                                case 2:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    break;
                                case 3:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    try {
                                        GLLib.appInstance.openUrl(linkUrl);
                                    } catch (Exception e) {
                                    }
                                    break;
                                case 4:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(13, 11, true);
                                    break;
                                case 5:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    // Outside mode 2, the player must have finished before screen
                                    // 20 opens. Otherwise a message dialog is shown.
                                    if (gameMode2 != 2 && !finished) {
                                        openDialog(GLLib.getString(1104), false, 0, false, true, true, 11);
                                        break;
                                    }

                                    openScreen(20, 11, true);
                                    break;
                                case 6:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    lastScreen = currentScreen;
                                    nextState = 14;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                case 7:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    lastScreen = currentScreen;
                                    nextState = 18;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                case 8:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(17, 11, true);
                                    break;
                                case 9:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(0, 11, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (action) {
                    case 0:
                        drawScreen(lastArg);
                        clearSlots();
                        pageDirty = false;
                        showPage(currentScreenId);
                        if (lastScreen != 28) {
                        }
                        break;
                    case 1:
                        showFlag = false;
                        break;
                    case 2:
                        if (currentScreenId == 51) {
                            layoutPopup(15, 30, 3, 51);
                        }

                        // The poll runs only while showFlag is set and gameMode is 9, because &&
                        // stops early. Result 10 opens screen 25 and any other result opens 22. If
                        // the poll returns 1, the block below polls again in the same call.
                        if (showFlag && gameMode == 9 && (gameMode = GLLib.pollResult()) != 9) {
                            toggleItem(currentScreenId);
                            if (gameMode == 10) {
                                openScreen(25, 13, false);
                            } else {
                                openScreen(22, 13, false);
                            }
                        }

                        // Key 43 or 45 with gameMode 1 waits for the poll result. Result 3 or 8
                        // opens screen 22, and 3 also clears bit 0 at 530. Any other result
                        // refreshes and returns to the menu.
                        if ((lastKeyCode == 43 | lastKeyCode == 45) && gameMode == 1 && (gameMode = GLLib.pollResult()) != 1) {
                            toggleItem(currentScreenId);
                            if (gameMode == 3 | gameMode == 8) {
                                if (gameMode == 3) {
                                    setFlagBit(530, 0, false);
                                }

                                openScreen(22, 13, false);
                            } else {
                                refreshPending = true;
                                enterMenu(true, true, 1);
                            }
                        }

                        if (activeScreen == currentScreenId) {
                            if (active) {
                                toggleItem(currentScreenId);
                                pageDirty = true;
                            }

                            // pageDirty becomes true on the first toggle and is cleared only on
                            // action 0. After that, any pending action runs the selected item's
                            // action.
                            if (hasPendingAction && pageDirty) {
                                runItemAction(getItemAction(selectedItem));
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (action) {
                    case 0:
                        // The prompt is shown once. This path, like every action-0 path, leaves
                        // through screenSwitch and skips the dirty reset below.
                        if (levelPromptPending) {
                            levelPromptPending = false;
                            openDialog(formatKeyText(2561, GLLib.getString(bonusCount + 19)), false, 29, false, true, true, 8);
                            break screenSwitch;
                        }

                        if (lastScreen == 4 || lastScreen == 39) {
                            resetCursor(0);
                        }

                        resetTable();
                        resetSlot(4, 4);
                        showPage(76);
                        // Coming back from screen 33 keeps the chosen bonusCount. Every other
                        // entry recomputes it.
                        if (lastScreen != 33) {
                            bonusCount = findLastValid();
                        }

                        drawSummary();
                        break screenSwitch;
                    case 1:
                        break;
                    case 2:
                        // Selections are taken only once page 4's layer has finished.
                        if (activeScreen == 4 && active && isLayerDone(activeScreen)) {
                            switch (selectedItem) {
                                case 5:
                                    shiftSelection(-1);
                                    if (soundEnabled) {
                                        openMenu(5);
                                    }
                                    break;
                                case 6:
                                    shiftSelection(1);
                                    if (soundEnabled) {
                                        openMenu(5);
                                    }
                                    break;
                                case 7:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    lastScreen = currentScreen;
                                    nextState = 5;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    // Items 8–11 map to offsets 0–3. Item 10 gives 2. This matches
                                    // the four profile entries per bonusCount used by screen 25.
                                    difficultyOffset = selectedItem - 8;
                                    gameMode2 = getRowValue(0);
                                    lastScreen = currentScreen;
                                    nextState = 33;
                                    transitionReady = true;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (TileScene.isLayerDone(4) && !dirty) {
                            TileScene.selectItem(4, 19);
                            boolean onSlider = GLLib.isPointerInRect(TileScene.drawX, TileScene.drawY, TileScene.itemW,
                                    TileScene.itemH);
                            // A swipe starts only on the slider item, with no item active and no
                            // swipe already running. dragStartX -1 means no swipe.
                            if (GLLib.isPointerDown(0) && onSlider && !dragEnabled && !active && dragStartX == -1) {
                                dragStartX = GLLib.pointerX;
                                if (soundEnabled) {
                                    openMenu(5);
                                }
                            } else if (GLLib.isPointerUp(0) && dragStartX != -1) {
                                if (onSlider && !dragEnabled && !active) {
                                    // A move of 30 px or less is ignored. A larger move shifts by
                                    // one against its direction. Pressing at 100 and releasing at
                                    // 150 gives dx 50, then 1, then shiftSelection(-1).
                                    int dx = GLLib.pointerX - dragStartX;
                                    if (Math.abs(dx) > 30) {
                                        if (dx != 0) {
                                            dx = dx > 0 ? 1 : -1;
                                        }

                                        shiftSelection(-dx);
                                    }
                                }

                                // Any release ends the swipe, even off the slider.
                                dragStartX = -1;
                            }
                        }

                        if (TileScene.isLayerDone(4) && dirty) {
                            drawSummary();
                            showPage(4);
                            break;
                        }
                        break screenSwitch;
                    case 3:
                        drawLevelList();
                        break screenSwitch;
                    default:
                        break screenSwitch;
                }
                // Reached only after action 1 or after the redraw in action 2. Every other path
                // breaks past it.
                dirty = false;
                break;
            case 30:
                updateScoreScreen(action);
                break;
            case 31:
                updateOptionScreen(action);
                break;
            case 32:
                layoutLobby(action);
                break;
            case 33:
                switch (action) {
                    case 0:
                        resetTable();
                        showPage(76);
                        // The page depends on the mode. Modes without a page get -1 and nothing is
                        // shown. In mode 3, item 15 shows row 6 plus one and item 14 shows row 6,
                        // the same spawn and reserve counts that screen 25 sets.
                        switch (gameMode2) {
                            case 0:
                            case 4:
                            case 5:
                                listScreenId = 28;
                                // formatRules is indexed by localeIndex, so it needs an entry for
                                // every locale index in use.
                                setText(28, 4, GLLib.formatWithValue(GLLib.getString(gameMode2 + 27), formatRules[localeIndex]));
                                setText(28, 9, getRowText(2));
                                setText(28, 10, getRowText(3));
                                setText(28, 12, getRowText(5));
                                setText(28, 15, GLLib.getString(bonusCount + 19));
                                setText(28, 11, getRowText(4));
                                setTextId(listScreenId, 16, getRowValue(1));
                                break;
                            case 1:
                                listScreenId = 27;
                                setText(27, 10, getRowText(2));
                                setText(27, 11, getRowText(3));
                                setText(27, 13, getRowText(5));
                                setText(27, 14, GLLib.getString(bonusCount + 19));
                                setText(27, 12, getRowText(4));
                                setTextId(listScreenId, 16, getRowValue(1));
                                break;
                            case 2:
                                listScreenId = 29;
                                setText(29, 8, getRowText(2));
                                setText(29, 9, getRowText(3));
                                setText(29, 10, getRowText(4));
                                setText(29, 13, GLLib.getString(bonusCount + 19));
                                setTextId(listScreenId, 14, getRowValue(1));
                                break;
                            case 3:
                                listScreenId = 30;
                                setText(30, 11, getRowText(2));
                                setText(listScreenId, 12, getRowText(3));
                                setText(listScreenId, 13, getRowText(4));
                                setText(listScreenId, 15, String.valueOf(getRowValue(6) + 1));
                                setText(listScreenId, 14, String.valueOf(getRowValue(6)));
                                setText(listScreenId, 19, GLLib.getString(bonusCount + 19));
                                setTextId(listScreenId, 20, getRowValue(1));
                                setText(listScreenId, 16, getRowText(5));
                                break;
                            default:
                                listScreenId = -1;
                                break;
                        }

                        if (listScreenId != -1) {
                            showPage(listScreenId);
                        }
                        break;
                    case 2:
                        if (listScreenId != -1) {
                            // This break leaves the action switch, so nothing is queued while the
                            // page is inactive.
                            if (activeScreen != listScreenId || !active) {
                                break;
                            }

                            switch (selectedItem) {
                                case 2:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    break screenSwitch;
                                default:
                                    // The entry cost is read again from row 2. As on screen 26, a
                                    // shortfall opens screen 14 with pendingCost set.
                                    costLimit = getRowValue(2);
                                    if (readInt(535) < costLimit) {
                                        pendingCost = costLimit;
                                        openScreen(14, 13, true);
                                        break screenSwitch;
                                    }
                                    lastScore = readInt(535);
                                    addToTotals(-costLimit, true);
                                    flagX = flagX;
                                    flagY |= true;
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }
                                    break;
                            }
                        }

                        // Reached after a paid pick, and on every update when no page is in use.
                        autoContinue = true;
                        queueData(25, connectHeader, true);
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                runSceneState(action);
                break;
            case 35:
                runPhaseSetup(action);
                break;
            case 36:
                updatePriceScreen(action);
                break;
            case 37:
                runConnectionStep(action);
                break;
            case 38:
                updateBonusScreen(action);
                break;
            case 39:
                switch (action) {
                    case 0:
                        // With no message to show, the screen queues block 5 instead.
                        if (pendingMessage == null) {
                            queueData(5, connectHeader, false);
                        } else {
                            clearSlots();
                            setText(26, 1, pendingMessage);
                            lastMessage = pendingMessage;
                            drawScreen(messageBackground);
                            showPage(26);
                        }
                        break;
                    case 1:
                        // The message is kept when the transition leads back to this same screen.
                        if (nextState != currentScreen) {
                            pendingMessage = null;
                        }
                        break;
                    case 2:
                        if (active && activeScreen == 26) {
                            toggleItem(26);
                        }

                        if (hasPendingAction) {
                            if (soundEnabled) {
                                openMenu(13);
                            }

                            // Either queue block menuSubId or go straight to that state. A direct
                            // move is never marked ready, and it redraws only when nextStateFlag
                            // is set.
                            if (!returnByQueue) {
                                int token2 = menuSubId;
                                boolean next = nextStateFlag;
                                lastScreen = currentScreen;
                                nextState = token2;
                                transitionReady = false;
                                transitionPending = true;
                                if (next) {
                                    pendingRedraw = true;
                                }
                            } else {
                                queueData(menuSubId, connectHeader, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (action) {
                    case 0:
                        resetTable();
                        showPage(77);
                        // A total of -1 is raised by one first, so bonusCost is added on top of
                        // that step.
                        if (readInt(535) == -1) {
                            addToTotals(1, false);
                            if (isHardMode() && gameActive && currentPlayer != null) {
                                currentPlayer.chips = readInt(535);
                            }
                        }

                        addToTotals(bonusCost, false);
                        if (isHardMode() && gameActive && currentPlayer != null) {
                            currentPlayer.chips = readInt(535);
                        }

                        flagX = flagX;
                        flagY |= true;
                        break;
                    case 2:
                        if (getStateValue(77) == 2) {
                            if (!bonusEnabled && soundEnabled) {
                                openMenu(13);
                            }

                            lastScreen = currentScreen;
                            // afterBonusState must be set before this screen opens, because the
                            // continue button jumps straight there.
                            nextState = afterBonusState;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 41:
                switch (action) {
                    case 0:
                        initTables();
                        resetSlots(false);
                        showPage(76);
                        showPage(42);
                        selectTab(lastState);
                        // A negative focus left by selectTab is clamped to the first entry.
                        if (focusIndex < 0) {
                            focusIndex = 0;
                        }

                        updateTurn();
                        break;
                    case 1:
                        releaseTables();
                        break;
                    case 2:
                        if (activeScreen == 42 && active) {
                            switch (selectedItem) {
                                // Item 13 leaves the screen and resets the selection, focus and
                                // start step. Item 17 does nothing here.
                                case 13:
                                    if (!fullAccess && soundEnabled) {
                                        openMenu(12);
                                    }

                                    enterMenu(true, true, 1);
                                    lastSelect = 0;
                                    focusIndex = 0;
                                    initialStep = 1;
                                    break;
                                case 17:
                                    break;
                                default:
                                    hintShown = false;
                                    lastSelect = 0;
                                    initialStep = 1;
                                    if (soundEnabled) {
                                        openMenu(5);
                                    }

                                    selectTab(selectedItem);
                                    clearScreen();
                                    break;
                            }
                        }

                        updateTurn();
                        // Touch scrolling and the slider are kept as negatives of each other. A
                        // scrollOffset of -120 puts the slider at 120, and dragging the slider
                        // sets scrollOffset back to -sliderPos.
                        if (handleTouch(2)) {
                            sliderPos = -scrollOffset;
                            applySliderToWidget();
                            initialStep = scrollOffset;
                        }

                        if (handleSliderDrag()) {
                            initialStep = scrollOffset = -sliderPos;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                switch (action) {
                    case 0:
                        resetTable();
                        showPage(85);
                        nextPhase = 0;
                        if (phase != nextPhase) {
                            phase = nextPhase;
                        }
                        break;
                    case 2:
                        if (phase != nextPhase) {
                            phase = nextPhase;
                        }

                        // Each update runs one phase and then advances nextPhase: 0 sets up
                        // loading, 1 connects, 2 loads the game and stores the locale bytes 534
                        // and 533, as screen 1 step 1 does. Because nextPhase keeps growing, every
                        // phase from 3 on takes the default branch.
                        switch (phase) {
                            case 0:
                                loadingMenu = true;
                                initLoading();
                                gameMode = 9;
                                dialogId = -1;
                                statusText = "";
                                defaultTitle = "";
                                break;
                            case 1:
                                GLLib.prepareLoading();
                                connectAndPoll(true, true);
                                break;
                            case 2:
                                loadGameState(false);
                                saveData[534] = 1;
                                saveData[533] = (byte) localeIndex;
                                applyServerConfig();
                                loadingMenu = false;
                                break;
                            default:
                                drawStatusPanel();
                                flagX |= true;
                                flagY |= true;
                                setFlagBit(122, 0, true);
                                flagX |= true;
                                flagY = flagY;
                                openDialog(GLLib.getString(328), false, 12, false, true, true, 0);
                                break;
                        }

                        ++nextPhase;
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                updateMenu(action);
                break;
            case 44:
                updatePopupMenu(action);
                break;
            case 45:
                switch (action) {
                    case 0:
                        resetSlots(false);
                        drawScores();
                        showPage(54);
                        setMenuHighlight(54, 22, true);
                        break;
                    case 2:
                        if (refreshPending) {
                            refreshLobby();
                            refreshPending = false;
                        }

                        if (dirtyFlag) {
                            startGame();
                        }

                        // The poll result is read only while gameMode is 1. Result 8 opens screen
                        // 22 and any other result refreshes the lobby.
                        if (gameMode == 1 && (gameMode = GLLib.pollResult()) != 1) {
                            if (gameMode == 8) {
                                openScreen(22, 13, true);
                            } else {
                                refreshLobby();
                            }
                        }

                        if (activeScreen == 54 && active) {
                            switch (selectedItem) {
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24: {
                                    if (soundEnabled) {
                                        openMenu(21);
                                    }

                                    // Items 15–24 enter the digits 0–9, so item 19 enters 4.
                                    // Presses after five digits are ignored.
                                    int digit = selectedItem - 15;
                                    if (recentCursor < 5) {
                                        recentPicks[recentCursor++] = digit;
                                    }

                                    drawScores();
                                    break;
                                }
                                case 25:
                                    if (soundEnabled) {
                                        openMenu(21);
                                    }

                                    // Deletes the last digit and puts -1 back in its slot.
                                    if (recentCursor > 0) {
                                        recentPicks[--recentCursor] = -1;
                                    }

                                    drawScores();
                                    break;
                                case 26:
                                    if (soundEnabled) {
                                        openMenu(21);
                                    }

                                    resetScores();
                                    drawScores();
                                    break;
                                case 27:
                                    if (soundEnabled) {
                                        openMenu(13);
                                    }

                                    openScreen(26, 13, true);
                                    break;
                                case 28:
                                    // Only a full five-digit entry is checked. A shorter one plays
                                    // the error sound and shows message 2567.
                                    if (recentCursor == 5) {
                                        flagX = flagX;
                                        flagY |= true;
                                        enterMenu(true, true, 1);
                                        drawStatusPanel();
                                        if (isLoading()) {
                                            if (GLLib.isValidCode(parseDecimal(recentPicks))) {
                                                if (soundEnabled) {
                                                    openMenu(13);
                                                }

                                                endBonusRound();
                                                setFlagBit(531, 0, false);
                                                resetScores();
                                                // navHistory is a ring of five entries.
                                                // navHistoryCount must be at least 1 here, because
                                                // Java's % keeps the sign and 0 would give index -1.
                                                openScreen(4, 13, navHistory[(navHistoryCount - 1) % 5] == 43);
                                                break;
                                            }

                                            if (soundEnabled) {
                                                openMenu(17);
                                            }

                                            openScreen(5, 13, true);
                                        }
                                        break;
                                    }

                                    if (soundEnabled) {
                                        openMenu(17);
                                    }

                                    openDialog(GLLib.getString(2567), false, 0, true, true, true, 6);
                                    break;
                                case 43:
                                    if (soundEnabled) {
                                        openMenu(12);
                                    }

                                    resetScores();
                                    enterMenu(true, true, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 46:
                updateMenuA(action);
                break;
            case 47:
                updateSubMenu(action);
                break;
            case 48:
                handleMenuAction(action);
                break;
            case 50:
                updateOnlineScreen(action);
                break;
            case 51:
                updatePanel(action);
                break;
            case 52:
                switch (action) {
                    case 0:
                        resetTable();
                        showPage(66);
                        // Connection is started only once. Each entry to this screen rearms the
                        // 30-second timer 8 for the current screen.
                        if (!Connection.isStarted()) {
                            Connection.start();
                        }

                        isFinished = false;
                        setTimer(8, 30000L, currentScreen);
                        // Mode 0 clears queued requests before asking for the own user. Mode 1
                        // asks for the user list. Other modes send nothing.
                        switch (accountMode) {
                            case 0:
                                Connection.clearRequests();
                                Connection.requestUser("me");
                                break;
                            case 1:
                                Connection.requestUserList();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        handleStateUpdate();
                        break;
                    default:
                        break;
                }
                break;
            case 53:
                updateInfoScreen(action);
                break;
            default:
                break;
        }

        // Runs after every call that was not frozen, including calls that left through the
        // screenSwitch label.
        finishScreenAction(action);
    }
}
