package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Image;

public final class BoardScreen extends GameBase {
    private static int introStep;
    private static String statusText;
    private static Image backgroundImage;
    private static boolean menuOpen;
    private static boolean needsRepaint;
    private static int menuSelection;
    private static int menuScroll;
    private static byte[] menuData;
    private static int[] menuItems;
    private static int[] menuItemStates;
    private static int[][] menuRects;
    private static int touchX;
    private static int touchY;
    private static boolean touchActive;
    private static boolean touchMoved;
    private static int touchTimer;
    private static boolean keyboardShown;
    private static Image overlayImage;
    private static boolean keyboardShift;
    private static int keyboardMode;
    private static String inputText;
    private static int popupType;
    private static boolean firstFrame;
    private static String popupTitle;
    private static boolean popupVisible;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static int languageIndex;
    private static int connectStep;
    private static int dealerSeat;
    private static int smallBlindSeat;
    private static int bigBlindSeat;
    private static int currentBet;
    private static int[] seatBets;
    private static int[] seatOrder;
    private static int potTotal;
    private static boolean roundOver;
    private static boolean handOver;
    private static int raiseAmount;
    private static boolean raiseSliderActive;
    private static boolean autoCheck;
    private static int minRaise;
    private static String messageText;
    private static int messageTimer;
    private static int messageX;
    private static int messageY;
    private static int messageWidth;
    private static int messageHeight;
    private static int messageColor;
    private static int messageStyle;
    private static boolean messagePending;
    private static boolean messageBlocking;
    private static boolean messageScroll;
    private static int messageLines;
    private static boolean confirmPending;
    private static int roundIndex;
    private static int turnIndex;
    private static boolean turnStarted;
    private static int turnTimer;
    private static boolean turnExpired;
    public static boolean gamePaused;
    private static boolean showdown;
    private static boolean allInShowdown;
    private static int[] communityCards;
    private static int[] communityCardStates;
    private static int[] cardPositionsX;
    private static int[] cardPositionsY;
    private static int[] cardTargets;
    private static String[] handNames;
    private static String[] winnerNames;
    private static String[] winnerHands;
    private static int[] winnerAmounts;
    private static int[] winnerSeats;
    private static int[] sidePots;
    private static String[] potLabels;
    private static String[] payoutLabels;
    private static int[] potSeats;
    private static int[] potAmounts;
    private static int[] potOwners;
    private static boolean potsSplit;
    private static int tableIndex;
    private static int tableCount;
    private static int tableScroll;
    private static int tableBuyIn;
    private static boolean tableLocked;
    private static int lobbyIndex;
    private static boolean lobbyLoaded;
    private static boolean lobbyRefresh;
    private static int lobbyPage;
    private static String lobbyTitle;
    private static String lobbySubtitle;
    private static int lobbyTimer;
    private static int lobbyScroll;
    private static int lobbySelection;
    private static int lobbyFilter;
    private static boolean onlineMode;
    private static boolean loggedIn;
    private static boolean loginPending;
    private static boolean loginFailed;
    private static boolean registerPending;
    private static int requestId;
    private static boolean requestPending;
    private static int requestState;
    private static int requestTimer;
    private static int requestRetries;
    private static int[] rankScores;
    private static String[] rankNames;
    private static int[] rankAvatars;
    private static int[] rankCountries;
    private static boolean rankLoaded;
    private static int[] friendScores;
    private static int[] friendAvatars;
    private static int[] friendCountries;
    private static int[] friendRanks;
    private static int[] friendStates;
    private static String[] friendNames;
    private static int friendCount;
    private static boolean friendsLoaded;
    private static int friendSelection;
    private static int friendScroll;
    private static boolean friendsRefresh;
    private static int statHandsPlayed;
    private static int statHandsWon;
    private static int statBiggestPot;
    private static int statBestHand;
    private static int statTournamentsWon;
    private static int statFlopsSeen;
    private static int statAllIns;
    private static int statFolds;
    private static int[] achievementValues;
    private static int[] achievementTargets;
    private static int[] achievementIcons;
    private static String[] achievementNames;
    private static int[] achievementRewards;
    private static int[] achievementStates;
    private static int[] questValues;
    private static int[] questTargets;
    private static int[] questIcons;
    private static String[] questNames;
    private static int[] questRewards;
    private static int[] questStates;
    private static int[] shopPrices;
    private static int[] shopAmounts;
    private static int[] shopIcons;
    private static String[] shopNames;
    private static int[] shopBonuses;
    private static int[] shopStates;
    private static int[] giftValues;
    private static int[] giftTargets;
    private static int[] giftIcons;
    private static String[] giftNames;
    private static int[] giftRewards;
    private static int[] giftStates;
    private static int[] bonusValues;
    private static int[] bonusIcons;
    private static boolean bonusAvailable;
    private static short[] slotReels;
    private static short[] slotTargets;
    private static int slotSpinTimer;
    private static int slotSpeed;
    private static int slotResult;
    private static int slotWin;
    private static boolean slotSpinning;
    private static int slotOffset;
    private static int slotStopIndex;
    public static Player[] players;
    private static Player[] seatPlayers;
    public static Player localPlayer;
    public static int playerCount;
    private static int seatCount;
    private static String[] seatNames;
    private static int seatSelection;
    private static int seatScroll;
    private static Player activeList;
    public static Player currentPlayer;
    private static int bonusTimer;
    private static int bonusStep;
    private static int bonusAmount;
    private static int wheelAngle;
    private static int wheelSpeed;
    private static boolean wheelSpinning;
    private static boolean wheelStopped;
    private static boolean wheelRewarded;
    private static int[][] wheelSegments;
    private static boolean wheelReady;
    private static int wheelResult;
    private static int wheelTimer;
    private static int wheelIndex;
    private static short[][] cardAnimFrames;
    private static short[][] chipAnimFrames;
    private static int[] animOffsets;
    private static int[] chipStackValues;
    public static CardSprite[][] seatCardSprites;
    public static int[] seatStates;
    public static int seatFocus;
    private static int seatTimer;
    public static int blindLevel;
    public static int blindTimer;
    public static boolean blindsRaised;
    public static CardSprite[] boardCardSprites;
    private static int dealStep;
    private static int dealTimer;
    private static int dealCard;
    private static int dealSeat;
    private static int dealX;
    private static int dealY;
    public static int smallBlind;
    public static boolean tournamentMode;
    private static byte[] deckCards;
    private static byte[] playerCards;
    private static byte[] boardCards;
    private static byte[] bestHand;
    private static byte[] handRanks;
    private static byte[] handKickers;
    private static byte[][] seatCards;
    public static int bigBlind;
    public static Player dealerPlayer;
    private static Player lastPlayer;
    public static Player winnerPlayer;
    public static int handNumber;
    public static int gameMode;
    private static int gameStep;
    private static int gameTimer;
    private static int gameSubStep;
    public static int currentTab;
    private static int previousTab;
    public static int selectedIndex2;
    private static int[] tabScroll;
    private static int tabCount;
    private static String tabTitle;
    private static int listIndex;
    private static int listCount;
    private static int listScroll;
    private static int listTop;
    private static int listBottom;
    private static int listItemHeight;
    private static int[] listValues;
    private static short[] listIcons;
    public static int[] settings;
    private static boolean tutorialActive;
    private static int tutorialStep;
    private static boolean tutorialDone;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    private static int hudHeight;
    private static int buttonX;
    private static int buttonY;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int sliderX;
    private static int sliderY;
    private static int sliderWidth;
    private static int sliderValue;
    private static boolean sliderDragging;
    public static int money;
    public static int experience;
    private static int level;
    private static short[] levelThresholds;
    private static Player opponentPlayer;
    private static int opponentIndex;
    static boolean debugEnabled;
    private static int energy;
    private static int energyTimer;
    private static boolean energyFull;
    private static boolean downloadActive;
    private static int downloadProgress;
    private static int downloadSize;
    private static int[] avatarIds;
    private static int[] avatarPrices;
    private static int[] avatarStates;
    private static int[] tableIds;
    private static int[] tablePrices;
    private static int[] tableStates;
    private static int avatarSelection;
    private static int avatarScroll;
    private static int avatarCount;
    private static boolean avatarChanged;
    private static boolean avatarBought;
    private static boolean avatarLocked;
    private static short[][] avatarFrames;
    private static String[] chatMessages;
    private static Player[] chatSenders;
    private static int chatCount;
    private static int chatScroll;
    private static int chatTimer;
    private static int chatSelection;
    private static Player chatPlayer;
    private static byte[] chatFlags;
    private static int chatIndex;
    public static int chatMode;
    private static int chatLimit;
    private static int emoteIndex;
    private static int emoteTimer;
    private static boolean emoteVisible;
    private static boolean emoteSent;
    private static int leaderboardType;
    private static int scrollTop;
    private static int scrollBase2;
    private static int leaderboardScroll;
    private static int leaderboardSelection;
    private static int rewardType;
    private static int rewardAmount;
    private static int rewardTimer;
    private static int[][] rewardTables;
    private static boolean rewardPending;
    private static int[][] prizeTables;
    private static int[][] payoutTables;
    private static boolean tournamentStarted;
    private static int tournamentRound;
    private static boolean tournamentWon;
    private static boolean tournamentLost;
    private static int tournamentPlace;
    private static Layout tournamentLayout;
    private static boolean revealAll;
    private static boolean cardsRevealed;
    private static boolean autoPlay;
    private static int autoPlayDelay;
    private static boolean fastMode;
    private static int fastModeTimer;
    private static boolean hintsEnabled;
    private static String userName;
    private static String userNickname;
    private static int userAvatar;
    private static boolean userRegistered;
    private static String userCountry;
    private static String userCredential;
    private static String userToken;
    private static boolean userVerified;
    private static int userLevel;
    private static Effect[] effects;
    private static int[] effectTimers;
    private static Object[] effectData;
    private static boolean[] effectActive;
    private static boolean[] effectLooping;
    private static String[] dialogLines;
    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    private static int dialogHeight;
    private static int dialogType;
    private static int dialogResult;
    private static int dialogSelection;
    private static int dialogTimer;
    private static int dialogIcon;
    private static int dialogButtons;
    private static ChipStack selectedStack;
    private static String[] dialogButtonLabels;
    private static byte[] dialogFlags;
    private static StringBuffer textBuffer;
    private static boolean textDirty;
    public static boolean textInputActive;
    private static boolean textInputDone;
    private static boolean loadingActive;
    private static boolean loadingDone;
    private static int[] loadingSteps;
    private static int[] loadingWeights;
    private static int[] loadingProgress;
    private static short[] loadingSprites;
    private static short[] loadingPalettes;
    private static boolean[] loadingFlags;
    private static int[][] loadingRects;
    private static boolean saveNeeded;
    private static boolean saveDone;
    private static boolean loadDone;
    private static boolean resetPending;
    private static boolean exitPending;
    private static long lastSaveTime;
    public static byte[] saveData;
    private static int[] menuIconIds = {5, 38, 28, 29, 13, 20, 14, 27, 15};
    public static int nextScreen = -1;
    private static int screenMode = -1;
    private static int previousScreen = -1;
    /**
     * Fixed capacities of 5 history entries and 20 stacked menus.
     */
    private static int[] menuHistory = new int[5];
    private static int[] menuStack = new int[20];
    private static byte[] defaultOptions = {0, 0, 10, 75, 0, 5, 5, 5};
    private static boolean optionsChanged = false;
    private static int pendingScreen = -1;
    private static int pendingMenu = -1;
    private static short[] menuSprites = null;
    /**
     * Three layouts of 32 keys: lower case, upper case, then digits and symbols. Keys 26 to 30
     * ("@", ":-)", space, comma, period) sit at the same index in all three. Key 31 carries the
     * label for switching layout, "?123" or "ABC".
     */
    private static String[][] keyboardLayouts = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h",
            "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "@", ":-)", " ", ",", ".", "?123"},
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X",
            "C", "V", "B", "N", "M", "@", ":-)", " ", ",", ".", "?123"},
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "#", "$", "%", "&", "*", "-", "+", "(", ")", "!", "\"",
            ":", ";", "/", "?", "_", "@", ":-)", " ", ",", ".", "ABC"}};
    private static final int[] menuActions = {9, 0, -1, 13, 26, 24, 21, 11};
    /**
     * Four parallel arrays of 20 touch rectangles. An index describes one rectangle across all
     * four.
     */
    private static int[] touchAreasX = new int[20];
    private static int[] touchAreasY = new int[20];
    private static int[] touchAreasWidth = new int[20];
    private static int[] touchAreasHeight = new int[20];
    private static boolean touchLocked = false;
    public static boolean inputBlocked = false;
    public static byte inputMode = 0;
    public static ChipStack[] chipItems = new ChipStack[30];
    private static Effect[] seatEffects = new Effect[5];
    public static ChipStack[] potItems = new ChipStack[6];
    private static int[] cardOffsets = new int[4];
    private static short[] cardFrames = new short[4];
    private static boolean cardsDealt = false;
    private static int potCount = 0;
    private static int potWinner = -1;
    private static int potAnimTimer = 0;
    private static int potAnimFrame = 47;
    private static int[] tableLimits = {250000, 250000, 650000, 18000000};
    private static final int[] tableIcons = {28, 4, 39, 20, 27};
    private static int selectedTable = -1;
    private static int selectedRoom = -1;
    private static int roomPage = 1;
    private static int[] rankSlots = {-1, -1, -1, -1, -1};
    private static int rankSlotCount = 0;
    private static int bonusSelection = -1;
    private static int bonusResult = -1;
    /**
     * Six rows of ten entries, each ending at 100. Apart from the zero entries, the values rise
     * along each row.
     */
    private static byte[][] bonusChances = {{5, 12, 37, 0, 67, 72, 79, 94, 0, 100}, {15, 22, 52, 57, 0, 62, 69, 94, 0, 100},
            {25, 32, 0, 37, 0, 52, 59, 89, 94, 100}, {30, 37, 0, 52, 0, 77, 84, 89, 94, 100},
            {5, 12, 0, 37, 0, 67, 74, 79, 94, 100}, {15, 18, 33, 43, 58, 68, 71, 91, 96, 100}};
    /**
     * Ten rising values ending at 100. wheelAngles also has ten rising values, ending at 10000,
     * and each prize row below has ten columns.
     */
    private static byte[] wheelChances = {11, 21, 32, 43, 53, 58, 69, 79, 90, 100};
    private static int[] wheelAngles = {1250, 2125, 2250, 3750, 5000, 5250, 6750, 7250, 8500, 10000};
    /**
     * Each prize table has three rows of ten columns. The first row mixes positive amounts with
     * negative values, so it cannot be read as plain amounts.
     */
    private static int[][] wheelPrizesSmall = {{600, -3, 300, 800, 200, 700, -1, 400, 1000, -1},
            {21, 35, 19, 36, 19, 36, 22, 21, 20, 22}, {23, 23, 23, 23, 23, 23, 23, 23, 23, 23}};
    private static int[][] wheelPrizesMedium = {{-3, 500, -3, 1000, -1, 2500, -3, 500, -3, -1},
            {35, 19, 35, 21, 22, 20, 35, 19, 35, 22}, {32, 32, 32, 32, 32, 32, 32, 32, 32, 32}};
    private static int[][] wheelPrizesLarge = {{-3, 3000, -2, 2000, -3, 10000, -1, 4000, -3, 2000},
            {35, 21, 25, 19, 35, 20, 22, 36, 35, 19}, {33, 33, 33, 33, 33, 33, 33, 33, 33, 33}};
    private static int wheelSpins = 0;
    private static int wheelBonus = 0;
    private static boolean wheelSoundPlayed = false;
    private static boolean wheelShown = false;
    private static int wheelTarget = -1;
    private static byte[] wheelSteps = {2, 6, 9};
    private static boolean[] unlockedItems = new boolean[96];
    private static boolean firstLaunch = true;
    private static int hintDelay;
    private static boolean hintShown;
    private static int[] blindDurations;
    public static int[] statistics;
    private static boolean statisticsLoaded;
    private static int[] moneyAchievements;
    private static int[] potAchievements;
    private static int[] winAchievements;
    private static int[] streakAchievements;
    private static int[] tournamentAchievements;
    private static int[] friendAchievements;
    private static int achievementCount;
    private static boolean[] achievementUnlocked;
    private static int dailyBonus;
    private static boolean dailyBonusReady;
    private static int[] dailySlots;
    private static boolean dailyCollected;
    private static int[] levelXp;
    static final int[] levelRewards;
    private static int bonusChips;
    private static int bonusLevel;
    public static boolean bonusShown;
    public static boolean bonusClaimed;
    private static int bonusCounter;
    private static boolean bonusAnimating;
    private static int bonusFrame;
    private static int spinCounter;
    private static boolean spinPending;
    private static boolean spinDone;
    private static boolean spinShown;
    private static byte[] flopCards;
    private static byte[] sevenCards;
    private static byte[] bestFive;
    private static byte[] rankCounts;
    private static byte[] suitCounts;
    private static byte[] tripsRanks;
    private static byte[] pairRanks;
    private static int handValue;
    private static boolean musicEnabled;
    private static String[] productCodes;
    private static int purchaseIndex;
    private static int purchaseState;
    private static int purchaseResult;
    private static int purchaseItem;
    private static boolean purchasePending;
    private static int purchaseTimer;
    private static boolean adsEnabled;
    private static long sessionStart;
    private static long sessionTime;
    private static int sessionHands;
    private static long[] timerStarts;
    private static int[] timerDurations;
    private static boolean[] timerActive;
    private static boolean[] timerPaused;
    private static boolean[] timerExpired;
    private static StringBuffer logBuffer;
    private static final int[] historyValues;
    private static final byte[] historyTypes;
    private static int historyIndex;
    private static int historyCursor;
    private static boolean historyShown;
    private static boolean historyLoaded;
    private static String historyText;
    private static int historyScroll;
    private static int notificationId;
    private static boolean notificationShown;
    private static boolean notificationsEnabled;
    private static int lastTouchX;
    private static int lastTouchY;
    private static int dragStartX;
    private static int dragStartY;
    public static boolean dragging;
    public static boolean swiping;
    private static int dragThreshold;
    private static int swipeThreshold;
    private static int focusedButton;
    private static byte[] languageIds;
    private static int languageSelection;
    private static String thousandsSeparator;
    public static byte[] rewardIconIds;
    private static byte[] rewardFrameIds;
    public static byte[] chestIconIds;
    public static byte[] chestFrameIds;
    private static boolean chestOpened;
    private static boolean chestAvailable;
    private static int chestTimer;
    private static int chestReward;
    private static long chestTime;
    private static int chestCount;
    private static int chestStreak;
    private static boolean connectionAvailable;
    private static int connectionTimeout;
    private static String serverHost;
    private static String serverSession;
    private static String serverResponse;

    static {
        int[] order = {9, 7, 8, 2};
        hintDelay = 2000;
        hintShown = false;
        blindDurations = new int[]{15, 10, 5};
        statistics = new int[54];
        statisticsLoaded = false;
        // Pairs of threshold and achievement id, with thresholds rising: 10000 goes with id 60,
        // 25000 with 61, up to 100000000 with 69. The next five arrays use the same layout, so
        // each array needs an even length.
        moneyAchievements = new int[]{10000, 60, 25000, 61, 50000, 62, 100000, 63, 250000, 64, 500000, 65, 1000000, 66, 25000000, 67,
                50000000, 68, 100000000, 69};
        potAchievements = new int[]{1000, 44, 2500, 45, 5000, 46, 10000, 47, 100000, 48, 200000, 49};
        winAchievements = new int[]{1, 15, 5, 16, 10, 17, 25, 18, 50, 19, 100, 20, 250, 21, 500, 22, 1000, 23};
        streakAchievements = new int[]{2, 88, 5, 89, 10, 90, 25, 91, 50, 92, 75, 93};
        tournamentAchievements = new int[]{1, 33, 10, 35, 100, 36, 1000, 37};
        friendAchievements = new int[]{2, 38, 4, 39, 6, 40, 10, 41};
        // Twelve matches the size of achievementUnlocked. Keep the two equal.
        achievementCount = 12;
        achievementUnlocked = new boolean[12];
        dailyBonus = 5000;
        dailyBonusReady = true;
        dailySlots = new int[]{-1, -1, -1, -1, -1, -1, -1};
        dailyCollected = false;
        // Every levelRewards entry is the levelXp entry at the same index divided by 1000: 20000
        // pairs with 20, and 1000000 pairs with 1000. Both arrays have ten entries.
        levelXp = new int[]{0, 2000, 4000, 10000, 20000, 40000, 100000, 200000, 400000, 1000000};
        levelRewards = new int[]{0, 2, 4, 10, 20, 40, 100, 200, 400, 1000};
        bonusChips = 0;
        bonusLevel = 0;
        bonusShown = false;
        bonusClaimed = false;
        bonusCounter = 0;
        bonusAnimating = false;
        bonusFrame = 0;
        spinCounter = 0;
        spinPending = false;
        spinDone = false;
        spinShown = false;
        // Hand buffers sized for Hold'em: seven cards, meaning two hole cards plus five board
        // cards, then the best five. The 13 rank counters and 4 suit counters cover a standard
        // deck.
        flopCards = new byte[5];
        sevenCards = new byte[7];
        bestFive = new byte[5];
        rankCounts = new byte[13];
        suitCounts = new byte[4];
        tripsRanks = new byte[3];
        pairRanks = new byte[2];
        handValue = 0;
        musicEnabled = true;
        // Only the first of the three product slots holds a code; the other two are null.
        productCodes = new String[]{"HOLDEM_POKER_1500_COMMON", null, null};
        purchaseIndex = -1;
        purchaseState = -1;
        purchaseResult = -1;
        purchaseItem = -1;
        purchasePending = false;
        purchaseTimer = 0;
        adsEnabled = true;
        sessionStart = 0L;
        sessionTime = 0L;
        sessionHands = 0;
        // Eleven timers. Each one is described by the same index across these five arrays.
        timerStarts = new long[11];
        timerDurations = new int[11];
        timerActive = new boolean[11];
        timerPaused = new boolean[11];
        timerExpired = new boolean[11];
        logBuffer = new StringBuffer();
        // 100 history values, each with a type byte at the same index. An index and cursor of -1
        // mean nothing has been recorded yet.
        historyValues = new int[100];
        historyTypes = new byte[100];
        historyIndex = -1;
        historyCursor = -1;
        historyShown = false;
        historyLoaded = false;
        historyText = "";
        historyScroll = 0;
        notificationId = -1;
        notificationShown = false;
        notificationsEnabled = true;
        lastTouchX = -1;
        lastTouchY = -1;
        dragStartX = -1;
        dragStartY = -1;
        dragging = false;
        swiping = false;
        dragThreshold = 20;
        swipeThreshold = 3;
        focusedButton = -1;
        languageIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 9};
        languageSelection = -1;
        thousandsSeparator = ",";
        rewardIconIds = new byte[]{22, 23, 24};
        rewardFrameIds = new byte[]{18, 19, 20};
        chestIconIds = new byte[]{4, 31};
        chestFrameIds = new byte[]{3, 30};
        chestOpened = false;
        chestAvailable = true;
        chestTimer = 0;
        chestReward = -1;
        chestTime = 0L;
        chestCount = 0;
        chestStreak = 0;
        connectionAvailable = true;
        connectionTimeout = 100;
        serverHost = null;
        serverSession = null;
        serverResponse = null;
    }

    BoardScreen(Object requestRef, Object tag) {
        super(requestRef, tag);
        // nextScreen is read here before initVar runs. Screen mode and the repaint and first-frame
        // flags are also set before initVar, so initVar already sees them.
        previousScreen = nextScreen;
        screenMode = 1;
        needsRepaint = true;
        firstFrame = true;
        initVar();
    }

    // Refreshes the seat widgets of view 8 for the player shown in the given slot.
    protected static void updateSeat(int slot, int state) {
        // Only slot 9 feeds view 8. Any other slot returns before anything is written.
        if (slot != 9) {
            return;
        }
        // Seat ids sit 14 below the state value, so state 14 looks up id 0. A state with no
        // matching seat leaves view 8 unchanged.
        Player seat = findSlotById(state - 14);
        if (seat == null) {
            return;
        }
        // In hard mode a seat that is neither human nor revealed is left untouched, so view 8
        // keeps whatever an earlier call wrote for it.
        if (isHardMode() && !seat.isRevealed() && !seat.isHuman()) {
            return;
        }

        setViewData(8, 9, seat.avatarData);
        // The label goes to widget 5 when mirrored and to widget 4 otherwise. The other one is set
        // to null, so the two never both hold a name.
        setViewData(8, 5, seat.mirrored ? seat.getLabel() : null);
        setViewData(8, 4, seat.mirrored ? null : seat.getLabel());
        setViewWidget(8, 6, seat.mirrored);

        // The timer widgets show only for the seat held in activeList, and then only in one of
        // three cases: connectStep 2 with selectedIndex2 at 0, tab 6, or connectStep 5 in hard
        // mode.
        boolean showStats = (connectStep == 2 && selectedIndex2 == 0
            || currentTab == 6
            || (connectStep == 5 && isHardMode()))
            && activeList == seat;
        setViewWidget(8, 18, showStats);
        setViewWidget(8, 20, showStats);
        setViewWidget(8, 22, showStats);
        setViewWidget(8, 24, showStats);
        if (showStats) {
            // Converts the seat timer to degrees on a 25000 scale: 12500 gives 180 and 25000 gives
            // 360. Integer division truncates, so 100 gives 1 and anything below 70 gives 0; a
            // timer above 25000 gives more than 360.
            int percent = seat.timer * 360 / 25000;
            for (int ix = 0; ix < 4; ix++) {
                // Only the even ids 18, 20, 22 and 24 are written, the same four widgets that
                // showStats switched on above. For each one the values go in between selectItem
                // and writeItem, so every widget gets 270 and the same percent.
                selectItem(8, (ix << 1) + 18);
                radiusX = 270;
                radiusY = percent;
                writeItem(8, (ix << 1) + 18);
            }
        }
        setViewWidget(8, 10, activeList == seat);
        setViewWidget(8, 0, seat.highlighted);
        // Widget 16 is also forced on in hard mode, for human seats always and for other seats
        // unless revealAll is set.
        setViewWidget(8, 16, seat.dimmed || (isHardMode() && (seat.isHuman() || !revealAll)));
        setViewText(8, 2, seat.chips);
        // Widget 26 is cleared on every call, whatever the seat state.
        setViewWidget(8, 26, false);
    }

    /**
     * Fills the leaderboard view from a JSON document that holds a "data" array and a
     * "total_entries" count. Every exception is swallowed. A failure inside the loop leaves the
     * view set up but with none of the columns added, and an empty array leaves the view
     * untouched.
     */
    private static void loadLeaderboard(String globalJSON) {
        JsonNode jsonDoc = new JsonNode(globalJSON);
        // Reset before parsing, so a failed or empty response leaves 0 and not the previous
        // board's total.
        scrollTop = 0;
        try {
            JsonNode entries[] = jsonDoc.getArray("data");
            if (entries.length > 0) {
                setupView(
                    74,
                    23,
                    75,
                    -1,
                    6,
                    true,
                    false);
                int idVector[] = new int[entries.length];
                String rankVector[] = new String[entries.length];
                String scoreVector[] = new String[entries.length];
                String nameVector[] = new String[entries.length];
                int chipsVector[] = new int[entries.length];
                int countryVector[] = new int[entries.length];
                scrollTop = jsonDoc.getInt("total_entries");
                // Rank of the first entry on this page. It need not be 1 when the page starts
                // further down the board.
                scrollBase2 = entries[0].getInt("rank");
                for (int x = 0; x < entries.length; x++) {
                    rankVector[x] = new StringBuffer().append("").append(entries[x].getInt("rank")).toString();
                    // Server avatar ids are shifted by 19 before use: avatar_id 0 becomes 19.
                    idVector[x] = entries[x].getInt("avatar_id") + 19;
                    scoreVector[x] = formatAmount(entries[x].getInt("score"), true, 10000);
                    nameVector[x] = entries[x].getString("display_name");
                    // Every backslash is removed from the display name, so a\b shows as ab.
                    nameVector[x] = GLLib.replace(nameVector[x], "\\", "");
                    // Marks the local user's row. The entry's credential is compared with the
                    // credential type and user id joined by a colon; a match stores 3 and every
                    // other row stores 0.
                    if (entries[x].getString("credential").equals(new StringBuffer()
                                .append(Connection.getCredentialType())
                                .append(":")
                                .append(Connection.getUserId())
                                .toString())) {
                        chipsVector[x] = 3;
                    } else {
                        chipsVector[x] = 0;
                    }
                    // A missing or unreadable country falls back to 17 for this row only, so one
                    // bad entry does not abort the whole list.
                    try {
                        String countryCode = entries[x].getString("country");
                        countryCode = GLLib.normalize(countryCode, 0);
                        // PT and BR both map to 5. Any code not listed here also gets 17, the same
                        // value as the failure path.
                        countryVector[x] = "RU".equals(countryCode)
                                ? 10
                                : "FR".equals(countryCode)
                                ? 2
                                : "DE".equals(countryCode)
                                ? 1
                                : "IT".equals(countryCode)
                                ? 3
                                : "PT".equals(countryCode)
                                ? 5
                                : "ES".equals(countryCode)
                                ? 4
                                : "US".equals(countryCode)
                                ? 18
                                : "EN".equals(countryCode)
                                ? 0
                                : "BR".equals(countryCode)
                                ? 5
                                : "TR".equals(countryCode)
                                ? 11
                                : "PL".equals(countryCode)
                                ? 12
                                : "TH".equals(countryCode)
                                ? 15
                                : "VI".equals(countryCode)
                                ? 16
                                : 17;
                    } catch (Exception ex) {
                        countryVector[x] = 17;
                    }
                }
                addViewArray(4, 0, idVector);
                addViewArray(5, 0, countryVector);
                addViewTexts(1, 6, rankVector);
                addViewTexts(2, 6, scoreVector);
                addViewTexts(0, 6, nameVector);
                // The same per-row flag goes to columns 0, 1 and 2 under index 8, the columns that
                // hold name, rank and score above. The local user's row is marked in all three.
                addViewArray(0, 8, chipsVector);
                addViewArray(2, 8, chipsVector);
                addViewArray(1, 8, chipsVector);
            }
        } catch (Exception ex) {
        }
    }

}
