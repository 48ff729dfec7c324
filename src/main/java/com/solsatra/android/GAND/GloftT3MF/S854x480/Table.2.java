package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class Table extends GameBase {
    private static boolean screenChangeReset;
    private static boolean keepPreviousScreen;
    private static boolean screenChanged;
    private static boolean secondarySelectionLocked;
    private static int[] cashTextIds;
    private static int[] cashItemNumbers;
    private static int[] cashSelection;
    private static int[] cashHover;
    private static int[] cashChecked;
    private static String[] cashLabels;
    private static String[] cashPrices;
    private static String[] cashTitles;
    private static int[] currentSelection;
    private static int[] currentHover;
    private static int secondarySelection;
    private static int activeTab;
    private static int tabLayoutMode;
    private static boolean gameModeChanged;
    private static boolean popupShown;
    private static int savedScroll;
    private static int cashCount;
    private static int[] tab5Hover;
    private static String[] tab5Labels;
    private static int[] tab5Values;
    private static int[] tab5States;
    private static int[] listSelection;
    private static int[] listTextIds;
    private static int[] listHover;
    private static int[] listItemIds;
    private static boolean refreshPending;
    private static boolean listEmpty;
    private static int listIndex;
    private static int[] tab3Ids;
    private static int[] tab3Selection;
    private static int[] tab3Hover;
    private static String[] tab3Labels;
    private static int[] tab3Values;
    private static int[] tab3States;
    private static int[] tab6Ids;
    private static int[] tab6Selection;
    private static int[] tab6Hover;
    private static String[] tab6Labels;
    private static int[] tab6Values;
    private static int[] tab6States;
    private static int[] tab7Ids;
    private static int[] tab7Selection;
    private static int[] tab7Hover;
    private static String[] tab7Labels;
    private static int[] tab7Values;
    private static int[] tab7States;
    private static int[] tab4Ids;
    private static int[] tab4Selection;
    private static int[] tab4Hover;
    private static String[] tab4Labels;
    private static int[] tab4Values;
    private static int[] tab4States;
    private static int[] tab5Ids;
    private static int[] tab5Selection;
    private static boolean muteBackSound;
    private static int shopCounter;
    private static int scrollStart;
    private static int scrollLength;
    private static int scrollOffset;
    private static int scrollMin;
    private static int scrollStep;
    private static int scrollPosition;
    private static int scrollScreenId;
    private static int scrollElementId;
    private static boolean scrollVertical;
    public static boolean soundEnabled;
    public static byte[] saveData;
    public static int currentScreen = -1;
    private static int nextScreen = -1;
    private static int previousScreen = -1;
    public static Sprite[] sprites = new Sprite[30];
    private static int selectedIndex = 0;
    private static int gameMode = -1;
    private static int currentTab = 47;
    private static int tabTitleId = -1;
    private static int shopPage = 1;
    public static boolean primarySelectionChanged;
    public static boolean secondarySelectionChanged;

    /** Store screen: phase 0 sets it up, 1 releases it, 2 runs one update. */
    private static void updateStoreScreen(int phase) {
        switch (phase) {
            case 0:
                {
                    if (isLoading() && (gameMode == 0 | gameMode == -1)) {
                        runStateMachine(true);
                    }
                    // Only slots 0 and 1 are filled, so slots 2 and 3 stay null and never count as
                    // entries.
                    cashLabels = new String[4];
                    cashLabels[0] = GLLib.getShopText(2, "Cash");
                    cashLabels[1] = GLLib.getShopText(3, "Cash");
                    resetSlots(false);
                    resetSlot(76, 4);
                    resetSlot(46, 4);
                    resetSlot(currentTab, 4);
                    int tab = currentTab;
                    currentTab = tab;
                    GameBase.setElementTextId(46, 4, tab == 47 ? 2523 : 2591);
                    GameBase.selectedItem = -1;
                    GameBase.hoverItem = -1;
                    GameBase.pressedItem = -1;
                    GameBase.listOffset = 0;
                    if (tab == 47) {
                        GameBase.setElementParam(43, 2, 18);
                        if (isLoading()) {
                            String[] labels = new String[cashLabels.length];
                            cashCount = 0;
                            for (int index = 0; index < cashLabels.length; index++) {
                                labels[index] = cashLabels[index];
                                // Only labels that are non-null, not a single space and not empty
                                // are counted. With none, the arrays below are zero-length.
                                if (cashLabels[index] != null && !" ".equals(cashLabels[index]) && !"".equals(cashLabels[index])) {
                                    cashCount++;
                                }
                            }
                            cashSelection = new int[cashCount];
                            cashHover = new int[cashCount];
                            cashChecked = new int[cashCount];
                            cashItemNumbers = new int[cashCount];
                            cashTextIds = new int[cashCount];
                            cashPrices = new String[cashCount];
                            cashTitles = new String[cashCount];
                            for (int index = 0; index < cashLabels.length; index++) {
                                if (cashLabels[index] != null && !cashLabels[index].equals(" ") && !"".equals(cashLabels[index])) {
                                    // With a single label, every entry is written to slot 0. With
                                    // two or more, each entry lands at its own label index, so the
                                    // present labels must fill the leading slots of the
                                    // cashCount-sized arrays.
                                    cashItemNumbers[cashCount == 1 ? 0 : index] = index + 1;
                                    cashTextIds[cashCount == 1 ? 0 : index] = index + 2057;
                                    cashPrices[cashCount == 1 ? 0 : index] = index == 0 ? formatAmount(250000, false, 10000) : formatAmount(650000, false, 10000);
                                    if (cashCount == 1) {
                                        labels[0] = cashLabels[index];
                                        // With a single label, one of the first two labels is
                                        // nulled here, and labels[1] is cleared so only labels[0]
                                        // is bound.
                                        cashLabels[!" ".equals(cashLabels[0]) && !"".equals(cashLabels[0]) ? 1 : 0] = null;
                                        labels[1] = null;
                                        cashTitles[0] = new StringBuffer().append(GLLib.getString(2694))
                                                .append(cashCount != 1 && index <= 2 ? labels[1] : labels[0]).toString();
                                    } else {
                                        cashTitles[index] = new StringBuffer().append(GLLib.getString(2694)).append(labels[index]).toString();
                                    }
                                }
                            }
                            // A single entry uses list mode 1, and any other count uses mode 0.
                            GameBase.setupList(currentTab, cashCount == 1 ? 1 : 0, 44, -1, 6, false, false);
                            currentHover = cashHover;
                            currentSelection = cashSelection;
                            GameBase.bindIntArray(4, 5, currentSelection);
                            GameBase.bindIntArray(4, 7, currentHover);
                            GameBase.bindIntArray(5, 5, cashChecked);
                            GameBase.bindIntArray(7, 2, cashTextIds);
                            GameBase.bindIntArray(2, 0, cashItemNumbers);
                            GameBase.bindStringArray(5, 6, cashTitles);
                            GameBase.bindStringArray(3, 6, labels);
                            GameBase.bindStringArray(8, 6, cashPrices);
                        }
                    } else {
                        GameBase.setElementParam(43, 2, 28);
                        if (isLoading()) {
                            setupLabelMenu();
                            int halfWidth = sprites[8].getFrameWidth(78) / 2;
                            scrollScreenId = 48;
                            scrollElementId = 3;
                            GameBase.setScrollElement(scrollScreenId, scrollElementId);
                            // Half a knob is trimmed from each end so the knob stays on the track.
                            // For example, a width of 200 and a frame width of 20 give a length of
                            // 180, starting at elementX + 10.
                            scrollLength = GameBase.elementWidth - (halfWidth << 1);
                            scrollStart = halfWidth + GameBase.elementX;
                            scrollOffset = 0;
                            // Slider positions are the negated list scroll values, so the minimum
                            // is -scrollRange and values written back are negated again.
                            scrollMin = -GameBase.scrollRange;
                            scrollPosition = -GameBase.scrollValue;
                            scrollStep = 1;
                            scrollVertical = false;
                            applySliderToWidget();
                        }
                    }
                    // This restores the labels nulled above, so the next setup counts both again.
                    // Label 0 is reloaded only when both are null, and label 1 is always reloaded.
                    if (cashLabels[0] == null && cashLabels[1] == null) {
                        cashLabels[0] = GLLib.getShopText(2, "Cash");
                    }
                    cashLabels[1] = GLLib.getShopText(3, "Cash");
                    boolean canBuy;
                    // Buying is offered only in modes 2 and 8 or when flag 530 bit 0 is set. The
                    // two related elements are also shown only while loading.
                    if (gameMode != 2 && gameMode != 8 && !isFlagSet(530, 0)) {
                        canBuy = false;
                    } else {
                        canBuy = true;
                    }
                    GameBase.setElementVisible(46, 5, canBuy && isLoading());
                    GameBase.setElementVisible(46, 7, canBuy && isLoading());
                    GameBase.setElementVisible(46, 6, isLoading());
                    GameBase.setElementVisible(48, 2, isLoading());
                    GameBase.setElementVisible(48, 1, isLoading());
                    break;
                }
            case 1:
                clearShopData();
                break;
            case 2:
                if (isLoading()) {
                    if (currentTab == 47) {
                        updateListNavigation(1);
                    } else {
                        // Keyboard or list movement runs first and pulls the slider to the new
                        // scroll. After that, a slider drag pushes its position back to the list
                        // and to savedScroll.
                        if (updateListNavigation(2)) {
                            scrollPosition = -GameBase.scrollValue;
                            applySliderToWidget();
                            savedScroll = GameBase.scrollValue;
                        }
                        if (updateScrollBar()) {
                            savedScroll = GameBase.scrollValue = -scrollPosition;
                        }
                    }
                }
                if (refreshPending) {
                    refreshStore();
                }
                // Mode 9 is re-queried on every update until it becomes something else.
                if (gameMode == 9) {
                    gameMode = GLLib.queryGameMode();
                }
                // The mode is queried again only while it is 1, and a change away from 1 is
                // recorded for handling at the end of this update.
                if (gameMode == 1 && (gameMode = GLLib.queryGameMode()) != 1) {
                    gameModeChanged = true;
                }
                if (isLoading()) {
                    handleInput: {
                        if (GameBase.itemConfirmed) {
                            fillPattern(currentSelection);
                            if (currentTab == 48) {
                                if (isItemEquipped(GameBase.selectedItem)) {
                                    // On tab 48 an equipped entry is marked 0 and any other entry
                                    // 1; other tabs always mark 1.
                                    currentSelection[GameBase.selectedItem] = 0;
                                } else {
                                    currentSelection[GameBase.selectedItem] = 1;
                                }
                            } else {
                                currentSelection[GameBase.selectedItem] = 1;
                            }
                            if (cashChecked != null) {
                                fillPattern(cashChecked);
                                cashChecked[GameBase.selectedItem] = 1;
                            }
                            // a second press on the same entry activates it
                            if (GameBase.itemConfirmed && GameBase.selectedItem == GameBase.lastSelectedItem) {
                                // Tab 47 leaves the switch and continues to the purchase step
                                // below; tab 48 and every other tab leave handleInput, so they
                                // never reach it.
                                switch (currentTab) {
                                    case 47:
                                        break;
                                    case 48:
                                        if (!isItemEquipped(GameBase.selectedItem)) {
                                            if (isFlagSet(588, GameBase.selectedItem)) {
                                                if (soundEnabled) {
                                                    playSound(13, 1, 7);
                                                }
                                                equipItem(GameBase.selectedItem);
                                                selectedIndex = GameBase.selectedItem;
                                            } else {
                                                // Leaving only the switch here, not handleInput,
                                                // sends an unowned item on to the purchase step
                                                // below, and that step takes the startPurchase
                                                // branch under this same mode test.
                                                if (gameMode != 1 && gameMode != 2 && gameMode != 8 && !isFlagSet(530, 0)) {
                                                    break;
                                                }
                                                if (soundEnabled) {
                                                    playSound(13, 1, 7);
                                                }
                                                selectedIndex = GameBase.selectedItem;
                                                showDialog(gameMode == 1 ? GLLib.getString(2649) : GLLib.getString(2643), false, 0, true, false, true,
                                                        13);
                                            }
                                        }
                                        break handleInput;
                                    default:
                                        break handleInput;
                                }
                                if (gameMode != 1 && gameMode != 2 && gameMode != 8 && !isFlagSet(530, 0)) {
                                    if (soundEnabled) {
                                        playSound(13, 1, 7);
                                    }
                                    selectedIndex = GameBase.selectedItem;
                                    startPurchase();
                                    runStateMachine(true);
                                } else {
                                    if (soundEnabled) {
                                        playSound(13, 1, 7);
                                    }
                                    selectedIndex = GameBase.selectedItem;
                                    showDialog(gameMode == 1 ? GLLib.getString(2649) : GLLib.getString(2643), false, 0, true, false, true, 13);
                                }
                            } else if (soundEnabled) {
                                playSound(13, 1, 7);
                            }
                        } else {
                            fillPattern(currentHover);
                            // Hover is marked only over the selected entry, and the -1 check keeps
                            // this from indexing with -1.
                            if (GameBase.hoverItem == GameBase.selectedItem && GameBase.selectedItem != -1) {
                                currentHover[GameBase.hoverItem] = 1;
                            }
                        }
                    }
                    // A mode change is acted on only once. The flag is cleared before
                    // runStateMachine, and runStateMachine gets false only when the new mode is 3.
                    if (isLoading() && gameModeChanged) {
                        gameModeChanged = false;
                        runStateMachine(gameMode != 3);
                    }
                }
                if (getPressedElement(47) == 2) {
                    if (soundEnabled) {
                        playSound(13, 1, 7);
                    }
                    selectedIndex = 0;
                    shopPage = 1;
                    currentTab = 48;
                    // The next screen is the current one, so this change request stays on the
                    // store screen while currentTab switches to 48.
                    int screen = currentScreen;
                    previousScreen = currentScreen;
                    nextScreen = screen;
                    keepPreviousScreen = false;
                    screenChangeReset = true;
                    screenChanged = true;
                }
                switch (getPressedElement(46)) {
                    case 3:
                        {
                            if (!muteBackSound && soundEnabled) {
                                playSound(12, 1, 7);
                            }
                            if (currentTab == 47) {
                                goBack(true, true, 1);
                                break;
                            }
                            GameBase.selectedItem = 0;
                            selectedIndex = 0;
                            savedScroll = 1;
                            currentTab = 47;
                            // The same self-targeted screen change as above, this time returning
                            // to tab 47.
                            int screen = currentScreen;
                            previousScreen = currentScreen;
                            nextScreen = screen;
                            keepPreviousScreen = false;
                            screenChangeReset = true;
                            screenChanged = true;
                            break;
                        }
                    case 5:
                        if (soundEnabled) {
                            playSound(13, 1, 7);
                        }
                        // Unlike the tab switches, changes to screens 45 and 44 set
                        // keepPreviousScreen.
                        previousScreen = currentScreen;
                        nextScreen = 45;
                        keepPreviousScreen = true;
                        screenChangeReset = true;
                        screenChanged = true;
                        break;
                    case 6:
                        if (soundEnabled) {
                            playSound(13, 1, 7);
                        }
                        // The popup flag is cleared before screen 44 is entered.
                        popupShown = false;
                        previousScreen = currentScreen;
                        nextScreen = 44;
                        keepPreviousScreen = true;
                        screenChangeReset = true;
                        screenChanged = true;
                        break;
                    case 7:
                        if (soundEnabled) {
                            playSound(13, 1, 7);
                        }
                        openPopup(26, 13, true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** Items 0-2 are stored in saveData[103], the others in saveData[490]. */
    private static boolean isItemEquipped(int item) {
        // Byte 103 holds item + 16, so item 0 is stored as 16 and item 2 as 18. Byte 490 holds 5 -
        // item + 2594 - 2592, which is 7 - item, so item 3 is stored as 4 and item 4 as 3.
        return item <= 2 ? saveData[103] == item + 16 : saveData[490] == 5 - item + 2594 - 2592;
    }

    /**
     * Items 0-2 go to byte 103 and raise primarySelectionChanged; other items go to byte 490 and
     * raise secondarySelectionChanged. secondarySelection copies the stored byte unless
     * secondarySelectionLocked is set.
     */
    private static void equipItem(int item) {
        if (item <= 2) {
            saveData[103] = (byte) (item + 16);
            applyPrimaryItem();
            primarySelectionChanged |= true;
            secondarySelectionChanged = secondarySelectionChanged;
            refreshPrimaryStats();
            updatePrimaryDisplay();
        } else {
            // Same encoding that isItemEquipped reads: 7 - item, so item 5 is stored as 2.
            saveData[490] = (byte) (5 - item + 2594 - 2592);
            primarySelectionChanged = primarySelectionChanged;
            secondarySelectionChanged |= true;
            if (!secondarySelectionLocked) {
                secondarySelection = saveData[490];
            }
        }
        // The confirmation dialog is shown for both item groups after the store is updated.
        showDialog(formatTitle(2629, item + 2592), false, 0, true, true, true, 13);
    }

    private static final void selectTab(int tab) {
        tabLayoutMode = 0;
        Table.activeTab = tab;
        switch (tab) {
            case 3:
                tabTitleId = 485;
                GameBase.setElementParam(43, 2, 25);
                setupTabList(tab3Selection, tab3Hover, tab3States, tab3Ids, tab3Labels, tab3Values, tabTitleId);
                break;
            case 4:
                tabTitleId = 486;
                GameBase.setElementParam(43, 2, 25);
                setupTabList(tab4Selection, tab4Hover, tab4States, tab4Ids, tab4Labels, tab4Values, tabTitleId);
                break;
            case 5:
                tabTitleId = 487;
                GameBase.setElementParam(43, 2, 25);
                setupTabList(tab5Selection, tab5Hover, tab5States, tab5Ids, tab5Labels, tab5Values, tabTitleId);
                break;
            case 6:
                // Only tab 6 uses layout mode 1; every call resets the mode to 0 first.
                tabLayoutMode = 1;
                tabTitleId = 488;
                GameBase.setElementParam(43, 2, 10);
                setupTabList(tab6Selection, tab6Hover, tab6States, tab6Ids, tab6Labels, tab6Values, tabTitleId);
                break;
            case 7:
                tabTitleId = 491;
                GameBase.setElementParam(43, 2, 20);
                setupTabList(tab7Selection, tab7Hover, tab7States, tab7Ids, tab7Labels, tab7Values, tabTitleId);
                break;
            default:
                break;
        }
        // All tabs are disabled and highlighted first, then only the chosen one is restored.
        // Running these steps in the other order would leave the chosen tab disabled.
        for (int tabIndex = 3; tabIndex <= 7; tabIndex++) {
            GameBase.setElementEnabled(42, tabIndex, false);
            GameBase.setElementHighlighted(42, tabIndex, true);
        }
        GameBase.setElementEnabled(42, tab, true);
        GameBase.setElementHighlighted(42, tab, false);
        int halfWidth = sprites[8].getFrameWidth(78) / 2;
        scrollScreenId = 42;
        scrollElementId = 16;
        GameBase.setScrollElement(scrollScreenId, scrollElementId);
        scrollLength = GameBase.elementWidth - (halfWidth << 1);
        scrollStart = halfWidth + GameBase.elementX;
        scrollOffset = 0;
        scrollMin = -GameBase.scrollRange;
        scrollPosition = -GameBase.scrollValue;
        scrollStep = 1;
        scrollVertical = false;
        applySliderToWidget();
    }

    /** Owned items list screen: phase 0 sets it up, 1 releases it, 2 runs one update. */
    private static void updateOwnedListScreen(int phase) {
        switch (phase) {
            case 0:
                {
                    resetSlots(false);
                    resetSlot(88, 4);
                    // One flag per item id 0-23, and the count returned decides whether a list is
                    // built at all.
                    boolean[] owned = new boolean[24];
                    int ownedCount = collectOwnedItems(owned);
                    GameBase.selectedItem = -1;
                    GameBase.hoverItem = -1;
                    GameBase.pressedItem = -1;
                    GameBase.listOffset = 0;
                    listEmpty = ownedCount == 0;
                    GameBase.setElementVisible(88, 5, listEmpty);
                    GameBase.setElementVisible(88, 6, !listEmpty);
                    if (!listEmpty) {
                        GameBase.setupList(88, 11, 89, 1, 3, true, false);
                        listItemIds = new int[ownedCount];
                        listTextIds = new int[ownedCount];
                        listHover = new int[ownedCount];
                        listSelection = new int[ownedCount];
                        int slot = 0;
                        for (int item = 0; item < owned.length; item++) {
                            if (owned[item]) {
                                // listItemIds maps each list slot back to its item id, so gaps
                                // between owned items disappear from the list.
                                listItemIds[slot] = item;
                                listTextIds[slot] = item + 2164;
                                slot++;
                            }
                        }
                        GameBase.bindIntArray(2, 0, listItemIds);
                        GameBase.bindIntArray(4, 2, listTextIds);
                        GameBase.bindIntArray(5, 7, listHover);
                        GameBase.bindIntArray(5, 5, listSelection);
                        // The first scroll element supplies the sprite and frame read on the next
                        // line. The slider element is selected only after that, so swapping the
                        // two calls would measure the wrong frame.
                        GameBase.setScrollElement(88, 10);
                        int halfHeight = sprites[GameBase.elementSpriteIndex].getFrameHeight(GameBase.elementFrameIndex);
                        scrollScreenId = 88;
                        scrollElementId = 8;
                        scrollVertical = true;
                        GameBase.setScrollElement(scrollScreenId, scrollElementId);
                        // The track is shortened by the full frame height at each end. For
                        // example, a height of 300 and a frame of 20 give a length of 260,
                        // starting 20 below elementY.
                        scrollLength = GameBase.elementHeight - (halfHeight << 1);
                        scrollStart = halfHeight + GameBase.elementY;
                        scrollOffset = 0;
                        scrollMin = -GameBase.scrollRange;
                        scrollPosition = -GameBase.scrollValue;
                        scrollStep = 1;
                        applySliderToWidget();
                    }
                    boolean showScroll;
                    // The scroll controls appear only when there is a list and it has something to
                    // scroll.
                    if (!listEmpty && GameBase.scrollRange != 0) {
                        showScroll = true;
                    } else {
                        showScroll = false;
                    }
                    GameBase.setElementVisible(88, 3, showScroll);
                    GameBase.setElementVisible(88, 10, showScroll);
                    break;
                }
            case 1:
                // Phase 1 drops the list arrays; phase 0 must run again before phase 2 touches
                // them.
                listSelection = null;
                listTextIds = null;
                listHover = null;
                listItemIds = null;
                break;
            case 2:
                // The back button is checked first, and the break skips list handling on the
                // update that leaves.
                if (getPressedElement(88) == 7) {
                    if (soundEnabled) {
                        playSound(12, 1, 7);
                    }
                    goBack(true, true, 1);
                    break;
                }
                if (!listEmpty) {
                    if (updateListNavigation(1)) {
                        scrollPosition = -GameBase.scrollValue;
                        applySliderToWidget();
                    }
                    if (updateScrollBar()) {
                        GameBase.scrollValue = -scrollPosition;
                    }
                    if (GameBase.itemConfirmed) {
                        fillPattern(listSelection);
                        listSelection[GameBase.selectedItem] = 1;
                        if (soundEnabled) {
                            playSound(13, 1, 7);
                        }
                        if (GameBase.selectedItem == GameBase.lastSelectedItem) {
                            // The popup receives the item id, not the list slot.
                            listIndex = listItemIds[GameBase.selectedItem];
                            openPopup(23, 8, true);
                        }
                        // A confirm ends this update, so the hover marks are not refreshed on the
                        // same update.
                        break;
                    }
                    fillPattern(listHover);
                    if (GameBase.hoverItem == GameBase.selectedItem && GameBase.selectedItem != -1) {
                        listHover[GameBase.hoverItem] = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Indices 0-7 belong to tab 3, 8-15 to tab 4 and 16 on to tab 5. */
    private static int getTabValue(int index) {
        // Indices 0-7 map directly, 8-15 subtract 8, and 16 and above subtract 16. For example,
        // index 17 reads tab5Values[1].
        return index < 8 ? tab3Values[index] : index < 16 ? tab4Values[index - 8] : tab5Values[index - 8 - 8];
    }
}
