package com.solsatra.android.GAND.GloftT3MF.S854x480;

// Table menu screens (sound, online login, settings and language), table reset and scrolling.
public final class Table extends GameBase {

    public static boolean flagX;
    public static boolean flagY;

    /**
     * -1 means no screen has been entered yet.
     */
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;

    private static byte[] connectHeader = {
        0, 0, 10, 75, 0, 5, 5, 5
    };

    private static boolean onlineReady;

    public static int gameMode2;
    public static int difficulty;

    private static boolean bonusEnabled;

    private static boolean hasSaved;
    public static Player[] players;
    public static Player localPlayer;

    private static boolean busy;
    private static String defaultTitle;
    private static Player[] deadUnits;
    private static int[] iconNameKeys2;
    private static int[] itemFlags2;
    private static int[] itemIcons;
    private static int[] itemCounts;
    private static int[] costValues;
    private static short[] shopItemIds;
    private static short[] shopItemPrices;
    private static int[] bettingLevels;

    public static int playerCount;
    private static int deadCount;
    private static int deadNameCount;
    private static String[] deadNames;
    private static short[][] levelTable;
    private static short[][] layout;

    private static int[] levelCosts;

    private static short[] frameTable;
    private static short[] codes;

    private static byte[] lookupRowA;
    private static byte[] lookupRowB;
    private static byte[] lookupColA;
    private static byte[] lookupColB;
    private static byte[] comboTable;

    private static byte[][] packedRows;

    private static String[] logLines;
    private static Player[] logUnits;
    private static int logHead;
    private static int logCount;
    private static int layoutOffsetX;
    private static int maxHeight;
    private static int scrollPos3;
    private static boolean errorShown;
    private static int minBuyIn;
    private static int[][] layoutA;
    private static int[][] layoutB;
    private static int[][] layoutC;
    private static Connection2 connection;
    private static boolean finished;
    private static String logText;
    private static boolean logVisible;
    private static String roomName2;
    private static int chatChannel;

    private static SoundChannels[] actors;
    private static int[] actorStates;
    private static Object[] actorTargets;
    private static boolean[] actorDone;
    private static boolean[] slotLoop;
    private static String[] countries;
    private static byte[] formatRules;
    private static boolean dragging;
    public static boolean soundEnabled;
    private static boolean debugEnabled;
    private static int[] savedState;
    private static int[] pendingSlotA;
    private static int[] pendingSlotB;
    private static short[] cellStartX;
    private static short[] cellStartY;
    private static boolean[] cellActive;
    private static int[][] savedStates;
    private static boolean boardActive;
    private static boolean active;
    private static int activeScreen;
    private static int selectedItem;
    public static byte[] saveData;
    private static int localeIndex;

    private static boolean closeRequested;

    private static String savedUrl;
    private static boolean hasSavedConfig;
    private static int errorCode;
    private static int errorDetailX;
    private static int errorDetailZ;
    private static int errorDetailY;
    private static String errorText;

    private static boolean autoContinue;

    private static boolean loadingFlag;
    private static int baseY;
    public static boolean autoPlay;

    private static int menuScreenId;
    private static int viewportWidth, viewportHeight;

    private static String statusText;
    private static int lastMenuId = -1;
    private static int lastSubId = -1;

    private static boolean transitionPending;
    private static boolean transitionReady;
    private static boolean pendingRedraw;
    private static boolean initializing = false;

    /**
     * Sprite indices used go up to 29, and button indices up to 2.
     */
    public static Sprite[] sprites = new Sprite[30];
    public static Sprite[] buttons = new Sprite[6];

    private static boolean assetsLoaded;
    private static int currentMenu;
    private static int bonusCount = 0;
    private static int selectedRow;

    private static void updateSoundScreen(int anchorState) {
        switch (anchorState) {
            case 0:
                int enableId = 0;
                // This counts how many of bits 0..3 of flag group 523 are set, stopping at the
                // first unset bit.
                while (enableId < 4) {
                    if (!isFlagSet(523, enableId)) {
                        break;
                    }
                    ++enableId;
                }
                // the first time all four flags are set, mark it and show the message
                if (enableId != 4 || isFlagSet(523, 4)) {
                    notifyUnit(0, 0);

                    resetSlots(false);

                    resetSlot(24, 4);
                    resetSlot(76, 4);
                    enableId = 0;
                    while (enableId < 4) {
                        // Items 3..6 show frame 86 when their flag bit is set and 84 when it is
                        // not.
                        GameBase.setFrameIndex(24,
                                enableId + 3, isFlagSet(523, enableId) ? 86
                                        : 84);
                        enableId++;
                    }

                } else {
                    setFlagBit(523, 4, true);
                    queueMessageAction(500, 13,
                            GLLib.getString(2458),
                            GLLib.getString(2456));

                    // flagY |= false leaves flagY unchanged, so only flagX is raised here. The
                    // same pattern repeats after each settings change.
                    flagX = true;
                    flagY |= false;
                }
                break;
            case 2:
                if (active && activeScreen == 24) {
                    switch (selectedItem) {
                        default:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }

                            assetsLoaded = false;
                            // Items other than 2 land here. currentMenu is the item minus 3, and
                            // item 6 queues type 23 instead of 22.
                            currentMenu = selectedItem - 3;
                            bonusCount = 0;
                            autoContinue = false;

                            queueData(selectedItem == 6 ? 23
                                    : 22,
                                    connectHeader, true);
                            break;
                        case 2:
                            if (soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            // A screen change records the current screen, sets the target state
                            // and raises all three transition flags together.
                            lastScreen = currentScreen;
                            nextState = 5;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                    }
                }
                break;
        }
    }

    private static boolean isSoundConfirmationEnabled() {
        // Only the exact value "1" enables this. An absent property means disabled.
        return "1".equals(GloftT3MF.instance.getAppProperty("EnableSoundConfirmation"));
    }

    private static void initialize() throws a.a.f.h {
        initializing = true;
        loadingFlag = true;
        System.gc();

        boolean length = false;
        saveData = new byte[592];
        byte[] com = GLLib.readRecord("com");
        // Save data is built from two records: "com" must be exactly 535 bytes and "usr" exactly
        // 57, filling the 592-byte buffer. Any other length, or a missing record, resets the whole
        // buffer and leaves hasSavedConfig false.
        if (com == null || com.length != 535) {
            resetSaveData(true);
            length = false;
        } else {
            System.arraycopy(com, 0, saveData, 0, 535);
            com = GLLib.readKeyedRecord("usr", "usr".getBytes());
            if (com == null || com.length != 57) {
                resetSaveData(true);
                length = false;
            } else {
                System.arraycopy(com, 0, saveData, 535, 57);
                length = true;
            }
        }
        hasSavedConfig = length;
        // This is a signed byte, so baseY ranges from -128 to 127.
        baseY = saveData[490];

        // countries and formatRules are parallel arrays indexed by localeIndex. Their order must
        // match the language screen, where item 3+i selects index i.
        countries = new String[8];
        formatRules = new byte[8];
        int dateIdx = 0;
        formatRules[dateIdx] = 0;
        countries[dateIdx++] = "en";
        formatRules[dateIdx] = 1;
        countries[dateIdx++] = "de";
        formatRules[dateIdx] = 2;
        countries[dateIdx++] = "fr";
        formatRules[dateIdx] = 3;
        countries[dateIdx++] = "it";
        formatRules[dateIdx] = 4;
        countries[dateIdx++] = "es";
        formatRules[dateIdx] = 5;
        countries[dateIdx++] = "pt";
        formatRules[dateIdx] = 15;
        countries[dateIdx++] = "th";
        formatRules[dateIdx] = 16;
        countries[dateIdx++] = "vi";
        // no language stored yet: pick it from the device locale
        if (saveData[533] == -1) {
            String localeStr = System.getProperty("microedition.locale");
            dateIdx = 0;
            if (localeStr != null) {
                // Only the lowercased language part is compared. For example, "de-DE" becomes
                // "de", which is index 1.
                String localeLang = localeStr.substring(0, 2)
                        .toLowerCase();
                if (localeLang != null) {
                    for (int i = 0; i < countries.length; i++) {
                        if (countries[i].equals(localeLang)) {
                            dateIdx = i;
                            break;
                        }
                    }
                }
            }
            localeIndex = dateIdx;
        } else {
            localeIndex = saveData[533];
        }
        // On first run, sound and the second option both default to on, stored in bytes 2 and 3.
        if (!hasSavedConfig) {
            Table.soundEnabled = true;
            Table.debugEnabled = true;
            saveData[2] = Table.soundEnabled ? (byte) 1 : 0;
            saveData[3] = Table.debugEnabled ? (byte) 1 : 0;
        } else {
            Table.soundEnabled = saveData[2] != 0;
            Table.debugEnabled = saveData[3] != 0;
        }
        GLLib.prepareGraphics();

        Sprite.setCacheMode(1);
        Sprite.setFrameDelay(0, 120);
        writeSaveSlots(localeIndex);
        initializing = false;
        // The language code is written to slot 527 only when nothing is stored there yet.
        if (readString(527) == null) {
            writePackedString(527, countries[localeIndex], 2);
        }
        GameBase.loadSprites("/4", 0x5d, sprites, buttons);

        // These arrays are sized to the 0x5d sprites loaded just above. A pending slot value of -1
        // means empty.
        savedState = new int[0x5d];
        pendingSlotA = new int[0x5d];
        pendingSlotB = new int[0x5d];
        cellStartX = new short[0x5d];
        cellStartY = new short[0x5d];
        cellActive = new boolean[0x5d];
        savedStates = new int[54][0x5d];
        boardActive = true;
        int j = 0;
        while (j < pendingSlotA.length) {
            pendingSlotA[j] = -1;
            pendingSlotB[j] = -1;
            j++;
        }
        // Each of the 25 actors owns 13 consecutive ints in actorStates, 325 in total. All actors
        // start marked done.
        actors = new SoundChannels[25];
        actorStates = new int[13 * actors.length];
        actorTargets = new Object[actors.length];
        actorDone = new boolean[actors.length];
        slotLoop = new boolean[actors.length];

        j = 0;
        while (j < actors.length) {
            actorDone[j] = true;
            j++;
        }

        // Button
        GLLib.openPack("/2");
        // The pack number is taken from the path, so "/2" yields 2.
        initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 0, 0, -1);
        initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 1, 0, -1);
        initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 2, 0, -1);

        // Palettes are read from pack "/2" and must be read before it is closed.
        buttons[0].setPaletteData((short[]) GLLib.readPackObject(6));
        buttons[1].setPaletteData((short[]) GLLib.readPackObject(7));
        buttons[2].setPaletteData((short[]) GLLib.readPackObject(8));

        GLLib.closePack();

        setupPackPage(0);
        setupPackPage(0x00000001);
        setupPackPage(0x00000002);

        GLLib.openPack("/3");
        initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 1, 12, -1);
        initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 29, 0, -1);
        initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 13, 12, -1);
        initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 8, 16, -1);
        initSpriteFrame(Integer.parseInt("/3".substring(1)), sprites, 21, 12, -1);

        GLLib.openSoundPack("/0");
        SoundChannels.init(32);
        dragging = true;
        GLLib.openPack("/7");
        byte[] data = GLLib.readPackBytes(13);
        // An empty sound entry is skipped instead of loaded.
        if (data.length != 0) {
            SoundChannels.loadSound(data, GLLib.soundType, 13, false, 1);
        }
        GLLib.closePack();

        // A failure loading this entry is ignored, and initialization goes on.
        try {
            GLLib.loadPackEntry("/1", 1, 0);
        } catch (Exception e) {
        }
        GLLib.openPack("/6");

        layoutA = (int[][]) GLLib.readPackObject(7);
        layoutB = (int[][]) GLLib.readPackObject(8);
        layoutC = (int[][]) GLLib.readPackObject(9);
        layout = (short[][]) GLLib.readPackObject(11);
        levelCosts = (int[]) GLLib.readPackObject(12);
        frameTable = (short[]) GLLib.readPackObject(1);
        codes = (short[]) GLLib.readPackObject(19);
        iconNameKeys2 = (int[]) GLLib.readPackObject(15);
        itemCounts = (int[]) GLLib.readPackObject(18);
        costValues = (int[]) GLLib.readPackObject(10);
        itemFlags2 = (int[]) GLLib.readPackObject(17);
        itemIcons = (int[]) GLLib.readPackObject(16);
        shopItemIds = (short[]) GLLib.readPackObject(13);
        shopItemPrices = (short[]) GLLib.readPackObject(14);

        // SOCIAL
        String val = GloftT3MF.instance.getAppProperty("EnableOnline");
        // Only "0" disables online. Any other value, including an absent property, enables it and
        // passes the value to Connection.configure.
        if ("0".equals(val)) {
            hasSaved = false;
        } else {
            hasSaved = true;
            Connection.configure(val);
        }

        val = GloftT3MF.instance.getAppProperty("Chat-Enable");
        // autoPlay is set when chat is turned off or online is disabled.
        autoPlay = "0".equals(val) || !hasSaved;

        savedUrl = GloftT3MF.instance
                .getAppProperty("URL-SUPPORT");

        // selectItem fills drawX/drawY as a side effect, so the viewport must be read right after
        // it.
        GameBase.selectItem(91, 11);
        viewportWidth = GameBase.drawX;
        viewportHeight = GameBase.drawY;

        Input.init(GloftT3MF.instance, GloftT3MF.engine, 854, 480);

        try {
            if (isSimAvailable()) {
                new StringBuffer().append("ANDROID IAP: GetSimCountryIso")
                        .append(getSimCountry());
                new StringBuffer().append("ANDROID IAP: GetSimOperator")
                        .append(getSimOperator());
                new StringBuffer().append("ANDROID IAP: GetSimOperatorName")
                        .append(getSimOperatorName());

                new StringBuffer().append("ANDROID IAP: GetRMSSimCountryIso")
                        .append(readString(123));

                new StringBuffer().append("ANDROID IAP: GetRMSSimOperator")
                        .append(readString(223));

                new StringBuffer().append("ANDROID IAP: GetRMSSimOperatorName")
                        .append(readString(323));

                // stored operator differs from the current SIM operator
                boolean changed = (readString(223) == null) ? false : !readString(223).equals(getSimOperator());

                // On an operator change, store data is reset and bit 0 of four flag groups is
                // cleared. saveSettings() then persists this.
                if (changed) {
                    GLLib.resetStoreData();
                    setFlagBit(122, 0, false);
                    setFlagBit(530, 0, false);
                    setFlagBit(531, 0, false);
                    setFlagBit(591, 0, false);
                    flagX = true;
                    flagY = true;
                    saveSettings();
                }
            }
        } catch (Exception e) {
        }

        connectAndPoll(true, true);

        if (savedUrl != null) {
            // Every '^' in the support URL becomes '%' before the URL is formatted with the game
            // code.
            savedUrl = savedUrl.replace('^', '%');
            savedUrl = formatWithArg(savedUrl,
                    isLoading() ? "T3MF" : "TH3M");
        }

        // The level table comes from object 0 or 20 depending on isLoading(). Like all reads
        // below, it must happen before pack "/6" is closed.
        levelTable = (short[][]) GLLib.readPackObject(isLoading() ? 0 : 20);

        Player.rankTable = (int[][]) GLLib.readPackObject(21);
        packedRows = (byte[][]) GLLib.readPackObject(23);
        lookupRowA = (byte[]) GLLib.readPackObject(27);
        lookupRowB = (byte[]) GLLib.readPackObject(26);
        lookupColA = (byte[]) GLLib.readPackObject(25);
        lookupColB = (byte[]) GLLib.readPackObject(24);
        comboTable = (byte[]) GLLib.readPackObject(28);

        Player.scratchBytes = GLLib.readPackBytes(22);
        Player.countA = 8;
        // The first two ints of entry 22 give countB and countC. countA is fixed at 8.
        Player.countB = GLLib.readIntAt(Player.scratchBytes, 0);
        Player.countC = GLLib.readIntAt(Player.scratchBytes, 4);
        Player.scratchInts = new int[3];
        Player.pairEquity = new int[13][13];
        for (int i = 0; i < 13; i++) {
            for (int j2 = 0; j2 < 13; j2++) {
                // Each entry is scaled by 100 through 10-bit fixed point: (x << 10) * 1000 / (10
                // << 10). For example, x = 7 gives 7168000 / 10240 = 700. A byte is at most 127,
                // so 127 * 1024 * 1000 still fits in an int. packedRows must hold at least 13 rows
                // of 13 entries.
                Player.pairEquity[i][j2] = (packedRows[i][j2] << 10) * 1000
                        / (10 << 10);
            }
        }

        GLLib.closePack();
    }

    private static void updateOnlineScreen(int result) {
        switch (result) {
            case 0:
                resetSlots(false);

                GameBase.setText(60, 22,
                        statusText != null ? statusText
                                : "");

                // The password field is displayed masked with '*'.
                GameBase.setText(60, 8,
                        defaultTitle != null ? maskText(defaultTitle, '*', false)
                                : "");

                GameBase.setItemState(60, 20,
                        isInputBlocked());

                resetSlot(60, 4);

                // A stored error is shown again each time the screen is rebuilt.
                if (errorShown) {
                    enterLevel(errorText, errorCode,
                            errorDetailX, errorDetailY, errorDetailZ);
                }
                break;
            case 2:
                // Selections are ignored unless screen 60 is the active one.
                if (!active || activeScreen != 60) {
                    return;
                }

                switch (selectedItem) {

                    case 6:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        enterLevel(GLLib.getString(2101),
                                60, 8, 8, 17);
                        break;
                    case 7:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        enterLevel(GLLib.getString(2100),
                                60, 22, 3, 17);
                        break;
                    case 9:// account creation page
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        GLLib.openLink("https://accounts.example/account/creation");
                        break;
                    case 11:// login
                        // The user name is checked before the password. It must be non-null and at
                        // least 3 characters, and a rejection plays channel 17 and opens a dialog.
                        if (statusText == null || "".equals(statusText)
                                || statusText.length() < 3) {
                            if (soundEnabled) {
                                startChannel(17, 1, 7);
                            }
                            openDialog(GLLib.getString(2579), false, 0,
                                    true, true, true, 11);
                        } else if (defaultTitle == null
                                || "".equals(defaultTitle)) {
                            if (soundEnabled) {
                                startChannel(17, 1, 7);
                            }
                            openDialog(GLLib.getString(2588), false, 0,
                                    true, true, true, 11);
                        } else {
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            // Credentials and login type are set before the login action is
                            // queued.
                            Connection.setUserName(statusText);
                            Connection.setPassword(defaultTitle);
                            Connection.setLoginType("gllive");
                            // Byte 532 records whether item 20 of the login screen is shown.
                            saveData[532] = GameBase.isSpriteVisible(60, 20) ? (byte) 1 : 0;

                            queueSlotAction(0,
                                    chatChannel,
                                    47,
                                    false, false);
                        }
                        break;
                    case 13:// password recovery page
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        GLLib.openLink("https://accounts.example/login/recover-password");
                        break;
                    case 17:// BACK
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    case 20:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        break;
                }
                break;
        }
    }

    private static void resetGameState() {
        setFrameIndex(76, 9, 17);

        // In mode 2, the local player's chips go back to the totals unless hard mode applies and
        // the player is busted. In other modes under hard mode, minBuyIn is returned unless the
        // game finished.
        if (gameMode2 == 2) {
            if (!(isHardMode() && localPlayer.isBusted())) {
                addToTotals(localPlayer.chips, true);
            }
        } else if (isHardMode()) {
            if (!finished) {
                addToTotals(minBuyIn, true);
            }
        }

        logHead = 0;
        logCount = 0;

        logText = "";
        logLines = null;
        logUnits = null;
        logVisible = false;

        Player.screen = null;

        bonusEnabled = false;
        busy = false;
        playerCount = 0;
        deadCount = 0;
        deadNameCount = 0;

        // Each player's references are cleared before the array is dropped.
        Player[] list = players;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    Player player = list[i];
                    player.cards = null;
                    player.bestCards = null;
                    player.handValues = null;
                    player.nameLabel = null;
                    player.actionLabel = null;
                    player.chatLine = null;
                    player.avatar = null;
                    player.avatarFrame = null;
                    player.stats = null;
                    list[i] = null;
                }
            }
        }
        deadNames = null;
        players = null;
        deadUnits = null;
        bettingLevels = null;
        selectedRow = -1;

        // The room is left and state saved while the connection still exists. Disconnecting comes
        // last.
        if (connection != null) {

            Connection.leaveRoom(roomName2,
                    Connection.getUserId());

            Connection.saveState();

            connection.disconnect();
            connection = null;
        }
    }

    private static void updateSettingsScreen(int param) throws a.a.a.c {
        switch (param) {
            case 0:
                resetSlots(false);

                prepareScreen(11);

                // Screen 32 is used when bonusEnabled, and screen 31 otherwise. The rest of this
                // method works on that id.
                menuScreenId = bonusEnabled ? 32
                        : 31;
                resetSlot(menuScreenId, 4);

                setText(menuScreenId, 1,
                        GLLib.formatText(GLLib.getString(2585),
                                formatRules[localeIndex]));

                if (!bonusEnabled) {
                    setItemFlag(menuScreenId, 15,
                            readString(104) != null);

                    setItemFlag(menuScreenId, 17, hasSaved);
                } else {
                    setOffsetY(menuScreenId, 0);

                    // Without online, the offset is taken from item 20's position, which
                    // selectItem writes into drawY.
                    if (!hasSaved) {
                        GameBase.selectItem(menuScreenId, 20);
                        setOffsetY(menuScreenId, GameBase.drawY);
                    }

                    setFrameIndex(menuScreenId, 0, hasSaved ?
                            138
                            : 139);
                }

                // Items 2 and 7 are shown when no bonus is active, or at difficulty 0 outside mode
                // 6.
                setItemFlag(menuScreenId, 2, (difficulty == 0 && gameMode2 != 6) || !bonusEnabled);
                setItemFlag(menuScreenId, 7, (difficulty == 0 && gameMode2 != 6) || !bonusEnabled);

                setItemFlag(menuScreenId, 9, !bonusEnabled);

                setItemFlag(menuScreenId, 13, hasSaved);
                setItemFlag(menuScreenId, 8, hasSaved);

                setItemState(menuScreenId, 4, soundEnabled);
                setItemState(menuScreenId, 5, debugEnabled);
                setItemState(menuScreenId, 6, saveData[1] != 0);
                setItemState(menuScreenId, 7, saveData[4] != 0);
                break;

            case 1:
                resetSlots(false);
                break;
            case 2:
                switch (getStateValue(menuScreenId)) {
                    case 3:
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }

                        enterMenu(true, true, 1);
                        break;
                    case 4:
                        selectItem(menuScreenId, selectedItem);

                        // focused is read after selectItem, so it reflects the item just toggled.
                        // When sound is turned off, no confirmation sound plays, because
                        // soundEnabled is already false.
                        soundEnabled = focused;
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        saveData[2] = focused ? (byte) 1 : 0;
                        flagX = true;
                        flagY |= false;
                        break;
                    case 5:
                        selectItem(menuScreenId, selectedItem);

                        debugEnabled = focused;
                        // Turning this off stops the channel found for code 0, if there is one.
                        // Turning it on starts channel 25 when bonusEnabled, and otherwise calls
                        // notifyUnit.
                        if (!debugEnabled) {
                            int channelFound = findIndexByCode(0);
                            if (channelFound != -1) {
                                SoundChannels.stop(channelFound);
                                SoundChannels.update();
                            }
                        } else {
                            if (bonusEnabled) {
                                startChannel(25, 1, 7);
                            } else {
                                notifyUnit(0, 0);
                            }
                        }

                        saveData[3] = focused ? (byte) 1 : 0;
                        flagX = true;
                        flagY |= false;
                        break;
                    case 6:
                        selectItem(menuScreenId, selectedItem);
                        saveData[1] = focused ? (byte) 1 : 0;
                        flagX = true;
                        flagY |= false;

                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        // Turning the option on gives a 200 ms vibration as feedback.
                        if (saveData[1] != 0) {
                            GLLib.vibrate(200);
                        }
                        break;
                    case 7:
                        selectItem(menuScreenId, selectedItem);
                        saveData[4] = focused ? (byte) 1 : 0;
                        flagX = true;
                        flagY |= false;

                        if (soundEnabled)
                            startChannel(13, 1, 7);
                        break;
                    case 8:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        lastScreen = currentScreen;
                        nextState = 53;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    case 9:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        lastScreen = currentScreen;
                        nextState = 15;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    case 11:
                        lastScreen = currentScreen;
                        nextState = 19;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    case 13:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        // closeRequested is set before the transition to state 44 begins.
                        closeRequested = true;
                        lastScreen = currentScreen;
                        nextState = 44;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;

                    case 15:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        openScreen(11, 8, true);
                        break;
                    case 16:
                        lastScreen = currentScreen;
                        nextState = 3;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;

                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        if (debugEnabled) {
                            notifyUnit(0, 0);
                        }
                        break;
                    case 17:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        GLLib.midlet.openBrowser("https://accounts.example/login/index");
                        break;
                }
                break;
        }
    }

    private static void updateLanguageScreen(int param) {
        switch (param) {
            case 0:
                resetSlots(false);

                // Twelve slots exist, but only the first 8 have languages. Slots 8..11 are hidden.
                // The text item 27+i stays hidden while it still gets the text id 2601 +
                // formatRules[i].
                for (int i = 0; i < 12; i++) {
                    boolean visible = i < 8;
                    GameBase.setItemFlag(90, 3 + i, visible);
                    GameBase.setItemFlag(90, 15 + i, visible);
                    GameBase.setItemFlag(90, 27 + i, false);

                    if (visible) {
                        GameBase.setTextId(90, 27 + i,
                                formatRules[i] + 2601);
                    }

                    // selectItem loads the item into GameBase's shared fields. visible and
                    // frameIndex are changed there, and writeItem stores them back, so this order
                    // must be kept.
                    GameBase.selectItem(90, 15 + i);

                    GameBase.visible = visible;
                    if (visible) {
                        GameBase.frameIndex = formatRules[i];
                    }

                    GameBase.writeItem(90, 15 + i);
                }
                // Items 39 and 40 are mutually exclusive, depending on isSpecialState().
                GameBase.setItemFlag(90, 39, isSpecialState());
                GameBase.setItemFlag(90, 40, !isSpecialState());

                resetSlotFlags();
                resetSlot(90, 4);

                // The highlight moves to item 40 of screen 90 only while one of the remembered ids
                // is still -1. Otherwise the earlier highlight is kept.
                if (lastSubId != -1 && lastMenuId != -1) {
                    break;
                }
                setHighlight(lastSubId, lastMenuId, false);
                lastSubId = 90;
                lastMenuId = 40;
                setHighlight(lastSubId, lastMenuId, true);
                break;
            case 2:
                // A state value of -1 means nothing was chosen on screen 90.
                if (getStateValue(90) != -1) {
                    if (selectedItem == 40) {
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }

                        saveData[533] = (byte) localeIndex;
                        flagX = true;
                        flagY |= false;

                        enterMenu(true, true, 1);
                    } else if (selectedItem == 39) {
                        if (!isSoundConfirmationEnabled() && soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // Confirming marks byte 534 and stores the chosen language. Packages are
                        // reloaded only in the special state.
                        saveData[534] = (byte) 1;

                        saveData[533] = (byte) localeIndex;
                        flagX = true;
                        flagY |= false;

                        enterMenu(false, false, 1);

                        if (isSpecialState()) {
                            loadPackages();
                            writeSaveSlots(localeIndex);
                        }
                    } else {
                        if (!isSoundConfirmationEnabled() && soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        // Items 3..10 map to localeIndex 0..7. For example, item 5 gives "fr".
                        // countries has 8 entries, so any item outside that range would index past
                        // it.
                        localeIndex = selectedItem - 3;

                        // The language code is written before loadPackages(), and the save slots
                        // are rewritten after it. This is the same order used on the other
                        // branches.
                        writePackedString(527, countries[localeIndex], 2);
                        saveData[533] = (byte) localeIndex;
                        saveData[534] = 1;

                        loadPackages();
                        flagX = true;
                        flagY |= false;

                        writeSaveSlots(localeIndex);

                        GameBase.resetNames();

                        resetSlotFlags();
                        GameBase.clearScreen();

                        if (!isSpecialState()) {
                            drawStatusPanel();
                        }
                    }
                }
                break;
        }
    }

    private static boolean hasPendingOnlineTask() {
        // All three conditions must hold: hard mode, online ready, and a positive count at 543.
        return isHardMode() && onlineReady && readInt(543) > 0;
    }

    private static void updateScrollPosition() {
        if (!GLLib.isPointerReleased(0)) {
            // While the pointer is held, the vertical drag delta is added and then clamped to
            // [layoutOffsetX, maxHeight]. For example, 50 plus a 30-pixel drag gives 80, which
            // clamps to 60 when maxHeight is 60. If the lower bound exceeds the upper, the lower
            // bound wins.
            scrollPos3 = scrollPos3 + (GLLib.pointerY - GLLib.lastPointerY);
            int minVal = layoutOffsetX;
            int maxVal = maxHeight;
            scrollPos3 = Math.max(Math.min(scrollPos3, maxVal), minVal);
        }
    }

}
