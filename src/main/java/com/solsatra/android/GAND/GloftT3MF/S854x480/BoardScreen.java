package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Image;
import app.platform.core.ResourceException;
import app.platform.misc.PlatformException;
import app.lcdui.Graphics;
import platform.device.storage.StoreException;
import platform.device.storage.StoreManager;
import java.util.Calendar;
import java.util.Date;

public final class BoardScreen extends GameBase {
    private static int introStep;
    private static String statusText;
    private static Image backgroundImage;
    private static boolean menuOpen;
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
    private static String popupTitle;
    private static boolean popupVisible;
    private static boolean vibrationEnabled;
    /**
     * Step the update switch runs this frame. It only changes by copying nextPhase at the start of
     * an update, so a new nextPhase takes effect on the following frame.
     */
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
    private static String[] seatNames;
    private static int seatSelection;
    private static int seatScroll;
    private static Player actingPlayer;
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
    public static int[] seatStates;
    public static int seatFocus;
    private static int seatTimer;
    public static int blindTimer;
    public static boolean blindsRaised;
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
    public static int gameType;
    private static int gameStep;
    private static int gameTimer;
    private static int gameSubStep;
    private static int previousTab;
    public static int leaderboardStart;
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
    private static int sliderY;
    private static int sliderValue;
    public static int money;
    public static int experience;
    private static int level;
    private static short[] levelThresholds;
    private static Player opponentPlayer;
    private static int opponentIndex;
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
    private static int pageFirstRank;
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
    public static boolean revealAll;
    private static boolean cardsRevealed;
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
    // Each actor uses 13 ints: start x/y, end x/y, remaining and total time,
    // current x/y, animation state and the screen it belongs to.
    private static int[] actorStates;
    private static Object[] actorTargets;
    /**
     * Read for indices 0 to 24 whenever actors is non-null, so it must hold at least 25 entries by
     * then.
     */
    private static boolean[] actorDone;
    private static boolean[] slotLoop;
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
    private static SoundChannels[] seatEffects = new SoundChannels[5];
    private static int[] cardOffsets = new int[4];
    private static short[] cardFrames = new short[4];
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
    private static boolean statisticsLoaded;
    private static int[] potAchievements;
    private static int[] winAchievements;
    private static int[] streakAchievements;
    private static int[] tournamentAchievements;
    private static int[] friendAchievements;
    private static int achievementCount;
    private static boolean[] achievementUnlocked;
    private static int dailyBonus;
    private static boolean dailyBonusReady;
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
    private static byte[] cardIds;
    private static byte[] handBuffer;
    private static byte[] packedLevelData;
    private static byte[] rankCounts;
    private static byte[] suitCounts;
    private static byte[] tripleRanks;
    private static byte[] pairRanks;
    private static int handValue;
    private static boolean debugEnabled;
    private static String[] leaderboardIds;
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
    private static long[] timers;
    private static int[] timerScreens;
    private static boolean[] timerActive;
    private static boolean[] timerPaused;
    private static boolean[] timerFired;
    private static StringBuffer logBuilder;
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
    private static int dragStartY;
    public static boolean swiping;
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
        blindIntervals = new int[]{15, 10, 5};
        cardWork = new int[54];
        statisticsLoaded = false;
        // Pairs of threshold and achievement id, with thresholds rising: 10000 goes with id 60,
        // 25000 with 61, up to 100000000 with 69. The next five arrays use the same layout, so
        // each array needs an even length.
        expThresholds = new int[]{10000, 60, 25000, 61, 50000, 62, 100000, 63, 250000, 64, 500000, 65, 1000000, 66, 25000000, 67,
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
        itemPool = new int[]{-1, -1, -1, -1, -1, -1, -1};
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
        // deck. Seven cards hold at most three pairs.
        cardIds = new byte[5];
        handBuffer = new byte[7];
        packedLevelData = new byte[5];
        rankCounts = new byte[13];
        suitCounts = new byte[4];
        tripleRanks = new byte[3];
        pairRanks = new byte[3];
        handValue = 0;
        debugEnabled = true;
        // The all-time board; buildPromoKeys fills the weekly and daily ids from the server time.
        leaderboardIds = new String[]{"HOLDEM_POKER_1500_COMMON", null, null};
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
        timers = new long[11];
        timerScreens = new int[11];
        timerActive = new boolean[11];
        timerPaused = new boolean[11];
        timerFired = new boolean[11];
        logBuilder = new StringBuffer();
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
        maxScroll = 20;
        scrollLimit = 3;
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
        // Screen 1 is requested like any other move and applied at once, so the first frame
        // enters it.
        lastScreen = nextState;
        nextState = 1;
        pendingRedraw = true;
        transitionReady = true;
        applyPendingNav();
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
        if (isHardMode() && !seat.isRevealed() && !seat.isLocalPlayer()) {
            return;
        }

        setTextId(8, 9, seat.nameCode);
        // The label goes to widget 5 when mirrored and to widget 4 otherwise. The other one is set
        // to null, so the two never both hold a name.
        setText(8, 5, seat.spriteFlag ? seat.displayName() : null);
        setText(8, 4, seat.spriteFlag ? null : seat.displayName());
        setItemVisible(8, 6, seat.spriteFlag);

        // The timer widgets show only for the seat held in actingPlayer, and then only in one of
        // three cases: connectStep 2 with leaderboardStart at 0, tab 6, or connectStep 5 in hard
        // mode.
        boolean showStats = (connectStep == 2 && leaderboardStart == 0
            || currentTab == 6
            || (connectStep == 5 && isHardMode()))
            && actingPlayer == seat;
        setItemVisible(8, 18, showStats);
        setItemVisible(8, 20, showStats);
        setItemVisible(8, 22, showStats);
        setItemVisible(8, 24, showStats);
        if (showStats) {
            // Converts the seat timer to degrees on a 25000 scale: 12500 gives 180 and 25000 gives
            // 360. Integer division truncates, so 100 gives 1 and anything below 70 gives 0; a
            // timer above 25000 gives more than 360.
            int percent = seat.thinkTime * 360 / 25000;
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
        setItemVisible(8, 10, actingPlayer == seat);
        setItemVisible(8, 0, seat.highlighted);
        // Widget 16 is also forced on in hard mode, for human seats always and for other seats
        // unless revealAll is set.
        setItemVisible(8, 16, seat.folded || (isHardMode() && (seat.isLocalPlayer() || !revealAll)));
        setText(8, 2, seat.chipsText);
        // Widget 26 is cleared on every call, whatever the seat state.
        setItemVisible(8, 26, false);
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
                pageFirstRank = entries[0].getInt("rank");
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
                addViewArray(1, 6, rankVector);
                addViewArray(2, 6, scoreVector);
                addViewArray(0, 6, nameVector);
                // The same per-row flag goes to columns 0, 1 and 2 under index 8, the columns that
                // hold name, rank and score above. The local user's row is marked in all three.
                addViewArray(0, 8, chipsVector);
                addViewArray(2, 8, chipsVector);
                addViewArray(1, 8, chipsVector);
            }
        } catch (Exception ex) {
        }
    }



    private static boolean transitionPending;
    private static boolean transitionReady;
    private static int navHistoryCount;
    private static int[][] cellFlags;
    private static Image splashImage;
    private static boolean frozen;
    private static boolean pendingRedraw;
    private static String linkUrl;
    private static boolean hasSavedConfig;
    private static int lastScore;
    private static int nextPhase;
    private static int currentScreenId;
    private static int pendingCost;
    private static int lastArg;
    private static boolean showFlag;
    private static int lastKeyCode;
    private static boolean pageDirty;
    private static boolean bonusPending;
    private static int maxBetLimit;
    private static String inputTitle;
    private static int inputLayer;
    private static int inputItem;
    private static int inputMaxLength;
    private static int inputMinLength;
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
    private static String lastMessage;
    private static int bonusCost;
    private static int afterBonusState;
    private static boolean dirtyFlag;
    private static boolean roundEnded;
    private static int playerCursor;
    private static String[] messageLog;
    private static int messageCount;
    private static boolean fullAccess;
    private static int pendingBlockSize;
    private static int listScreenId;
    private static Player smallBlindPlayer;
    public static Player bigBlindPlayer;
    private static int baseBet;
    private static int bonusSkip;
    private static int cursorIndex;
    private static int[] bettingLevels;
    private static int cashTotal;
    private static int costLimit;
    private static int bonusTier;
    private static int reservePlayerCount;
    private static int reserveCount;
    private static int bigBlindAmount;
    private static int[] prizeAmounts;
    private static int sliderPos;
    private static int frameCounter;
    private static int animFrame;
    private static int comboCount;
    private static boolean errorShown;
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
    /**
     * Working copy of the current screen's entry in savedStates. Phase 0 loads it and phase 1
     * writes it back.
     */
    private static int[] savedState;
    private static int[][] savedStates;
    private static boolean hasPendingAction;
    private static boolean active;
    private static boolean dragEnabled;
    /**
     * -1 means no screen has been entered yet.
     */
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;
    private static int[] navHistory = new int[5];
    /**
     * Payload queued on channel 5 when a spectator with enough bankroll asks to rejoin (update
     * step 11).
     */
    /**
     * Header bytes passed unchanged with every queueData call in this class.
     */
    private static byte[] connectHeader = {0, 0, 10, 75, 0, 5, 5, 5};
    private static int lastMenuId = -1;
    private static int lastSubId = -1;
    /**
     * Sprite indices used go up to 29, and button indices up to 2.
     */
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
    private static int tableLimit;
    private static boolean autoContinue;
    private static boolean isSubmitted;
    private static int betCounter;
    private static int savedOption;
    private static int turnCount;
    private static boolean buyConfirmed;
    private static int buyStep;
    private static int pendingX;
    private static int dialogId = -1;
    private static int activeWidgetId;
    private static boolean assetsLoaded;
    private static boolean isDirty;
    private static boolean secondaryDirty;
    private static int activeScreen;
    private static int selectedItem;
    public static boolean commonDirty;
    public static boolean userDirty;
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
        handleEffects(action);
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
                handleDebugMenu(action);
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
                        pendingScreen = -1;
                        // -1 means no dialog chosen yet; screen 42 resets it to -1. With online
                        // enabled the menu opens dialog 1, otherwise 16.
                        if (dialogId == -1) {
                            dialogId = hasSaved ? 1 : 16;
                        }

                        // Only dialogs 1 and 16 carry the two option items 9 and 11 driven by
                        // Input.
                        if (dialogId == 1) {
                            setItemVisible(1, 9, Input.isFirstOptionVisible());
                            setItemVisible(1, 11, Input.isSecondOptionVisible());
                        } else if (dialogId == 16) {
                            setItemVisible(16, 9, Input.isFirstOptionVisible());
                            setItemVisible(16, 11, Input.isSecondOptionVisible());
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
                            setItemEnabled(5, 0, locked);
                            setFrameIndex(5, 0, locked ? 47 : 49);
                            setItemVisible(5, 9, !locked);
                            setItemVisible(5, 8, !locked);
                            if (!locked) {
                                showClockText(now);
                            }
                        }

                        showPage(dialogId);
                        setItemVisible(0, 1, false);
                        showPage(76);
                        drawStatusPanel();
                        // If either id is unset, the highlight for the stored pair is switched
                        // off. Then page 1 item 0 becomes the highlighted entry.
                        if (lastSubId == -1 || lastMenuId == -1) {
                            setCellHighlight(lastSubId, lastMenuId, false);
                            lastSubId = 1;
                            lastMenuId = 0;
                            setCellHighlight(lastSubId, lastMenuId, true);
                        }
                        break;
                    case 2:
                        // The same day check is repeated on every update while sprite 9 of dialog
                        // 5 is active. This lets the lock take effect while the page is open. Once
                        // locked, the clock text stops updating.
                        if (dialogId == 5 && isItemVisible(5, 9)) {
                            long saveTime = readLong(464);
                            long now = System.currentTimeMillis();
                            if (isUnlocked() && daysBetween(now, saveTime) > 0) {
                                setFlagBit(472, 0, false);
                            }

                            boolean locked = !isUnlocked() && daysBetween(now, saveTime) > 0;
                            if (!locked) {
                                showClockText(now);
                            } else {
                                setItemEnabled(5, 0, true);
                                setFrameIndex(5, 0, 47);
                                setItemVisible(5, 9, false);
                                setItemVisible(5, 8, false);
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
                updateOwnedListScreen(action);
                break;
            case 12:
                switch (action) {
                    case 0:
                        resetSlots(false);
                        showPage(61);
                        if (errorShown) {
                            openTextInput(inputTitle, inputLayer, inputItem, inputMinLength, inputMaxLength);
                        } else {
                            setTextId(61, 12, 326);
                        }

                        setItemVisible(61, 10, hasSaved);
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

                                    openTextInput(GLLib.getString(2566), 61, 12, 3, 17);
                                    break;
                                case 6:
                                    // The trimmed text from page 61 item 12 becomes the string at
                                    // 104. Screen 1 tests that string to choose the first-run
                                    // path.
                                    writePackedString(104, getText(61, 12).trim(), 17);
                                    saveData[0] = 0;
                                    forceFlag = false;
                                    applyServerConfig();
                                    commonDirty |= true;
                                    userDirty |= true;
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
                updateCreditsScreen(action);
                break;
            case 20:
                updateOptionsScreen(action);
                break;
            case 21:
                onScreenEvent(action);
                break;
            case 22:
                updateLessonScreen(action);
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
                            initArrays();
                            playerCount = activeCount = animFrame = 0;
                            players = new Player[9];
                            showPage(76);
                            bonusEnabled = true;
                            gameType = 6;
                            difficulty = 0;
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
                        setItemVisible(9, 13, false);
                        resetTable();
                        setFrameIndex(76, 9, isHardMode() ? 17 : 26);
                        setFrameIndex(9, 2, bonusCount);
                        setFrameIndex(9, 0, bonusCount);
                        setRangeVisible(11, 0, 7, true);
                        setItemEnabled(65, 0, true);
                        setRangeVisible(14, 0, 9, true);
                        setItemVisible(62, 0, true);
                        setItemEnabled(62, 0, true);
                        clearPending();
                        resetSlots(true);
                        activeWidgetId = 5;
                        widgetActive = true;
                        break;
                    case 2: {
                        bonusEnabled = true;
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
                            initMessageLog();
                            // Sized from the current sitCount. Seat 0 gets -1 as its second
                            // argument and all other seats get 0.
                            players = new Player[sitCount];

                            for (int i = 0; i < sitCount; ++i) {
                                players[i] = new Player(i, i == 0 ? -1 : 0);
                            }

                            if (gameType == 0 || gameType == 1) {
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
                            if (gameType == 2) {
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
                            setItemVisible(9, 13, true);
                            // The buy-in is taken from the stored total, and the current player's
                            // cash (bankroll) is synced to the new total.
                            addToTotals(-minBuyIn, false);
                            if (isHardMode() && bonusEnabled && localPlayer != null) {
                                localPlayer.bankroll = readInt(535);
                            }

                            lastScreen = currentScreen;
                            nextState = 35;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        }

                        // Counters reset before seating; playerCount starts from 0.
                        playerCount = 0;
                        playerCursor = 0;
                        frameCounter = 0;
                        cursorIndex = -1;
                        betCounter = 0;
                        savedOption = saveData[551];
                        turnCount = 0;
                        buyConfirmed = false;
                        buyStep = 0;
                        cardRowClosed = true;
                        isSubmitted = true;
                        isDirty = false;
                        secondaryDirty = false;
                        clearPending();
                        roundEnded = false;
                        // Table parameters come from rows 2–6. Most modes seat 9 and mode 5 seats
                        // 2. In mode 3, a row 6 value of 2 gives reserveCount 2 and
                        // reservePlayerCount 3, matching the N and N+1 shown on page 30.
                        if (autoContinue) {
                            baseBet = getRowValue(3);
                            costLimit = getRowValue(2);
                            tableLimit = getRowValue(4);
                            prizeAmounts = getFrameData();
                            sitCount = 9;
                            bonusSkip = -1;
                            switch (gameType) {
                                case 0:
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 1:
                                    bonusTier = getRowValue(6);
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 3:
                                    reservePlayerCount = (reserveCount = getRowValue(6)) + 1;
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 4:
                                    bigBlindAmount = getRowValue(6);
                                    bonusSkip = getRowValue(5);
                                    break;
                                case 5:
                                    bonusSkip = getRowValue(5);
                                    sitCount = 2;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // bonusCount and difficultyOffset hold 8 and a mode-based offset only
                            // while baseBet is read. Both are 0 when this branch ends. sitCount
                            // keeps its earlier value on this path.
                            bonusCount = 8;
                            difficultyOffset = gameType == 2 ? 0 : 1;
                            baseBet = getRowValue(3);
                            difficultyOffset = 0;
                            bonusCount = 0;
                        }

                        // With autoContinue, each bonusCount owns four entries, one per
                        // difficultyOffset 0–3, starting at 35. For example, bonusCount 2 and
                        // offset 1 give 8 + 35 + 1 = 44. Otherwise the base is 29 for mode 2 or
                        // 32, plus pendingX.
                        int profileIndex = autoContinue ? (bonusCount << 2) + 35 + difficultyOffset : (gameType == 2 ? 29 : 32) + pendingX;
                        GLLib.debugLog("profileArray = " + profileIndex);
                        // The pack has to be opened again here because other screens open other
                        // packs.
                        GLLib.openPack("/6");
                        dealData = (byte[]) GLLib.loadPackData(profileIndex);
                        buildCardTable();
                        initArrays();
                        // -1 means no bonus for this table.
                        if (bonusSkip != -1) {
                            blindCountdown = blindIntervals[bonusSkip];
                        }

                        // There are always nine seats. bettingLevels has one entry fewer (8), and
                        // messageLog holds 27 lines.
                        players = new Player[9];
                        deadUnits = new Player[9];
                        messageLog = new String[27];
                        messageCount = 0;
                        bettingLevels = new int[players.length - 1];
                        // Mode 3 fills the slots and marks random ones ready. Mode 5, and any
                        // other mode with two or fewer players, plays heads-up with seats 0 and 5.
                        // Mode 6 seats nobody here.
                        switch (gameType) {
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
                                if (sitCount > 2) {
                                    buildSlots();
                                    break;
                                }
                                addSlot(new Player(0, -1));
                                addSlot(new Player(5, 0));
                                break;
                        }

                        // Only the first playerCount entries are touched, so seating must
                        // leave players[0..playerCount-1] filled.
                        for (int i = 0; i < playerCount; ++i) {
                            Player player = players[i];
                            player.setStack(tableLimit);
                            player.reset();
                        }

                        updateButtonStates();
                        cardCount = playerCount;
                        dealer = players[GLLib.randomInt(0, playerCount)];
                        Player firstBlind;
                        // Heads-up, the dealer is also smallBlindPlayer and bigBlindPlayer is the other player.
                        // Otherwise smallBlindPlayer is the next player after the dealer, stepping by 3 in
                        // hard mode and by 1 otherwise.
                        if (playerCount == 2) {
                            firstBlind = dealer;
                        } else {
                            firstBlind = findNextPlayer(dealer, isHardMode() ? 3 : 1);
                        }

                        smallBlindPlayer = firstBlind;
                        bigBlindPlayer = findNextPlayer(firstBlind, isHardMode() ? 3 : 1);
                        nextPhase = 0;
                        if (connectStep != nextPhase) {
                            connectStep = nextPhase;
                        }

                        (Player.highlightAnim = new SoundChannels()).setOwner(sprites[12]);
                        Player.highlightAnim.setSequence(4, -1);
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
                        boolean outOfChips = localPlayer.getChips() <= 0 && connectStep == 0;
                        resetTable();
                        setTextId(15, 3, outOfChips ? 1064 : 1077);
                        setTextId(15, 8, outOfChips ? 1065 : 1078);
                        drawScreen(4);
                        showPage(15);
                        // The track is the item width minus half a frame-10 width at each end. For
                        // example, itemW 300 and frame width 40 give margin 20, width 260, and x =
                        // drawX + 20.
                        int margin = sprites[6].getFrameWidth(10) / 2;
                        activeWidgetId = 15;
                        activePanelId = 21;
                        selectItem(activeWidgetId, activePanelId);
                        // drawX and itemW describe the item chosen by selectItem, so that call
                        // must come first.
                        int left = drawX;
                        trackWidth = itemW - (margin << 1);
                        trackLeft = margin + left;
                        // The step and the start position are the stage amount in big blinds.
                        sliderStep = getStageDoubled() / bigBlindAmount;
                        sliderMax = maxBetLimit;
                        sliderMin = 1;
                        sliderAmount = sliderStep;
                        sliderVertical = false;
                        applySliderToWidget();
                        // Shown as "current/max" in chip amounts, so slider units are multiplied
                        // back by bigBlindAmount.
                        setText(15, 14, formatAmount(sliderStep * bigBlindAmount, true, Integer.MAX_VALUE) + "/"
                                + formatAmount(maxBetLimit * bigBlindAmount, true, Integer.MAX_VALUE));
                        break;
                    }
                    case 1:
                        dialogText = null;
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
                                    if (cashBetLimit < sliderAmount) {
                                        pendingCost = sliderAmount;
                                        openScreen(14, 13, true);
                                        break screenSwitch;
                                    }
                                    // The stored total drops by sliderAmount and the player gains
                                    // sliderAmount × bigBlindAmount chips. Position 5 with a blind of
                                    // 100 takes 5 and adds 500.
                                    addToTotals(-sliderAmount, true);
                                    localPlayer.addChips(sliderAmount * bigBlindAmount);
                                    localPlayer.setStack(localPlayer.getChips());

                                    enterMenu(true, true, 1);
                                    break;
                                case 2:
                                    // If the current player cannot act in phase 0, they finish
                                    // last. With more than three players this leads to phase 10.
                                    // Otherwise the prize for the last place is paid and phase 9
                                    // follows, so prizeAmounts needs at least playerCount
                                    // entries.
                                    if (!canAct(localPlayer) && connectStep == 0) {
                                        cursorIndex = playerCount - 1;
                                        if (playerCount > 3) {
                                            nextPhase = 10;
                                            if (connectStep != nextPhase) {
                                                connectStep = nextPhase;
                                            }
                                        } else {
                                            addToTotals(prizeAmounts[cursorIndex], true);
                                            nextPhase = 9;
                                            if (connectStep != nextPhase) {
                                                connectStep = nextPhase;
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
                        if (difficulty == 0) {
                            showPage(35);
                            // The link button appears only for a non-null linkUrl longer than 10
                            // characters.
                            setItemVisible(35, 3, linkUrl != null && linkUrl.length() > 10);
                        } else {
                            showPage(36);
                            setItemVisible(36, 3, linkUrl != null && linkUrl.length() > 10);
                            // The show button is live only while the current player is still in
                            // and the round is not locked. Frame 133 marks it live and 127 marks
                            // it off.
                            boolean showShowButton = !localPlayer.isFolded() && !roundLocked;
                            setItemEnabled(36, 5, showShowButton);
                            setFrameIndex(36, 5, showShowButton ? 133 : 127);
                        }

                        setTextId(35, 10, gameType == 6 ? 2558 : 2425);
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
                                        GLLib.midlet.openUrl(linkUrl);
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
                                        GLLib.midlet.openUrl(linkUrl);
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
                                    if (gameType != 2 && !finished) {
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
                        resetSlots(false);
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
                                handleConfirm(findTarget(selectedItem));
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
                                    gameType = getRowValue(0);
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

                        if (GameBase.isLayerDone(4) && !dirty) {
                            GameBase.selectItem(4, 19);
                            boolean onSlider = GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
                                    GameBase.itemH);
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

                        if (GameBase.isLayerDone(4) && dirty) {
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
                        switch (gameType) {
                            case 0:
                            case 4:
                            case 5:
                                listScreenId = 28;
                                // formatRules is indexed by localeIndex, so it needs an entry for
                                // every locale index in use.
                                setText(28, 4, GLLib.formatWithValue(GLLib.getString(gameType + 27), formatRules[localeIndex]));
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
                                    userDirty |= true;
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
                updateCodeEntry(action);
                break;
            case 39:
                switch (action) {
                    case 0:
                        // With no message to show, the screen queues block 5 instead.
                        if (dialogText == null) {
                            queueData(5, connectHeader, false);
                        } else {
                            resetSlots(false);
                            setText(26, 1, dialogText);
                            lastMessage = dialogText;
                            drawScreen(buttonStyle);
                            showPage(26);
                        }
                        break;
                    case 1:
                        // The message is kept when the transition leads back to this same screen.
                        if (nextState != currentScreen) {
                            dialogText = null;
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
                            if (!dialogFlag) {
                                int targetState = menuSubId;
                                boolean next = nextStateFlag;
                                lastScreen = currentScreen;
                                nextState = targetState;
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
                            if (isHardMode() && bonusEnabled && localPlayer != null) {
                                localPlayer.bankroll = readInt(535);
                            }
                        }

                        addToTotals(bonusCost, false);
                        if (isHardMode() && bonusEnabled && localPlayer != null) {
                            localPlayer.bankroll = readInt(535);
                        }

                        userDirty |= true;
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
                            sliderPos = -viewScroll;
                            applySliderToWidget();
                            initialStep = viewScroll;
                        }

                        if (handleSliderDrag()) {
                            initialStep = viewScroll = -sliderPos;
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
                        if (connectStep != nextPhase) {
                            connectStep = nextPhase;
                        }
                        break;
                    case 2:
                        if (connectStep != nextPhase) {
                            connectStep = nextPhase;
                        }

                        // Each update runs one phase and then advances nextPhase: 0 sets up
                        // loading, 1 connects, 2 loads the game and stores the locale bytes 534
                        // and 533, as screen 1 step 1 does. Because nextPhase keeps growing, every
                        // phase from 3 on takes the default branch.
                        switch (connectStep) {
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
                                initGameState(true);
                                saveData[534] = 1;
                                saveData[533] = (byte) localeIndex;
                                applyServerConfig();
                                loadingMenu = false;
                                break;
                            default:
                                drawStatusPanel();
                                commonDirty |= true;
                                userDirty |= true;
                                setFlagBit(122, 0, true);
                                commonDirty |= true;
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
                updateStoreScreen(action);
                break;
            case 44:
                updateHelpScreen(action);
                break;
            case 45:
                switch (action) {
                    case 0:
                        resetSlots(false);
                        drawScores();
                        showPage(54);
                        setCellHighlight(54, 22, true);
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
                                        commonDirty = commonDirty;
                                        userDirty |= true;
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
                runPhase(action);
                break;
            case 47:
                updateOnlineScreen(action);
                break;
            case 48:
                updateLeaderboardScreen(action);
                break;
            case 50:
                handleContinueScreen(action);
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
                updateMenuA(action);
                break;
            default:
                break;
        }

        // Runs after every call that was not frozen, including calls that left through the
        // screenSwitch label.
        handleInterface(action);
    }

   private static int navHistoryLength;
   private static byte[] packWeights;
   private static int[] packCounts;
   private static int pendingId;
   private static boolean pendingFlag;
   private static boolean flushAll;
   private static int[] itemIds;
   private static int[] itemTargets;
   private static int cursorTimer;
    /**
     * 0 is the base layer, 1 the shifted one and 2 the symbol one; this selects the keyboardKeys
     * row.
     */
   private static int keyboardLayer;
   private static boolean backspaceHeld;
   private static boolean levelReady;
   private static boolean backPressed;
   public static boolean autoPlay;
   private static int baseY;
   private static boolean dialogFlag;
   private static int buttonStyle;
   private static String dialogText;
   private static boolean networkBusy;
   private static boolean networkReady;
   private static int[] menuValues;
   private static int[] labelKeys;
   private static int[] hintFlags;
   private static int[] optionFlags;
   private static int[] itemCosts;
   private static String[] itemNames;
   public static Player dealer;
   private static int selectionState;
   public static int chipsLeft;
   public static int difficulty;
   static boolean fastForward;
   private static boolean connected;
   private static String[] logLines;
   private static Player[] logPlayers;
   private static int logHead;
   private static int logCount;
   private static int syncedCardCount;
   private static String[] countries;
   private static short[] cellStartX;
   private static short[] cellStartY;
   private static boolean initializing = false;
   // Chip amounts from which a stack shows one more chip frame (ordinalOf), ascending.
   static final int[] chipDenominations = {1, 10, 50, 100, 500, 1000, 5000, 10000, 50000, 100000};
   private static int focusedIndex;
   private static boolean boardActive;
   private static boolean scheduleActive;
   private static boolean schedulePending;
   private static int scheduleTicks;
   private static int activeId;
   private static long scheduleTime;
   private static int schedulePlays;
   private static int scheduleScreen;
   private static boolean scheduleDeferred;

   /**
    * The first character of key is skipped and the rest is parsed as the row of cellFlags, so a
    * key like "x3" selects row 3. Only the first slot with load bit 1 is loaded; its index is
    * returned, or -1 if no slot in the row has the bit.
    */
   private static int loadSpriteFrame(String key, Sprite[] spriteSlots) {
      int index = Integer.parseInt(key.substring(1));

      for (int i = 0; i < cellFlags[index].length; i++) {
         // low 12 bits hold the load flags, high 16 bits a palette mask
         int flags = cellFlags[index][i] & 4095;
         if ((flags & 1) != 0) {
            int paletteMask = cellFlags[index][i] >> 16 & 65535;
            initSpriteFrame(index, spriteSlots, i, flags, paletteMask);
            return i;
         }
      }

      return -1;
   }

   /**
    * Words are tested in the order 0, 3, 2, 1, not by index. Returns -1 when the bit is clear in
    * all four, so bits needs at least four entries.
    */
   private static int findFirstSetBit(int[] bits, int bit) {
      return (bits[0] & 1 << bit) != 0 ? 0 : ((bits[3] & 1 << bit) != 0 ? 3 : ((bits[2] & 1 << bit) != 0 ? 2 : ((bits[1] & 1 << bit) != 0 ? 1 : -1)));
   }

   /**
    * Orders records by field 0 first, then breaks ties by mode: 1, 5, 6 and 9 compare fields 1 to
    * 4 in turn; 2 compares fields 2 to 4; 3 compares field 2 then field 4; 4 compares fields 3 and
    * 4; 7 compares field 3; 8 compares field 4. Mode 0 treats everything as equal, and any other
    * mode keeps the field-0 result. The scanning modes read up to index 4, so records need five
    * entries.
    */
   public static int compareRecords(int[] left, int[] right, int mode) {
      int result;
      if (mode == 0) {
         result = 0;
      } else {
         result = compareInts(left[0], right[0]);
         if (result == 0) {
            compare:
            switch (mode) {
               case 1:
               case 5:
               case 6:
               case 9:
                  int k = 1;

                  // Every exit from this loop leaves the whole switch through the label, so
                  // control never falls into the next case.
                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 2:
                  k = 2;

                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 3:
                  result = compareInts(left[2], right[2]);
                  if (result == 0) {
                     result = compareInts(left[4], right[4]);
                  }
                  break;
               case 4:
                  k = 3;

                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 7:
                  result = compareInts(left[3], right[3]);
                  break;
               case 8:
                  result = compareInts(left[4], right[4]);
            }
         }
      }

      return result;
   }

   /**
    * Copies 24 flags, eight from each of groups 485, 486 and 487, into flags[0..23], and returns
    * how many are set. flags needs at least 24 entries; null returns 0 without reading anything.
    */
   public static final int readFlagBits(boolean[] flags) {
      int count = 0;
      if (flags == null) {
         return 0;
      } else {
         int pos = 0;

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(485, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(486, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(487, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         return count;
      }
   }

   private static String maskText(String text, char maskChar, boolean revealLast) {
      logBuilder.setLength(0);

      for (int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);
         // Every character becomes '*' except the last one when revealLast is set. The constant 42
         // fits a char, so the ternary appends a character, not digits.
         logBuilder.append(i == text.length() - 1 && revealLast ? ch : 42);
      }

      return logBuilder.toString();
   }

   /**
    * Drops leading characters until the rest is narrower than 90% of maxWidth. With maxWidth 200
    * the tail must be under 180. Returns "" for null text or when no tail fits.
    */
   private static String fitTextToWidth(String text, int maxWidth, Sprite sprite) {
      for (int i = 0; text != null && i < text.length(); i++) {
         String substring = text.substring(i, text.length());
         sprite.measureText(substring, null);
         if (Sprite.textWidth < maxWidth - maxWidth / 10) {
            return substring;
         }
      }

      return "";
   }

   private static void queueSlotAction(int accountMode, int pendingAction, int focusedIndex, boolean connected, boolean forceRedraw) {
      BoardScreen.accountMode = accountMode;
      BoardScreen.pendingAction = pendingAction;
      BoardScreen.focusedIndex = focusedIndex;
      BoardScreen.connected = connected;
      lastScreen = currentScreen;
      nextState = 52;
      transitionReady = false;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static void queueMessageAction(int cost, int followUpState, String message, String title) {
      bonusCost = cost;
      afterBonusState = followUpState;
      setText(77, 8, title);
      setText(77, 7, message);
      lastScreen = currentScreen;
      nextState = 40;
      transitionReady = false;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static final void showPrompt(int textId, int stringId, String[] labels, int[] ids, int[] targets) {
      // Set first, because the setText calls below target this screen id.
      currentScreenId = 50;
      String text;
      if (labels == null) {
         text = GLLib.getString(stringId);
      } else {
         text = formatKeyArgs(stringId, labels);
      }

      setText(currentScreenId, 3, GLLib.formatText(text, formatRules[localeIndex]));
      if (textId == -1) {
         setText(currentScreenId, 4, "");
      } else {
         setTextId(currentScreenId, 4, textId);
      }

      itemIds = ids;
      itemTargets = targets;
   }

   /**
    * Paused and fired flags are reset so a reused slot starts fresh.
    */
   private static void setTimer(int index, long time, int screen) {
      timers[index] = time;
      timerScreens[index] = screen;
      timerActive[index] = true;
      timerPaused[index] = false;
      timerFired[index] = false;
   }

   private static void scheduleEvent(int id, long time, int plays, int screen, boolean deferred) {
      // Ignored while an event is already scheduled or sound is off, so the first request wins.
      if (!scheduleActive && soundEnabled) {
         scheduleActive = true;
         schedulePending = true;
         scheduleTicks = 0;
         activeId = id;
         scheduleTime = time;
         schedulePlays = plays;
         scheduleScreen = screen;
         scheduleDeferred = deferred;
      }
   }

   private static void writePackedString(int offset, String text, int maxLen) {
      byte[] bytes = text.getBytes();
      int length;
      if (maxLen <= 0) {
         length = bytes.length;
      } else {
         length = Math.min(maxLen, bytes.length);
      }

      // Writes a one-byte length prefix at offset, then the bytes right after it. A positive
      // maxLen caps the copied length; zero or a negative value copies the whole string.
      int i = offset++;
      saveData[i] = (byte)length;
      System.arraycopy(bytes, 0, saveData, offset, length);
   }

   private static void scrollView(int index, boolean changeScreen, int offset) {
      selectItem(viewLayer, viewItem);
      int itemW = GameBase.itemW;
      int itemH = GameBase.itemH;
      // Step is one item size along the scroll axis times the row number. With 3 columns, index 7
      // and itemH 40 on a vertical view, the step is 2 * 40 = 80.
      int step = (vertical ? itemH : itemW) * (index / columns);
      // A positive offset scrolls so the target row is at the top. Otherwise offset is used as the
      // scroll position, and clampScroll then keeps it in range.
      viewScroll = offset > 0 ? -step : offset;
      if (changeScreen) {
         setScreen(index);
      }

      clampScroll();
   }

   private static void queueData(int id, byte[] data, boolean flag) {
      pendingFlag = flag;
      packWeights = data;
      pendingId = id;
      lastScreen = currentScreen;
      nextState = 4;
      transitionReady = true;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static final void initSpriteFrame(int row, Sprite[] spriteSlots, int slot, int flags, int paletteMask) {
      spriteSlots[slot] = new Sprite();
      spriteSlots[slot].load(GLLib.getPackData(slot), 0);
      int count;
      int k;
      // A paletteMask of 0 caches only palette 0. Otherwise each set bit below paletteCount is cached,
      // and the loop ends once no higher bits remain. For example, paletteMask 5 caches palettes 0 and
      // 2.
      if ((flags & 4) != 0) {
         if (paletteMask == 0) {
            spriteSlots[slot].buildCache(0, 0, -1, -1);
         } else {
            count = spriteSlots[slot].paletteCount;

            for (k = 0; (paletteMask >> k) != 0 && k < count; k++) {
               if (((paletteMask >> k) & 1) != 0) {
                  spriteSlots[slot].buildCache(k, 0, -1, -1);
               }
            }
         }
      }

      if ((flags & 128) != 0) {
         if (paletteMask == 0) {
            spriteSlots[slot].buildFrameCache(0, 0, -1);
         } else {
            count = spriteSlots[slot].paletteCount;

            for (k = 0; (paletteMask >> k) != 0 && k < count; k++) {
               if (((paletteMask >> k) & 1) != 0) {
                  spriteSlots[slot].buildFrameCache(k, 0, -1);
               }
            }
         }
      }

      if ((flags & 16) != 0) {
         Integer.parseInt("/3".substring(1));
      }

      // Precache (8) wins over shared cache (32) when both bits are set.
      if ((flags & 8) != 0) {
         spriteSlots[slot].setPrecache(true);
      } else if ((flags & 32) != 0) {
         spriteSlots[slot].setSharedCache(true, null);
      }

      markCell(row, slot);
   }

   private static void releaseSprites(int row, Sprite[] spriteSlots, SoundChannels[] channels) {
      for (int i = 0; i < cellFlags[row].length && i < spriteSlots.length; i++) {
         int flags = cellFlags[row][i] & 4095;
         // flushAll releases every loaded slot in the row, not only slots marked with bit 2.
         if ((flags & 2) != 0 || flushAll) {
            if (spriteSlots[i] != null) {
               // Channels that point at this sprite are cleared first, so no channel holds the
               // released sprite.
               for (int j = 0; channels != null && j < channels.length; j++) {
                  if (channels[j] != null && channels[j].owner == spriteSlots[i]) {
                     channels[j] = null;
                  }
               }

               spriteSlots[i].release();
               spriteSlots[i] = null;
            }

            // Clears bits 4 and 2 and keeps the upper 20 bits unchanged.
            flags &= -5;
            flags &= -3;
            cellFlags[row][i] = flags & 4095 | cellFlags[row][i] & -4096;
         }
      }
   }

   public static final void drawSprites(Graphics g, int x, int y) {
      sprites[2].paintFrame(g, baseY + 80, x, y, 0, 0, 0);
      sprites[2].paintFrame(g, 79, x, y, 0, 0, 0);
   }

   private static void drawScene(Graphics g, boolean filter, boolean selectFirst) {
      if (boardActive) {
         int selected = -1;
         if (selectFirst) {
            for (int i = 0; i < savedState.length; i++) {
               if (hasFlag(i, filter) && isLayerAnimated(i)) {
                  selected = i;
                  break;
               }
            }
         }

         for (int i = 0; i < savedState.length; i++) {
            if (hasFlag(i, filter)) {
               if (i == selected) {
                  draw(g, i, cellStartX[i], cellStartY[i], true);
               } else {
                  draw(g, i, cellStartX[i], cellStartY[i], false);
               }
            }
         }

         resetClip();
      }
   }

   /**
    * Fields must be read in packet order. Values that are discarded are still read so the reader
    * stays aligned. A bad player index ends the read early and leaves state partly updated.
    */
   private static void loadGameState(PacketBuffer reader) {
      potTotal = 0;
      comboCount = 0;
      chipsLeft = 0;
      playerCount = reader.readByte();

      for (int count = 0; count < playerCount; count++) {
         int idx = reader.readByte();
         if (idx < 0 || idx >= players.length) {
            return;
         }

         // Slot 0 is always rebound to the local player before its update.
         if (idx == 0) {
            players[0] = localPlayer;
         }

         players[idx].clearCards();
         readPlayerState(reader, players[idx], false);
         if (players[idx].phase == 3) {
            // Only players in state 3 carry a bet, a time limit and cards. chipsLeft ends as the
            // highest single bet seen.
            int chips = reader.getInt();
            players[idx].setBet(chips);
            potTotal -= chips;
            if (chips > chipsLeft) {
               chipsLeft = chips;
            }

            if (players[idx].status == 2) {
               int secs = reader.getInt();
               // The time limit arrives in seconds and is stored in milliseconds.
               players[idx].thinkTime = secs * 1000;
            }


            for (int k = 0; k < 2; k++) {
               byte slot = readCard(reader);
               // A slot of -1 means no card is in that position.
               if (slot != -1) {
                  players[idx].addCard(slot);
               }
            }

            if (players[idx].isLocal && players[idx].status != 0) {
               players[idx].setShowCards(true);
            }
         }
      }

      if (localPlayer.isPhase4() && currentScreen == 35 && gameType == 2) {
         resetSlot(63, 4);
      }

      int activeIdx = reader.readByte();
      int slotIdx = reader.readByte();
      if (activeIdx < 0 || activeIdx >= players.length || slotIdx < 0 || slotIdx >= players.length) {
         return;
      }

      actingPlayer = players[activeIdx];
      dealer = players[slotIdx];
      reader.readByte();
      if (actingPlayer.status == 2 && nextPhase != 5) {
         finished = true;
         handleUnitAction(actingPlayer);
         nextPhase = 5;
      }

      animFrame = 0;
      activeCount = 0;
      syncedCardCount = 0;
      releaseSprite(sprites[2]);
      animFrame = syncedCardCount = reader.readByte();

      for (int count = 0; count < syncedCardCount; count++) {
         recordMarker(readCard(reader));
      }

      byte count = reader.readByte();

      // Each pot entry holds the amount, one more int and nine skipped ints. The bets subtracted
      // above are added back here, and a negative sum is clamped to 0.
      for (int k = 0; k < count; k++) {
         potTotal = reader.getInt() + potTotal;
         reader.getInt();

         for (int i = 0; i < 9; i++) {
            reader.getInt();
         }
      }

      if (potTotal < 0) {
         potTotal = 0;
      }

      reader.getInt();
      reader.getInt();
      if (!finished && gameType != 2) {
         setTextId(9, 13, 1111);
         setItemVisible(9, 13, true);
      }

      updateButtonStates();
   }

   private static void readPlayerFlags(PacketBuffer reader, Player player) {
      for (int k = 0; k < player.cardsSeen.length; k++) {
         player.cardsSeen[k] = false;
      }

      // All awards are cleared first, so ids absent from the packet end as false. Ids outside the
      // awards array are ignored.
      int count = reader.getInt();
      if (count > 0) {
         for (int k = 0; k < count; k++) {
            int slot = reader.getInt();
            if (slot >= 0 && slot < player.cardsSeen.length) {
               player.cardsSeen[slot] = true;
            }
         }
      }
   }

   private static void readPlayerState(PacketBuffer reader, Player player, boolean notify) {
      // before is true when the player was out, in state 1 or waiting before this update. The quit
      // or bust message is only posted on that path.
      boolean before = !(!player.isPhase4() && player.phase != 1 && !(player.isPhase2() || player.isPhase3()));
      player.phase = reader.readByte();
      if (player.phase == 2 || player.phase == 3 || player.phase == 4) {
         player.setName(reader.readString(true));
         player.level = reader.getInt();
         player.wins = reader.getInt();
         player.losses = reader.getInt();
         readPlayerFlags(reader, player);
         player.rank = reader.getInt();
         player.experience = reader.getInt();
         player.startText = reader.readString(true);
         player.bonusText = reader.readString(true);
         player.nameText = reader.readString(true);
      }

      if (player.phase == 2 || player.phase == 3) {
         player.status = reader.readByte();
         player.seat = reader.readByte();
         player.setChipsValue(reader.getInt(), notify);
         player.bet = reader.getInt();
         player.isDealer = reader.readByte() == 1;
      }

      if (player.phase == 3) {
         player.prize = reader.getInt();
         player.handClass = reader.readByte();
      }

      if (before && (player.isPhase0() || player.isPhase4())) {
         if (player.isLocal) {
            if (currentScreen == 35 && !isRecordMatch(64) && !autoPlay) {
               resetSlot(65, 4);
            }

            refreshRow(63, true);
         }

         addMessage(player, GLLib.getString(1045));
      }

      // Taking a seat on screen 35 brings the chat opener that entering it shows a seated player.
      if (!before && player.isLocal && !player.isPhase0() && !player.isPhase4() && currentScreen == 35 && !isRecordMatch(64) && !autoPlay) {
         resetSlot(65, 4);
      }
   }

   private static void applyBet(Player player, int position) {
      if (difficulty == 0) {
         player.targetBet = position;
         player.goAllIn();
      } else {
         if (player.isLocal) {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
         }

         // For example, chips 500, bet 100 and position 200 give a display value of 400.
         int displayValue = player.stack + player.bet - position;
         sendCommand(position - chipsLeft, displayValue);
      }
   }

   public static void addMessage(Player player, String text) {
      // The log is a ring of 20 entries. logHead wraps from 19 back to 0, and logCount stops at
      // 20. Players without a profile are not logged.
      if (logLines != null && (player == null || player.name != null)) {
         logLines[logHead] = text;
         logPlayers[logHead] = player;
         logCount = Math.min(++logCount, 20);
         logHead = ++logHead % 20;
         refreshMessageLog();
      }
   }

   private static void animateBet(Player player, boolean showAll, boolean consume) {
      int bet = player.bet;
      if (bet > 0) {
         selectItem(9, 41);
         // The target position is captured before the second selectItem, which overwrites
         // TileScene.drawX and drawY.
         int drawX = GameBase.drawX;
         int drawY = GameBase.drawY;
         selectItem(9, player.seat + 23);
         addShotAnim(
            GameBase.drawX,
            GameBase.drawY,
            drawX,
            drawY,
            sprites[7],
            ordinalOf(bet, chipDenominations) + 1,
            650,
            -1,
            null,
            isHardMode() ? -1 : currentScreen,
            false,
            isHardMode() ? 35 : currentScreen
         );
         // consume moves the bet into the pot and zeroes it on the player.
         if (consume) {
            potTotal += bet;
            player.setBet(0);
         }

         if (showAll && saveData[4] == 0 && !fastForward && !isPlaying() && soundEnabled) {
            startChannel(7, 1, 7);
         }
      }
   }

   private static void openTextInput(String title, int layer, int item, int minLength, int maxLength) {
      backPressed = true;
      int screen = currentScreen;
      // The current screen's state is saved before resetSlots clears it.
      System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
      resetSlots(false);
      inputMinLength = minLength;
      inputMaxLength = maxLength;
      inputTitle = title;
      inputLayer = layer;
      inputItem = item;
      cursorTimer = 1000;
      String text;
      // When errorShown is set, the previous inputText is kept. The flag is cleared at the end, so
      // this only applies to one call.
      if (!errorShown) {
         if (inputLayer == 60 && inputItem == 8) {
            text = defaultTitle;
         } else if (inputLayer != -1 && inputItem != -1) {
            text = getText(layer, item);
         } else {
            text = "";
         }

         inputText = text;
         // Ensures inputText is never null before it is shown.
         if (inputText == null) {
            inputText = "";
         }
      }

      levelReady = false;
      setFrameIndex(56, 78, 9);
      resetSlot(56, 4);
      keyboardLayer = 0;
      drawTextGroup();
      setText(56, 68, inputTitle);
      setText(56, 69, inputText);
      setItemVisible(56, 4, true);
      setItemVisible(56, 70, true);
      setItemVisible(56, 78, true);
      backspaceHeld = false;
      drawTextGroup();
      errorShown = false;
   }

   private static void setSpriteFlag(String key, int slot, int value, int extra, boolean enabled) {
      int row = Integer.parseInt(key.substring(1));
      int flags = cellFlags[row][slot] & 4095;
      // Only slots without load bit 1 are changed. A new entry gets mask 65535 in the high 16
      // bits, which reads back as 65535 through >> 16 & 65535, and it increments the row's count.
      if ((flags & 1) == 0) {
         if ((flags & 4) != 0) {
            cellFlags[row][slot] = flags & -3 | cellFlags[row][slot] & -4096;
         } else {
            int sx = value | 1;
            int sy = 65535;
            cellFlags[row][slot] = sx & 4095 | sy << 16;
            packCounts[row]++;
         }
      }
   }

   private static void openDialog(String text, boolean flag, int subId, boolean ready, boolean pending, boolean redraw, int style) {
      dialogText = text;
      menuSubId = subId;
      nextStateFlag = true;
      dialogFlag = flag;
      buttonStyle = style;
      lastScreen = currentScreen;
      nextState = 39;
      transitionReady = ready;
      if (pending) {
         transitionPending = true;
      }

      pendingRedraw = true;
   }

   private static void connectAndPoll(boolean retry, boolean drain) {
      GLLib.setLanguage(countries[localeIndex] == "vi" ? "vs" : countries[localeIndex]);
      GLLib.startSession();
      gameMode = GLLib.pollSession();
      if (drain) {
         // Keeps polling while the session reports 9, so gameMode holds the first other status.
         while ((gameMode = GLLib.pollSession()) == 9) {
         }
      }

      if (gameMode == 11 || GLLib.getSessionError() == -1 && !loadingMenu || GLLib.getSessionError() == -6) {
         setFlagBit(122, 0, true);
         commonDirty = commonDirty | true;
         networkBusy = false;
         networkReady = false;
      } else {
         networkBusy = true;
         networkReady = true;
         setFlagBit(122, 0, true);
         commonDirty = commonDirty | true;

         // A failure while reading SIM information is swallowed so it does not abort session
         // setup.
         try {
            if (isSimAvailable() && !initializing) {
               storeSimInfo();
            }
         } catch (Exception e) {
         }
      }
   }

   private static void enterMenu(boolean pending, boolean redraw, int extra) {
      navHistoryLength = 1;
      lastScreen = currentScreen;
      nextState = 0;
      transitionReady = true;
      if (pending) {
         transitionPending = true;
      }

      if (redraw) {
         pendingRedraw = true;
      }
   }

   private static final void setupTabList(int[] values, int[] hints, int[] labels, int[] options, String[] names, int[] costs, int index) {
      focusIndex = -1;
      nextFocusIndex = -1;
      prevFocusIndex = -1;
      viewArrayCount = 0;
      menuValues = values;
      labelKeys = labels;
      itemNames = names;
      optionFlags = options;
      itemCosts = costs;
      hintFlags = hints;
      // The index is not clamped when lastState is 7, nor without names.
      if (index >= 0 && lastState != 7 && names != null) {
         clearRange(index, itemNames.length);
      }

      setupView(42, 15, 43, -1, 6, false, false);
      setTextId(43, 5, 2090);
      if (values != null) {
         addViewArray(4, 5, values);
      }

      if (hints != null) {
         addViewArray(4, 7, hints);
      }

      if (labels != null) {
         addViewArray(7, 2, labels);
      }

      if (options != null) {
         addViewArray(2, 0, options);
      }

      if (names != null) {
         addViewArray(3, 6, names);
      }

      // Falls back to the first item when there is no previous selection.
      scrollView(lastSelect >= 0 ? lastSelect : 0, false, initialStep);
   }


	private static boolean isOneIn(int i) {

		// True for the top remainders of the clock: i = 1000 is on for a little under half of each
		// second. i must not be 0.
		return (GLLib.frameCounter % i) > (i / 2);

	}

	private static boolean canAct(Player player) {
		// The right slot needs twice the base bet, the left slot the base bet, and any other
		// player just one chip.
		if (player == bigBlindPlayer && player.stack < (baseBet << 1))
			return false;
		if (player == smallBlindPlayer && player.stack < (baseBet))
			return false;

		return player.stack > 0;
	}

	/**
	 * Fills base (allocated when null) with x, y, w, h as shorts, so out-of-range values wrap.
	 * Opcodes other than 1, 12 and 17 give zero size but still set a position.
	 */
	private static short[] computeBounds(int x, int y, short[] base, int offX,
			int offY) {
		if (base == null) {
			base = new short[4];
		}

		int w = 0, h = 0;
		selectItem(x, y);
		if (curOpcode == 1) {
			w = itemW;
			h = itemH;
		} else if (curOpcode == 12 || curOpcode == 17) {
			if (frameIndex == -1) {
				base[0] = base[1] = base[2] = base[3] = 0;
				return base;
			}
			// Prefers the frame's first rect; otherwise uses its offset and size.
			if (sprites[sheetIndex].getFrameRectCount(frameIndex) > 0) {
				sprites[sheetIndex].getFrameRect(frameIndex, 0, scratchInts, 0);
				w = scratchInts[2];
				h = scratchInts[3];
				drawX += scratchInts[0];
				drawY += scratchInts[1];
			} else {
				drawX += sprites[sheetIndex].getFrameX(frameIndex);
				drawY += sprites[sheetIndex].getFrameY(frameIndex);
				h = sprites[sheetIndex].getFrameHeight(frameIndex);
				w = sprites[sheetIndex].getFrameWidth(frameIndex);
			}
		}

		x = drawX + offX;
		y = drawY + offY;

		base[0] = (short) x;
		base[1] = (short) y;
		base[2] = (short) w;
		base[3] = (short) h;

		return base;
	}

	private static int[] scratchInts = new int[4];



	public static int[] boardSuitCounts;
	public static int handFlags;
	public static int lowRank;
	public static int highRank;
	public static boolean hasPairs;
	private static int flushSuit;
	public static CardSlot[][] nutCards;

	private static int[] cardCounts;

	private static SoundChannels[] actors;

	private static void analyseBoard(CardSlot[] cards, int phase) {
		if ((phase != 3) && (phase != 4) && (phase != 5)) {
			GLLib.log("WARNING!!! AnalyseBoard should be used during Flop/Turn/River");
			return;
		}

		int numOutcomes = 11;
		if (cardCounts == null) {
			cardCounts = new int[numOutcomes];
		}
		for (int i = 0; i < numOutcomes; i++) {
			// -1 marks an outcome whose flag is not set by this call.
			cardCounts[i] = -1;
		}
		if (nutCards == null) {
			nutCards = new CardSlot[numOutcomes][2];
		}
		for (int i = 0; i < numOutcomes; i++) {
			for (int j = 0; j < 2; j++) {
				// Fresh Card objects on every call, so Cards taken from an earlier call are not
				// changed by this one.
				nutCards[i][j] = new CardSlot();
			}
		}
		if (boardSuitCounts == null) {
			boardSuitCounts = new int[4];
		}
		for (int i = 0; i < 4; i++) {
			boardSuitCounts[i] = 0;
		}
		handFlags = 0;
		flushSuit = -1;
		highRank = -1;
		lowRank = -1;
		hasPairs = false;

		// Phase 3, 4 or 5 gives 3, 4 or 5 board cards, so cards must hold at least phase entries.
		int numBoardCards = (phase - 3) + 3;

		// one bit mask per suit, bit (rank + 1) set for each board card
		int[] board = new int[4];
		for (int i = 0; i < numBoardCards; i++) {
			int suit = cards[i].getSuit();
			int val = cards[i].getRank() + 1;
			board[suit] |= (1 << val);
		}

		int merged = board[1] | board[2] | board[0] | board[3];

		for (int i = 13; i > 0; i--) {
			if ((merged & (1 << i)) != 0) {
				if (highRank == -1) {
					highRank = i - 1;
				}
				lowRank = i - 1;
			}
		}

		boolean hasPair = false;
		int gapStart = -1;
		int gapCount = 0;
		for (int i = 13; i > -1; i--) {
			if ((merged & (1 << i)) != 0) {
				if (gapStart == -1) {
					gapStart = i;
				}
				// Restarts counting when a rank is four or more below the window start. Two ranks
				// within that span set hasPairs.
				if (gapStart - i >= 4) {
					gapStart = i;
					gapCount = 1;
				} else {
					gapCount++;
					if (gapCount >= 2) {
						hasPair = true;
					}
				}
			}
		}
		hasPairs = hasPair;

		// Suit counts are taken before the ace-low bit 0 is added below, so an ace counts once.
		for (int i = 0; i < 4; i++) {
			int cardCount = 0;
			for (int j = 13; j > 0; j--) {

				if ((board[i] & (1 << j)) != 0) {
					cardCount++;
				}
			}
			boardSuitCounts[i] = cardCount;
		}

		boolean isStraight = false;
		for (int i = 0; i < 4; i++) {
			// the ace also counts as the lowest card
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
			gapStart = -1;
			int gapSize = 0;
			isStraight = false;
			// Only bits 9..13 are checked: three or more of the top five ranks in one suit.
			for (int j = 9; j < 14; j++) {
				if ((board[i] & (1 << j)) != 0) {
					if (gapStart == -1) {
						gapStart = j;
					}
					if ((j - gapStart) >= 5) {
						gapStart = j;
						gapSize = 1;
					} else {
						gapSize++;
						if (gapSize >= 3) {
							isStraight = true;
						}
					}
				}
			}
			if (isStraight) {
				handFlags |= (1 << 10);
				flushSuit = i;
			}
		}

		if ((handFlags & (1 << 10)) != 0) {
			int arrayIndex = 0;
			for (int i = 9; i < 14; i++) {
				if ((board[flushSuit] & (1 << i)) == 0) {
					nutCards[10][arrayIndex].setRank((byte) (i - 1));
					nutCards[10][arrayIndex].setSuit((byte) flushSuit);
					arrayIndex++;
				}

			}
			// Counts only real cards. The remaining slots are filled with the rank 13 / suit 4
			// placeholder.
			cardCounts[10] = arrayIndex;

			while (arrayIndex < 2) {
				nutCards[10][arrayIndex].setRank((byte) 13);
				nutCards[10][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		for (int i = 0; i < 4; i++) {
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
			gapStart = -1;
			int gapSize = 0;
			isStraight = false;
			for (int j = 0; j < 13; j++) {
				if ((board[i] & (1 << j)) != 0) {
					if (gapStart == -1) {
						gapStart = j;
					}
					// The five-rank window slides up past its lowest rank of the suit.
					while ((j - gapStart) >= 5) {
						gapSize--;
						do {
							gapStart++;
						} while ((board[i] & (1 << gapStart)) == 0);
					}
					gapSize++;
					if (gapSize >= 3) {
						isStraight = true;
					}
				}
			}
			if (isStraight) {
				handFlags |= (1 << 9);
				flushSuit = i;
			}

		}

		if ((handFlags & (1 << 9)) != 0) {
			for (int s = 0; s < 9; s++) {
				// Bits in the 5-rank window starting at bit s that the suit lacks. Every window
				// with at most two gaps overwrites the result, so the highest one wins. Bit 0 is
				// the ace-low copy and maps back to rank 12.
				int missingCards = (31 << s) & ~(board[flushSuit] & (31 << s));
				int missing = 0;
				for (int i = s; i < s + 5; i++) {
					if ((missingCards & (1 << i)) != 0) {
						missing++;
					}
				}
				if (missing <= 2) {
					int arrayIndex = 0;
					for (int i = s; i < s + 5; i++) {
						if ((missingCards & (1 << i)) != 0) {
							nutCards[9][arrayIndex].setRank((byte) ((i == 0) ? 12
									: (i - 1)));
							nutCards[9][arrayIndex].setSuit((byte) flushSuit);
							arrayIndex++;
						}
					}
					cardCounts[9] = arrayIndex;
					while (arrayIndex < 2) {
						nutCards[9][arrayIndex].setRank((byte) 13);
						nutCards[9][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
			}
		}

		gapStart = -1;
		for (int i = 1; i < 14; i++) {
			int suitCount = 0;
			for (int j = 0; j < 4; j++) {
				if ((board[j] & (1 << i)) != 0) {
					suitCount++;
				}
			}
			if (suitCount >= 2) {
				gapStart = (i - 1);
			}
		}
		if (gapStart != -1) {
			handFlags |= (1 << 8);
			handFlags |= (1 << 7);
		}

		if ((handFlags & (1 << 8)) != 0) {
			// Ranks ascend and each match overwrites, so the highest rank with two or more board
			// cards decides the result.
			for (int i = 1; i < 14; i++) {
				int missingSuits = 0;
				int missing = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) == 0) {
						missingSuits |= (1 << s);
						missing++;
					}
				}
				if (missing <= 2) {
					int arrayIndex = 0;
					for (int s = 0; s < 4; s++) {
						if ((missingSuits & (1 << s)) != 0) {
							nutCards[8][arrayIndex].setRank((byte) (i - 1));
							nutCards[8][arrayIndex].setSuit((byte) s);
							arrayIndex++;
						}
					}
					cardCounts[8] = arrayIndex;
					while (arrayIndex < 2) {
						nutCards[8][arrayIndex].setRank((byte) 13);
						nutCards[8][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
			}
		}

		if ((handFlags & (1 << 7)) != 0) {
			int pairRank = -1;
			int arrayIndex = 0;

			for (int i = 13; i > 0; i--) {
				if (pairRank == i) {
					continue;
				}
				int cardCount = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) != 0) {
						cardCount++;
					}
				}
				if ((pairRank == -1) && (cardCount >= 2)) {
					pairRank = i;
				}

				if (cardCount == 0) {
					if ((pairRank != -1) && (arrayIndex == 0)) {
						while (arrayIndex < 2) {
							nutCards[7][arrayIndex].setRank((byte) (i - 1));
							nutCards[7][arrayIndex].setSuit((byte) 4);
							arrayIndex++;
						}
						break;
					}

				} else if (cardCount == 1) {
					if (pairRank != -1) {
						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
						break;
					} else {
						while (arrayIndex < 2) {
							nutCards[7][arrayIndex].setRank((byte) (i - 1));
							nutCards[7][arrayIndex].setSuit((byte) 4);
							arrayIndex++;
						}
						break;
					}
				} else if (cardCount == 2) {
					if (pairRank == -1) {
						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					} else if (pairRank == i) {

						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					} else {
						break;
					}
				} else if (cardCount >= 3) {
					if (pairRank == i) {
						// Reaching here once marks the highest rank with three or more board cards
						// as pairRank; the scan then restarts from the top with that rank
						// skipped by the check above, so it restarts at most once.
						i = 14;
						continue;
					}
					break;
				}
				if (arrayIndex == 2) {
					break;
				}
			}
			cardCounts[7] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[7][arrayIndex].setRank((byte) 13);
				nutCards[7][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		int suitCount = 0;
		for (int i = 0; i < 4; i++) {
			suitCount = 0;
			// Starts at bit 1 because bit 0 already holds the ace-low copy, which would count an
			// ace twice.
			for (int s = 1; s < 14; s++) {
				if ((board[i] & (1 << s)) != 0) {
					suitCount++;
				}
			}
			if (suitCount >= 3) {
				handFlags |= (1 << 6);
				flushSuit = i;
				break;
			}
		}
		if ((handFlags & (1 << 6)) != 0) {
			// highest rank of the flush suit not on the board
			int present = 0;
			int arrayIndex = 0;
			for (int s = 13; s > 0; s--) {
				if ((board[flushSuit] & (1 << s)) == 0) {
					nutCards[6][0].setRank((byte) (s - 1));
					nutCards[6][0].setSuit((byte) flushSuit);
					arrayIndex = 1;
					break;
				}
				present++;
				if (present == 5) {
					break;
				}
			}
			// With exactly three flush cards the hand needs two more, so the second slot is rank
			// 13 in the flush suit, meaning any card of that suit. With four or more, one card is
			// enough.
			cardCounts[6] = (suitCount == 3) ? arrayIndex + 1 : arrayIndex;
			while (arrayIndex < 2) {
				nutCards[6][arrayIndex].setRank((byte) 13);
				nutCards[6][arrayIndex].setSuit((suitCount == 3) ? (byte) flushSuit
						: (byte) 4);
				arrayIndex++;
			}
		}

		for (int i = 0; i < 4; i++) {
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
		}

		isStraight = false;
		int cardCount = 0;
		gapStart = -1;
		int gapSize = 0;

		for (int c = 0; c < 14; c++) {
			cardCount = 0;
			for (int s = 0; s < 4; s++) {
				if ((board[s] & (1 << c)) != 0) {
					cardCount = 1;
				}
			}
			if (cardCount == 0) {
				continue;
			}
			if (gapStart == -1) {
				gapStart = c;
			}
			// The five-rank window slides up past its lowest board rank, one rank at a time.
			while ((c - gapStart) >= 5) {
				gapSize--;
				do {
					gapStart++;
				} while (((board[0] | board[1] | board[2] | board[3]) & (1 << gapStart)) == 0);
			}
			gapSize++;
			if (gapSize >= 3) {
				isStraight = true;
			}
		}

		if (isStraight) {
			handFlags |= (1 << 5);
		}

		if ((handFlags & (1 << 5)) != 0) {
			int mask = board[0] | board[1] | board[2] | board[3];
			int arrayIndex = 0;
			// Windows go from the highest down, and the first one with at most two gaps is kept.
			for (int firstBit = 9; firstBit > -1; firstBit--) {
				int missingCards = (31 << firstBit) & ~(mask & (31 << firstBit));
				int missing = 0;
				for (int curBit = firstBit; curBit < firstBit + 5; curBit++) {
					if ((missingCards & (1 << curBit)) != 0) {
						missing++;
					}
				}
				if (missing <= 2) {
					arrayIndex = 0;
					for (int curBit = firstBit; curBit < firstBit + 5; curBit++) {
						if ((missingCards & (1 << curBit)) != 0) {
							nutCards[5][arrayIndex].setRank((byte) ((curBit == 0) ? 12
									: (curBit - 1)));
							nutCards[5][arrayIndex].setSuit((byte) 4);

							arrayIndex++;
						}
					}
					break;
				}
			}
			cardCounts[5] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[5][arrayIndex].setRank((byte) 13);
				nutCards[5][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		int missingSuits = 0;
		int missing = 0;
		int arrayIndex = 0;
		int i = 13;
		// This flag is always set. The loop finds the highest rank on the board that has neither
		// all four nor none of its suits, and asks for missing - 1 more cards of it. For example,
		// a single card (3 missing) asks for two, a pair asks for one, and trips (missing == 1)
		// ask for none.
		handFlags |= (1 << 4);
		if ((handFlags & (1 << 4)) != 0) {
			while (i > 0) {
				missing = 0;
				missingSuits = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) == 0) {
						missingSuits |= (1 << s);
						missing++;
					}
				}
				if ((missing == 0) || (missing == 4)) {
					i--;
					continue;
				} else if (missing == 1) {

					break;

				}
				arrayIndex = 0;
				for (int s = 0; (s < 4) && (arrayIndex < (missing - 1)); s++) {
					if ((missingSuits & (1 << s)) != 0) {
						nutCards[4][arrayIndex].setRank((byte) (i - 1));
						nutCards[4][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
				break;
			}
			cardCounts[4] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[4][arrayIndex].setRank((byte) 13);
				nutCards[4][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		// order each pair of nut cards: higher rank first, then higher suit
		for (i = 0; i < 11; i++) {
			if ((handFlags & (1 << (10 - i))) != 0) {
				CardSlot card1 = nutCards[(10 - i)][0];
				CardSlot card2 = nutCards[(10 - i)][1];
				// Rank 13 and suit 4 mark empty slots. Mapping them to -1 keeps a real card in
				// slot 0.
				int val1 = (card1.getRank() != 13) ? card1.getRank() : -1;
				int val2 = (card2.getRank() != 13) ? card2.getRank() : -1;
				if (val1 != val2) {
					nutCards[(10 - i)][0] = (val1 > val2) ? card1 : card2;
					nutCards[(10 - i)][1] = (val1 > val2) ? card2 : card1;
				} else {
					int suit1 = (card1.getSuit() != 4) ? card1.getSuit() : -1;
					int suit2 = (card2.getSuit() != 4) ? card2.getSuit() : -1;
					if (suit1 != suit2) {
						nutCards[(10 - i)][0] = (suit1 > suit2) ? card1 : card2;
						nutCards[(10 - i)][1] = (suit1 > suit2) ? card2 : card1;
					}

				}
			}
		}

		for (i = 0; i < 11; i++) {
			if ((handFlags & (1 << (10 - i))) != 0) {
				int size = cardCounts[(10 - i)];
				CardSlot card1 = nutCards[(10 - i)][0];
				CardSlot card2 = nutCards[(10 - i)][1];

				GLLib.log("" + HandNames.names[(10 - i)] + "\t" + size
						+ " cards for the nuts [" + card1.toString() + " "
						+ card2.toString() + "]");
			}
		}
	}

	private static boolean containsByte(int value, byte[] bytes, int count) {
		// Compares unsigned byte values, and count must not exceed bytes.length.
		int target = value & 0xff;
		for (int i = 0; i < count; i++) {
			if (target == (bytes[i] & 0xff)) {
				return true;
			}
		}
		return false;
	}

	public static final boolean hasSprite(Sprite sprite, int sequence) {
		if (actors == null) {
			return false;
		}
		// 25 slots with 13 ints of state each; index 9 is compared to sequence, and -1 matches any
		// sequence.
		for (int i = 0; i < 25; i++) {
			if ((!actorDone[i]) && (actors[i] != null)) {
				if (((actorStates[i * 13 + 9] == sequence) || (sequence == -1))
						&& (actors[i].owner == sprite)) {
					return true;
				}
			}
		}
		return false;
	}


	private static int[] packDone;
	private static int packIndex;
	private static boolean loadComplete;
	private static int idleCount;
	private static int bestDistance;
	private static boolean loadingFlag;
	private static boolean fresh = false;
	private static short[] cursorBounds = null;
	private static SoundChannels[] effects = new SoundChannels[5];
	public static Sprite[] buttons = new Sprite[6];
	private static short[] boardCorners = new short[4];

	private static void handleScreenState(int screen) {
		if (screen == 0) {
			fillSlotFlags(true);

			GameBase.setItemVisible(0, 1, true);
			GameBase.setItemVisible(2, 0, true);
			GameBase.setItemVisible(3, 3, true);

			GameBase.setItemVisible(9, 48, true);
			GameBase.setItemEnabled(9, 48, true);

			GameBase.setItemVisible(62, 0, true);
			GameBase.setItemEnabled(62, 0, true);

			// fresh is true only when the previous screen was 1.
			fresh = lastScreen == 1;

			int idx = findIndexByCode(0);
			if (idx != -1) {
				SoundChannels.queueStop(idx);
				SoundChannels.processQueue();
			}

			if (bonusEnabled) {
				resetGameState();
				// With a pending online task, loading is marked complete and no pack counters are
				// set up, so screen 2 goes straight to its completed branch.
				if (hasPendingOnlineTask()) {
					loadComplete = true;
					queueSlotAction(1, pendingId, pendingId, true, false);
					return;
				}
			}

			loadComplete = false;
			resetSlots(false);

			// actorDone needs at least 25 entries.
			for (int i = 0; i < 25; i++) {
				actorDone[i] = true;
			}

			// One counter per pack. packIndex -1 makes the next screen-2 call start with the setup
			// step.
			packCounts = new int[8];
			packDone = new int[8];
			packIndex = -1;

			// The first run always counts as fresh. Later runs keep pendingFlag set once any fresh
			// entry has set it.
			if (firstRun) {
				firstRun = false;
				fresh = true;
			} else {
				pendingFlag |= fresh;
			}

			GameBase.selectItem(7, 0);
			GameBase.sheetIndex = fresh ? 29 : 1;
			GameBase.writeItem(7, 0);

			resetSlot(7, 4);
			GameBase.setItemVisible(7, 6, false);

			// The prompt items are shown only for a pending, non-fresh load.
			if (pendingFlag && !fresh) {
				GameBase.setItemVisible(7, 1, true);
				GameBase.setTextId(7, 7, GLLib.pickInRange(2436, 2454));
				GameBase.setTextId(7, 5, 2462);
			} else {
				GameBase.setTextId(7, 5, -1);
				GameBase.setTextId(7, 7, -1);
				GameBase.setItemVisible(7, 1, false);
			}
			return;
		}

		if (screen == 2) {
			if (!loadComplete) {
				long sliceStart = System.currentTimeMillis();
				// load packs in slices of about 30 ms per call
				while (true) {
					if (packIndex == -1) {
						decayItemFlags();
						int id = pendingId;
						setSpriteFlag("/3", 8, 16, -1, false);

						// Case 22 has no break, so it marks two extra entries and then also runs
						// the 25/34/35 list.
						switch (id) {
							case 5:
							case 3:
							case 12:
							case 13:
							case 23:
							case 29:
							case 38:
							case 46:
								setSpriteFlag("/3", 14, 16, -1, false);
								setSpriteFlag("/3", 4, 16, -1, false);
								setSpriteFlag("/5", localeIndex + 0, 0, -1, false);
								runEventLoop(0, 12);
								setSpriteFlag("/3", 11, 0, -1, false);
								runEventLoop(4, 12);
								runEventLoop(24, 12);
								runEventLoop(68, 12);
								setSpriteFlag("/3", 9, 12, -1, false);
								runEventLoop(60, 12);
								runEventLoop(59, 12);
								setSpriteFlag("/7", 15, 0, -1, false);
								setSpriteFlag("/3", 26, 12, -1, false);
								break;

							case 22:
								setSpriteFlag("/3", 9, 12, -1, false);
								setSpriteFlag("/5", localeIndex + 0, 0, -1, false);

							case 25:
							case 34:
							case 35:
								setSpriteFlag("/3", 6, 16, -1, false);
								setSpriteFlag("/3", 3, 16, -1, false);
								setSpriteFlag("/3", 16, 16, -1, false);
								setSpriteFlag("/5", localeIndex + 16, 0, -1, false);
								runEventLoop(11, 12);
								runEventLoop(8, 12);
								runEventLoop(9, 12);
								runEventLoop(36, 12);
								setSpriteFlag("/3", 12, 12, -1, false);
								setSpriteFlag("/7", 6, 0, -1, false);
								setSpriteFlag("/7", 18, 0, -1, false);
								setSpriteFlag("/7", 19, 0, -1, false);
								setSpriteFlag("/7", 20, 0, -1, false);
								setSpriteFlag("/7", 7, 0, -1, false);
								setSpriteFlag("/7", 8, 0, -1, false);
								setSpriteFlag("/7", 9, 0, -1, false);
								setSpriteFlag("/7", 10, 0, -1, false);
								setSpriteFlag("/7", 22, 0, -1, false);
								setSpriteFlag("/7", 23, 0, -1, false);
								setSpriteFlag("/7", 24, 0, -1, false);
								setSpriteFlag("/7", 11, 0, -1, false);
								setSpriteFlag("/7", 14, 0, -1, false);
								setSpriteFlag("/7", 16, 0, -1, false);
								setSpriteFlag("/7", 3, 0, -1, false);
								setSpriteFlag("/7", 4, 0, -1, false);
								setSpriteFlag("/7", 30, 0, -1, false);
								setSpriteFlag("/7", 31, 0, -1, false);
								break;

							default:
								break;
						}

						setSpriteFlag("/3", 2, 12, -1, false);
						setSpriteFlag("/5", localeIndex + 8, 0, -1, false);
						setSpriteFlag("/2", 1, 16, -1, false);
						setSpriteFlag("/2", 0, 16, -1, false);
						setSpriteFlag("/2", 2, 16, -1, false);
						setSpriteFlag("/3", 10, 12, -1, false);
						setSpriteFlag("/3", 18, 12, -1, false);

						setSpriteFlag("/3", 20, 12, -1, false);
						setSpriteFlag("/3", 25, 12, -1, false);
						setSpriteFlag("/3", 24, 12, -1, false);
						setSpriteFlag("/3", 27, 12, -1, false);
						setSpriteFlag("/3", 28, 12, -1, false);
						setSpriteFlag("/3", 21, 12, -1, false);
						runEventLoop(7, 12);
						runEventLoop(76, 12);
						runEventLoop(42, 12);
						runEventLoop(56, 12);
						runEventLoop(46, 12);
						runEventLoop(43, 12);
						runEventLoop(26, 12);
						runEventLoop(17, 12);

						setSpriteFlag("/7", 1, 0, -1, false);
						setSpriteFlag("/7", 25, 0, -1, false);
						setSpriteFlag("/7", 27, 0, -1, false);
						setSpriteFlag("/7", 26, 0, -1, false);
						setSpriteFlag("/7", 12, 0, -1, false);
						setSpriteFlag("/7", 13, 0, -1, false);
						setSpriteFlag("/7", 2, 0, -1, false);
						setSpriteFlag("/7", 5, 0, -1, false);
						setSpriteFlag("/7", 0, 0, -1, false);
						setSpriteFlag("/7", 29, 0, -1, false);
						setSpriteFlag("/7", 28, 0, -1, false);
						setSpriteFlag("/7", 17, 0, -1, false);
						setSpriteFlag("/7", 21, 0, -1, false);
						setSpriteFlag("/3", 19, 0, -1, false);

						// After the marks are set, packs 3 and 7 release what they hold before the
						// loop reloads the marked entries.
						for (int i = 0; i < cellFlags.length; i++) {
							String packName = ("/" + i);
							if (!packName.equals("/2") && !packName.equals("/5")) {
								if (packName.equals("/3")) {
									releaseSprites(Integer.parseInt("/3".substring(1)), sprites, effects);
								} else {
									if (packName.equals("/2")) {
										releaseSprites(Integer.parseInt("/2".substring(1)), buttons, null);
									} else {
										if (packName.equals("/5")) {
											flushItemFlags();
										} else {
											if (packName.equals("/7")) {
												clearFlags();
											}
										}
									}
								}
							}
						}

						System.gc();
					} else if (packCounts[packIndex] != 0) {
						int pack = packIndex;

						// Pack numbers come from the names, so "/3" is pack 3.
						if (pack == Integer.parseInt("/3".substring(1))) {
							loadSpriteFrame("/3", sprites);
						} else if (pack == Integer.parseInt("/2".substring(1))) {
							int s = loadSpriteFrame("/2", buttons);
							// Module data for button s is pack data entry s + 6.
							buttons[s].setData((short[]) GLLib.getPackData(s + 6));
							int row = Integer.parseInt("/2".substring(1));
							// Bit 0x10 of the cell flag asks for the page cache built in
							// setupPackPage.
							if ((cellFlags[row][s] & 0xFFF & 0x10) != 0) {
								setupPackPage(s);
							}
						} else if (pack == Integer.parseInt("/5".substring(1))) {
							loadTextItems();
						} else if (pack == Integer.parseInt("/7".substring(1))) {
							loadNextSound();
						}

						packDone[packIndex]++;
					}

					// At most one pack is advanced per call, because the loop ends right after
					// advancing.
					if (packIndex == -1 || packDone[packIndex] == packCounts[packIndex]) {
						packIndex++;

						// 8 means every pack has been handled, since packCounts and packDone hold
						// 8 entries.
						if (packIndex == 8) {
							// With pendingFlag set the screen stays here and waits for input;
							// otherwise it moves to pendingId at once.
							if (pendingFlag) {
								GameBase.setRangeVisible(7, 3, 3, false);
								GameBase.setItemVisible(7, 4, false);
								GameBase.setItemVisible(7, 6, true);
								loadComplete = true;
							} else {
								int id = pendingId;
								lastScreen = currentScreen;
								nextState = id;
								transitionReady = true;
								transitionPending = true;
								pendingRedraw = true;
							}
						} else {
							// A pack with no marked entries is never opened, but it still costs
							// one call to pass.
							if (packCounts[packIndex] > 0) {
								GLLib.openPack(new StringBuffer().append("/").append(packIndex).toString());
							}
							packDone[packIndex] = 0;
						}
						break;
					}

					if (System.currentTimeMillis() - sliceStart >= 30L) {
						break;
					}
				}

				int count;
				// Past the last pack the count is 0, so the result is only the sum of all eight
				// weights.
				if (packIndex < 8) {
					count = packCounts[packIndex];
				} else {
					count = 0;
				}

				// Weighted progress: finished packs add their full weight, and the current pack
				// adds its share. With weights 30 before it, weight 40, count 10 and done 5, this
				// gives 30 + 5*40/10 = 50.
				idleCount = (count > 0) ? (packDone[packIndex] * packWeights[packIndex] / count) : 0;

				for (int k = 0; k < packIndex; k++) {
					idleCount += packWeights[k];
				}

				if (loadComplete) {
					GameBase.setItemVisible(7, 6, isOneIn(1000));
				} else {
					GameBase.setText(7, 4, formatKeyText(2048, String.valueOf(idleCount)));
				}
			} else {
				idleCount = 100;
				if (loadComplete) {
					GameBase.setItemVisible(7, 6, isOneIn(1000));
				} else {
					GameBase.setText(7, 4, formatKeyText(2048, String.valueOf(idleCount)));
				}

				if (GLLib.testBit(19)) {
					// Exceptions from the callback are dropped so the loading screen keeps
					// running.
					try {
						if (fresh) {
							GloftT3MF.instance.onLoadingFinished();
						}
					} catch (Exception e) {
					}
				}

				if (fresh && idleCount == 100) {
					playSample(0, 0);
				}

				if (GLLib.testEvent(0) || GLLib.testBit(5)) {
					if (readString(104) == null) {
						if (soundEnabled) {
							startChannel(13, 1, 7);
						}
					} else if (fresh) {
						if (soundEnabled) {
							startChannel(13, 1, 7);
						}
					} else if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					int id = pendingId;
					lastScreen = currentScreen;
					nextState = id;
					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
				}
			}
			return;
		}

		if (screen == 3) {
			return;
		}

		if (screen != 1) {
			return;
		}

		// The loading branch of screen 2 needs these arrays, so screen 0 must allocate them again
		// first.
		packWeights = null;
		packCounts = null;
		packDone = null;
		resetSlots(false);
		GameBase.setItemVisible(7, 4, true);
		GameBase.setRangeVisible(7, 3, 3, true);
	}

	private static void writeSaveSlots(int layer) {
		GLLib.beginTextLoad();
		// (char) 124 is '|'.
		Sprite.setSeparatorChar((char) 124);

		markCell(Integer.parseInt("/5".substring(1)), layer + 8);
		GLLib.loadTextChunk("/5", layer + 8);

		if (bonusEnabled) {
			markCell(Integer.parseInt("/5".substring(1)), layer + 0);
			GLLib.loadTextChunk("/5", layer + 0);

			markCell(Integer.parseInt("/5".substring(1)), layer + 16);
			GLLib.loadTextChunk("/5", layer + 16);
		} else {
			markCell(Integer.parseInt("/5".substring(1)), layer + 0);
			GLLib.loadTextChunk("/5", layer + 0);

			markCell(Integer.parseInt("/5".substring(1)), layer + 16);
			GLLib.loadTextChunk("/5", layer + 16);
		}

		if (!loadingFlag) {
			connectAndPoll(true, false);
		}
	}

	private static void setupPackPage(int p) {
		Sprite s = buttons[p];
		// Only pages 0 to 2 get a cache, and page 1 also builds frame cache 0.
		switch (p) {
			case 0:
			case 2:
				s.initCache(0);
				break;
			case 1:
				s.initCache(0);
				s.buildFrameCache(0, 1, 1, -1);
				break;
		}
	}

	// Picks the nearest visible item in the given direction from the current cursor.
	private static void moveCursor(int direction) {
		int curCx = cursorBounds[0] + cursorBounds[2] / 2;
		int curCy = cursorBounds[1] + cursorBounds[3] / 2;

		bestDistance = Integer.MAX_VALUE;

		int startItem = lastMenuId;
		int startLayer = lastSubId;

		int cap;
		int sx;
		int sy;

		// Directions 0 and 1 need the target right or left of the cursor, and 2 and 3 need it
		// above or below. The sideways offset counts ten times. Moving right to an item 30 right
		// and 5 off gives 30 + 5*10 = 80.
		switch (direction) {
			default: {
				sx = 0;
				sy = 0;
				cap = 0;
			}
			break;

			case 0: {
				sx = 1;
				sy = 10;
				cap = 0;
			}
			break;

			case 1: {
				sx = -1;
				sy = 10;
				cap = 0;
			}
			break;

			case 2: {
				sx = 10;
				sy = -1;
				cap = 1;
			}
			break;

			case 3: {
				sx = 10;
				sy = 1;
				cap = 1;
			}
			break;
		}

		// Only layers whose record low value is 4 are searched, and only items with itemEnabled set.
		// The current item is skipped.
		for (int i = 0; i < savedState.length; i++) {
			if (getRecordLow(i) != 4) {
				continue;
			}

			int itemCount = GameBase.getItemCount(i);
			short itemX = cellStartX[i];
			short itemY = cellStartY[i];

			for (int j = 0; j < itemCount; j++) {
				GameBase.selectItem(i, j);
				if (!GameBase.itemEnabled) {
					continue;
				}

				if (startLayer == i && j == startItem) {
					continue;
				}

				boardCorners = null;
				boardCorners = computeBounds(i, j, boardCorners, itemX, itemY);

				int cx = boardCorners[0] + boardCorners[2] / 2;
				int cy = boardCorners[1] + boardCorners[3] / 2;

				int dx = (cap == 0 ? (cx - curCx) * sx : Math.abs((cx - curCx) * sx));
				int dy = (cap != 0 ? (cy - curCy) * sy : Math.abs((cy - curCy) * sy));

				int distance;
				if (dx >= 0 && dy >= 0) {
					distance = dx + dy;
				} else {
					distance = Integer.MAX_VALUE;
				}

				// Cone test: a horizontal move rejects items whose horizontal offset is at most
				// 2/3 of the vertical one. For example, 20 right and 30 down fails because 20 <=
				// 20. Vertical moves use the mirrored test.
				if (distance < bestDistance) {
					if (cap != 0) {
						if ((Math.abs(boardCorners[0] + boardCorners[2] / 2 - curCx) << 1) / 3 >= Math.abs(boardCorners[1] + boardCorners[3] / 2 - curCy)) {
							distance = Integer.MAX_VALUE;
						}
					} else {
						if (Math.abs(boardCorners[0] + boardCorners[2] / 2 - curCx) <= (Math.abs(boardCorners[1] + boardCorners[3] / 2 - curCy) << 1) / 3) {
							distance = Integer.MAX_VALUE;
						}
					}

					// The comparison is strict, so on a tie the first item found wins.
					if (distance < bestDistance) {
						bestDistance = distance;
						lastMenuId = j;
						lastSubId = i;
					}
				}
			}
		}
	}


    /**
     * Room-join retries so far; at most three before the failure message.
     */
    private static int reconnectAttempts;
    private static int frameDelta;
    private static int pauseState;
    private static int requestedPauseState;
    private static int revealTimer;
    /**
     * Milliseconds since the last backspace delete; negative values hold back the first repeat.
     */
    private static int backspaceTimer;
    private static boolean shiftLocked;
    private static boolean namesHidden;
    private static int backgroundFlags;
    private static boolean purchaseDone;
    public static boolean overlayHidden;
    private static boolean messagesPending;
    private static boolean clickSoundMuted;
    private static int stepCounter;
    private static int effectAnimCount;
    public static int matchType;
    static boolean replayMode;
    private static int replayIndex;
    private static boolean lostConnection;
    private static boolean wasConnected;
    private static Connection2 connection;
    private static boolean animatingAll;
    public static byte[] inboxData;
    private static int menuState = -1;
    private static byte[] replayMoves;
    /**
     * -1 means no pending element.
     */
    private static int pendingIndex;
    private static boolean backKeyEnabled;
    private static byte[] moveSounds;

    // phase 2 updates actors and the online connection, phase 3 draws the background layers
    private static void handleEffects(int phase) {
        if (!paused) {
            if (phase == 2) {
                // A new press, or a release outside the pending element, cancels the pending
                // element.
                if (pendingIndex != -1 && (GLLib.wasPointerPressed(0)
                        || GLLib.wasPointerReleased(0) && !isPointerOver(null, pendingIndex))) {
                    pendingIndex = -1;
                }
                int delta = frameDelta;
                if (actors != null) {
                    for (int slot = 0; slot < 25; slot++) {
                        int base = slot * 13;
                        if (!actorDone[slot] && actors[slot] != null
                                && (currentScreen == actorStates[base + 11] || actorStates[base + 11] == -1)) {
                            int duration = actorStates[base + 6];
                            // A duration of -1 means the actor has no motion and stays alive until
                            // its own animation reports it is finished.
                            if (duration != -1) {
                                int remaining = actorStates[base + 5];
                                actors[slot].advance(delta);
                                // Interpolation uses the remaining time before this frame's delta
                                // is subtracted below.
                                actorStates[base + 7] = interpolate(actorStates[base + 2], actorStates[base], remaining,
                                        duration, false);
                                actorStates[base + 8] = interpolate(actorStates[base + 3], actorStates[base + 1],
                                        remaining, duration, false);
                                actorStates[base + 5] -= delta;
                                // The test is "< 0", so an actor whose remaining time hits exactly
                                // 0 runs one more frame. When it overshoots, the current position
                                // snaps to the end point. For example, 30 ms left with a 50 ms
                                // frame gives -20, and the actor ends exactly on its end x/y.
                                if (actorStates[base + 5] < 0) {
                                    actorDone[slot] = true;
                                    actorStates[base + 7] = actorStates[base + 2];
                                    actorStates[base + 8] = actorStates[base + 3];
                                }
                            } else {
                                actors[slot].advance(delta);
                                actorDone[slot] = actors[slot].isActive();
                            }
                            if (actorDone[slot]) {
                                // A finished actor triggers follow-up work chosen by its target: a
                                // Player, the replay card array, or, with no such target, sprite
                                // 24's effect animation count.
                                if (actorTargets[slot] != null && actorTargets[slot] instanceof Player) {
                                    Sprite sprite = actors[slot].owner;
                                    int state = actorStates[slot * 13 + 9];
                                    Player player = (Player) actorTargets[slot];
                                    // Only actors of sprite 2 chain into further animations.
                                    if (sprite == sprites[2]) {
                                        int x = actorStates[slot * 13 + 2];
                                        int y = actorStates[slot * 13 + 3];
                                        // Animation states are stored offset by baseY.
                                        // State 0 is the start animation that chains into a card
                                        // animation. States 10, 15, 20 and 25 are the only frames
                                        // the card decoding below can pick. If those frame numbers
                                        // change, these case labels must change with them, or
                                        // finished moves stop being counted.
                                        switch (state - baseY) {
                                            case 0:
                                                {
                                                    addShotAnim(x, y, x, y, sprites[12], 0, -1, 1, player,
                                                            isHardMode() ? -1 : currentScreen, false,
                                                            isHardMode() ? 35 : currentScreen);
                                                    // In an online match only the local player's moves
                                                    // are advanced here. Offline, every player's are.
                                                    if (player.isLocal
                                                            && (!isHardMode() || player.isLocalPlayer())) {
                                                        // Each card has its own offset element, cardIndex +
                                                        // 11, added to the start point. Move 0 uses element
                                                        // 11.
                                                        GameBase.selectItem(8, player.visibleCount + 11);
                                                        byte card = player.cardBytes[player.visibleCount];
                                                        int targetX = x + GameBase.drawX;
                                                        int targetY = y + GameBase.drawY;
                                                        Sprite cardSprite = sprites[2];
                                                        // high bits hold the suit, low bits the rank
                                                        int suit = card == -1 ? -1 : card >> 4 & 3;
                                                        int rank;
                                                        if (card == -1) {
                                                            rank = -1;
                                                        } else {
                                                            rank = card & 0xf;
                                                        }
                                                        int frame;
                                                        switch (suit) {
                                                            case 0:
                                                            case 2:
                                                                switch (rank) {
                                                                    case 9:
                                                                    case 10:
                                                                    case 11:
                                                                        frame = 25;
                                                                        break;
                                                                    default:
                                                                        frame = 20;
                                                                        break;
                                                                }
                                                                break;
                                                            case 1:
                                                            case 3:
                                                                switch (rank) {
                                                                    case 9:
                                                                    case 10:
                                                                    case 11:
                                                                        frame = 15;
                                                                        break;
                                                                    default:
                                                                        frame = 10;
                                                                        break;
                                                                }
                                                                break;
                                                            default:
                                                                frame = -1;
                                                                break;
                                                        }
                                                        addShotAnim(targetX, targetY, targetX, targetY, cardSprite,
                                                                frame + baseY, -1, 1, player,
                                                                isHardMode() ? -1 : currentScreen, false,
                                                                isHardMode() ? 35 : currentScreen);
                                                        // Each finished start animation consumes one entry
                                                        // of player.cardBytes.
                                                        player.visibleCount++;
                                                    }
                                                    break;
                                                }
                                            case 10:
                                            case 15:
                                            case 20:
                                            case 25:
                                                // A remote player's finished card animation is not counted
                                                // here.
                                                if (isHardMode() && !player.isLocalPlayer()) {
                                                    break;
                                                }
                                                player.pendingCount++;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (actorTargets[slot] != null && actorTargets[slot] == replayMoves) {
                                    Sprite sprite = actors[slot].owner;
                                    int state = actorStates[slot * 13 + 9];
                                    if (sprite == sprites[2]) {
                                        int x = actorStates[slot * 13 + 2];
                                        int y = actorStates[slot * 13 + 3];
                                        switch (state - baseY) {
                                            // Replay chain: state 5 starts the animation for
                                            // replayMoves[replayIndex]. The frames picked below
                                            // (30, 35, 40, 45) must match the labels further down,
                                            // where a finished card animation advances
                                            // replayIndex. The index therefore only moves on once
                                            // that card's animation ends.
                                            case 5:
                                                {
                                                    Sprite cardSprite = sprites[2];
                                                    byte card = replayMoves[replayIndex];
                                                    int suit = card == -1 ? -1 : card >> 4 & 3;
                                                    int rank;
                                                    if (card == -1) {
                                                        rank = -1;
                                                    } else {
                                                        rank = card & 0xf;
                                                    }
                                                    int frame;
                                                    switch (suit) {
                                                        case 0:
                                                        case 2:
                                                            switch (rank) {
                                                                case 9:
                                                                case 10:
                                                                case 11:
                                                                    frame = 45;
                                                                    break;
                                                                default:
                                                                    frame = 40;
                                                                    break;
                                                            }
                                                            break;
                                                        case 1:
                                                        case 3:
                                                            switch (rank) {
                                                                case 9:
                                                                case 10:
                                                                case 11:
                                                                    frame = 35;
                                                                    break;
                                                                default:
                                                                    frame = 30;
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            frame = -1;
                                                            break;
                                                    }
                                                    addShotAnim(x, y, x, y, cardSprite, frame + baseY, -1, 1,
                                                            replayMoves, isHardMode() ? -1 : currentScreen, false,
                                                            isHardMode() ? 35 : currentScreen);
                                                    // Sounds only play for the first card and for cards
                                                    // 3 and 4, and not in replay mode.
                                                    if (!replayMode) {
                                                        switch (replayIndex) {
                                                            case 0:
                                                                if (!isSoundBlocked() && soundEnabled) {
                                                                    startChannel(6, 1, 7);
                                                                }
                                                                break;
                                                            case 3:
                                                            case 4:
                                                                if (!isSoundBlocked()) {
                                                                    byte[] sounds = moveSounds;
                                                                    // An empty or null sound list yields -1. The length
                                                                    // check keeps random from being called on an empty
                                                                    // range.
                                                                    byte sound = sounds != null && sounds.length >= 1
                                                                            ? sounds[GLLib.random(0, sounds.length)]
                                                                            : (byte) -1;
                                                                    if (soundEnabled) {
                                                                        startChannel(sound, 1, 7);
                                                                    }
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                            case 30:
                                            case 35:
                                            case 40:
                                            case 45:
                                                replayIndex++;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (actors[slot].owner == sprites[24]) {
                                    int state = actorStates[slot * 13 + 9];
                                    if (state >= 2 && state <= 5) {
                                        effectAnimCount--;
                                    }
                                }
                            }
                        }
                    }
                }
                Connection.update();
                // The timeout applies while a federation request is running or a connection is
                // open. Either way, it shows the same message as a socket timeout below.
                if ((!Connection.isIdle() || connection != null) && timerFired[8]) {
                    GLLib.log("Time out!");
                    timerActive[8] = false;
                    showMessage(2625, true);
                    abortRequest();
                    Connection.reset();
                }
                boolean connectionFailed;
                if (connection != null && connection.error != null) {
                    connectionFailed = true;
                } else {
                    connectionFailed = false;
                }
                errorHandling: {
                    if (!Connection.hasError() && !connectionFailed) {
                        // While a request is outstanding and no error is reported, timer 8 is set
                        // to 30000 ms. When it expires, the check above aborts the request.
                        if (Connection.getLastRequest() != -1) {
                            setTimer(8, 30000L, timerScreens[8]);
                        }
                    } else {
                        // The federation's exception takes priority. The connection's error is
                        // used only when the federation has none.
                        Throwable error = Connection.getException();
                        GLLib.log("Connection exception!");
                        if (error == null && connectionFailed) {
                            error = connection.error;
                        }
                        int lastRequest = Connection.getLastRequest();
                        // The error came from the connection rather than from the federation while
                        // a request was outstanding. This marks the session as having been
                        // connected, so later network failures show the lost-connection message
                        // instead of the no-internet one.
                        if (lastRequest != -1 && !Connection.hasError()) {
                            wasConnected = true;
                        }
                        if (error != null) {
                            GLLib.log("Online Exception:");
                            GLLib.log(error.toString());
                            // Exceptions are matched by exact class name, so a subclass of one of
                            // these classes does not match. Unknown host, refused connection,
                            // security and socket errors, plus the listed network messages, all
                            // skip this block and count as lost or absent connectivity.
                            if (!"java.net.UnknownHostException".equals(error.getClass().getName())
                                    && !"java.net.ConnectException".equals(error.getClass().getName())
                                    && !"java.lang.SecurityException".equals(error.getClass().getName())
                                    && !"java.net.SocketException".equals(error.getClass().getName())
                                    && !"Network not available".equals(error.getMessage()) && (!"java.io.IOException"
                                    .equals(error.getClass().getName()) || error.getMessage() == null
                                    || !error.getMessage().startsWith("Unknown error")) && (error.getMessage() == null
                                    || !error.getMessage().startsWith("Could not initialize network"))) {
                                if ("java.net.SocketTimeoutException".equals(error.getClass().getName())) {
                                    GLLib.log("Show connection time out");
                                    showMessage(2625, true);
                                } else if ("Received authentication challenge is null".equals(error.getMessage())) {
                                    GLLib.log("Show gllive login failed");
                                    showLoginFailed();
                                } else if (error.getMessage() != null && error.getMessage().indexOf("room with id") != -1
                                        || lastRequest == 15 && error.getMessage() != null
                                        && error.getMessage().endsWith("is full")) {
                                    // A missing or full room is retried by switching to state 37
                                    // up to three times. On the fourth failure the failure message
                                    // is shown and the counter is reset. Attempts counted 0, 1 and
                                    // 2 retry; the next one gives up.
                                    if (reconnectAttempts < 3) {
                                        GLLib.log("Restart connect to game");
                                        lastScreen = currentScreen;
                                        nextState = 37;
                                        transitionReady = true;
                                        transitionPending = true;
                                        pendingRedraw = true;
                                        reconnectAttempts++;
                                    } else {
                                        GLLib.log("Show connection failed");
                                        showMessage(2624, true);
                                        reconnectAttempts = 0;
                                    }
                                } else {
                                    GLLib.log("Show connection failed");
                                    showMessage(2624, true);
                                }
                            } else if (wasConnected && !lostConnection) {
                                GLLib.log("Show connection lost");
                                showMessage(2626, true);
                                lostConnection = true;
                            } else {
                                GLLib.log("Show no internet connection");
                                showMessage(2627, true);
                            }
                        } else {
                            if (Connection.getResponseCode() == 401) {
                                GLLib.log("Show gllive login failed");
                                showLoginFailed();
                                // Both breaks leave the labelled block directly. They skip the
                                // log, the federation reset, the disconnect and the timer 8 clear
                                // at the end of the error branch, so that state is kept as it is.
                                break errorHandling;
                            }
                            if (lastRequest == 28 && Connection.getResponseCode() == 404
                                    || lastRequest == 29 && Connection.getResponseCode() == 409) {
                                GLLib.log("Skip leaderboard error");
                                break errorHandling;
                            }
                            GLLib.log("Show connection failed");
                            showMessage(2624, true);
                        }
                        GLLib.log(new StringBuffer().append("Last request = ").append(Connection.getLastRequest())
                                .toString());
                        GLLib.log("Reset federation");
                        // After any reported error the federation is reset and the connection
                        // dropped. Its error is cleared first, so the next frame does not report
                        // it again.
                        Connection.reset();
                        if (connection != null) {
                            connection.error = null;
                            connection.disconnect();
                            connection = null;
                        }
                        timerActive[8] = false;
                    }
                }
                // An online match is ended with argument 2 once the main menu is current (the
                // loading screen ends it on the other ways out); the buy-in, pause and other pages
                // reached from the table keep it.
                if (bonusEnabled && isHardMode() && currentScreen == 5) {
                    endOnlineMatch(2);
                }
            } else if (phase == 3) {
                // Drawing order matters: the black fill first, then the background image, then the
                // scene layers on top.
                if ((backgroundFlags & 0x10) != 0) {
                    GLLib.graphics.setColor(0);
                    GLLib.fillRect(GLLib.graphics, 0, 0, 854, 480);
                }
                if ((backgroundFlags & 8) != 0) {
                    GLLib.drawImage(GLLib.graphics, backgroundImage, 0, 0, 20, false);
                }
                if ((backgroundFlags & 4) != 0) {
                    GLLib.drawImage(GLLib.graphics, null, 0, 0, 20, false);
                }
                if (GameBase.hasClip()) {
                    drawScene(GLLib.graphics, false, false);
                }
                drawScene(GLLib.graphics, false, true);
            }
        }
    }

    // phase 2 handles menu, keyboard and interrupt input, phase 3 draws the interface
    private static void handleInterface(int phase) {
        if (!paused) {
            if (phase == 2) {
                if (activeScreen == 76) {
                    GameBase.setFrameIndex(76, 15, isReady && selectedItem == 2 ? 31 : 30);
                    // Clicks are ignored on screen 28, and on screen 46 while a state change is
                    // already queued.
                    if (active && currentScreen != 28
                            && (currentScreen != 46 || nextState == -1)) {
                        switch (selectedItem) {
                            case 2:
                                {
                                    GameBase.setFrameIndex(76, 15, 30);
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    boolean fade = isIdleState();
                                    // A state change is requested by setting these fields.
                                    // stateChangePending is set last.
                                    lastScreen = currentScreen;
                                    nextState = 8;
                                    transitionReady = fade;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                }
                            case 7:
                                if (currentScreen != 41) {
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    lastState = 7;
                                    boolean fade = isIdleState();
                                    lastScreen = currentScreen;
                                    nextState = 41;
                                    transitionReady = fade;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                }
                                break;
                            case 8:
                                if (currentScreen != 43) {
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    if (isMenuActive()) {
                                        boolean fade = isIdleState();
                                        lastScreen = currentScreen;
                                        nextState = 43;
                                        transitionReady = fade;
                                        transitionPending = true;
                                        pendingRedraw = true;
                                    }
                                }
                                break;
                            case 9:
                                {
                                    // In a game all channels are stopped and sound 29 plays;
                                    // outside a game the normal click sound 13 plays.
                                    if (!clickSoundMuted) {
                                        if (bonusEnabled) {
                                            SoundChannels.flushQueue();
                                            if (soundEnabled) {
                                                startChannel(29, 1, 7);
                                            }
                                        } else if (soundEnabled) {
                                            startChannel(13, 1, 7);
                                        }
                                    }
                                    if (bonusEnabled) {
                                        int screen = currentScreen;
                                        // The current state is copied into the current screen's
                                        // slot before switching to 27. No reload is requested,
                                        // unlike the other transitions.
                                        System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                        boolean fade = isIdleState();
                                        lastScreen = currentScreen;
                                        nextState = 27;
                                        transitionReady = fade;
                                        pendingRedraw = true;
                                        break;
                                    }
                                    boolean fade = isIdleState();
                                    lastScreen = currentScreen;
                                    nextState = 20;
                                    transitionReady = fade;
                                    transitionPending = true;
                                    pendingRedraw = true;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                if (isRecordMatch(56)) {
                    if (activeScreen == 56) {
                        if (active) {
                            // Every key except 2 and 74 clicks. Element 77 uses sound 12, all
                            // others use 21.
                            if (selectedItem != 2 && selectedItem != 74 && selectedItem != 74) {
                                int sound = selectedItem == 77 ? 12 : 21;
                                if (soundEnabled) {
                                    startChannel(sound, 1, 7);
                                }
                            }
                            switch (selectedItem) {
                                case 2:
                                    break;
                                case 70:
                                    if (keyboardLayer == 1) {
                                        boolean locked;
                                        if (!shiftLocked) {
                                            locked = true;
                                        } else {
                                            locked = false;
                                        }
                                        shiftLocked = locked;
                                        GameBase.setFrameIndex(56, 78, locked ? 10 : 9);
                                    }
                                    // Shift cycle: from layer 0 a press moves to layer 1 unlocked.
                                    // A second press while on layer 1 sets the lock above and
                                    // stays on 1. A third press clears the lock and drops back to
                                    // 0. From layer 2 shift returns to 0.
                                    keyboardLayer = keyboardLayer == 0 ? 1 : keyboardLayer == 1 && shiftLocked ? 1 : 0;
                                    drawTextGroup();
                                    break;
                                case 71:
                                    {
                                        int layer;
                                        // Toggles between the symbol layer 2 and layer 0. Entering
                                        // layer 2 clears the shift lock and hides the shift keys.
                                        if (keyboardLayer == 2) {
                                            layer = 0;
                                        } else {
                                            layer = 2;
                                        }
                                        keyboardLayer = layer;
                                        if (layer == 2) {
                                            shiftLocked = false;
                                            GameBase.setFrameIndex(56, 78, 9);
                                        }
                                        GameBase.setItemVisible(56, 70, keyboardLayer != 2);
                                        GameBase.setItemVisible(56, 78, keyboardLayer != 2);
                                        drawTextGroup();
                                        break;
                                    }
                                case 72:
                                    backspaceHeld = false;
                                    break;
                                case 74:
                                case 77:
                                    commitInput(selectedItem == 74);
                                    break;
                                default:
                                    // Setting -1 restarts the window in which maskText is called
                                    // with true. revealTimer then counts up to 1000 ms, and the
                                    // flag turns false.
                                    if (inputText.length() < inputMaxLength) {
                                        revealTimer = -1;
                                    }
                                    // Key elements start at id 4, so element 4 maps to column 0 of
                                    // the current layer.
                                    inputText = new StringBuffer().append(inputText)
                                            .append(keyboardLayouts[keyboardLayer][selectedItem - 4]).toString();
                                    // -1 means no limit. At the limit the new character is
                                    // appended and then cut off, so typing has no effect.
                                    if (inputMaxLength != -1 && inputText.length() >= inputMaxLength) {
                                        inputText = inputText.substring(0, inputMaxLength);
                                    }
                                    // Without the lock, layer 1 applies to one character only and
                                    // then returns to layer 0.
                                    if (!shiftLocked) {
                                        keyboardLayer = keyboardLayer == 1 ? 0 : keyboardLayer;
                                    }
                                    drawTextGroup();
                                    break;
                            }
                        } else if (dragEnabled && selectedItem == 72) {
                            // holding backspace deletes repeatedly after a short delay
                            revealTimer = 1000;
                            if (!backspaceHeld) {
                                backspaceTimer = 40;
                            } else {
                                backspaceTimer += frameDelta;
                            }
                            if (inputText.length() > 0 && backspaceTimer >= 40) {
                                inputText = inputText.substring(0, inputText.length() - 1);
                                backspaceTimer = backspaceHeld ? 0 : -400;
                                backspaceHeld = true;
                            }
                        }
                    }
                    String shown;
                    // Field 8 of screen 60 is masked with '*'. Other fields are clipped to the
                    // width of element 79.
                    if (inputLayer == 60 && inputItem == 8) {
                        // Capping at 1000 stops the timer from growing once the reveal window has
                        // closed.
                        if (revealTimer < 1000) {
                            revealTimer += frameDelta;
                        }
                        shown = maskText(inputText, '*', revealTimer < 1000);
                    } else {
                        GameBase.selectItem(56, 79);
                        int width = GameBase.itemW;
                        GameBase.selectItem(56, 69);
                        shown = fitTextToWidth(inputText, width, buttons[GameBase.sheetIndex]);
                    }
                    // The blinking underscore cursor is left off once the text has reached its
                    // maximum length.
                    if (inputMaxLength != -1 && inputText.length() >= inputMaxLength) {
                        GameBase.setText(56, 69, shown);
                    } else {
                        GameBase.setText(56, 69,
                                new StringBuffer().append(shown).append(isOneIn(500) ? "_" : "").toString());
                    }
                }
                if (animatingAll) {
                    SoundChannels.processQueue();
                }
                if (GLLib.interruptNotify && bonusEnabled) {
                    GLLib.log("!!! s_game_interruptNotify happend !!!");
                    // In match type 1 a pause packet (int 2, int 0, byte 0) goes out only when a
                    // connection exists, and the pause state is forced to 2.
                    if (matchType == 1) {
                        GameBase.setItemVisible(9, 13, false);
                        setPauseMode(true);
                        PacketBuffer packet = new PacketBuffer();
                        packet.writeInt(2);
                        packet.writeInt(0);
                        packet.writeByte((byte) 0);
                        if (connection != null) {
                            packet.writeLength();
                            connection.send(packet.toByteArray());
                        }
                        requestedPauseState = 2;
                        if (pauseState != requestedPauseState) {
                            pauseState = requestedPauseState;
                        }
                    }
                    // An interrupted game on screen 76 is saved and sent to state 27, unless a
                    // change to 39 is already queued.
                    if (isRecordMatch(76) && nextState != 39) {
                        int screen = currentScreen;
                        System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                        boolean fade = isIdleState();
                        lastScreen = currentScreen;
                        nextState = 27;
                        transitionReady = fade;
                        pendingRedraw = true;
                    }
                }
                // Request 23 only matters on an online screen and is dropped anywhere else.
                if (!isOnlineScreen() && Connection.getLastRequest() == 23) {
                    Connection.reset();
                }
                if (backKeyEnabled && GLLib.wasKeyPressed(24)) {
                    switch (currentScreen) {
                        case 22:
                        case 23:
                        case 34:
                            if (isRecordMatch(76) && bonusEnabled) {
                                SoundChannels.flushQueue();
                                int screen = currentScreen;
                                System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                boolean fade = isIdleState();
                                lastScreen = currentScreen;
                                nextState = 27;
                                transitionReady = fade;
                                pendingRedraw = true;
                            }
                            break;
                        case 27:
                            if (soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            break;
                        case 35:
                            if (isRecordMatch(76) && bonusEnabled) {
                                SoundChannels.flushQueue();
                                int screen = currentScreen;
                                System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                boolean fade = isIdleState();
                                lastScreen = currentScreen;
                                nextState = 27;
                                transitionReady = fade;
                                pendingRedraw = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (isMenuActive()) {
                    // Reads as (inbox present, flag set and network available) or messagesPending.
                    // Pending messages are handled even without a network.
                    if (inboxData != null && isFlagSet(531, 0) && GLLib.hasNetwork() || messagesPending) {
                        handleMessages();
                    }
                    // Banner sequence: start layout 92's first animation, wait for it to end, hold
                    // for 3000 ms on timer 10, play the second animation, wait, then hide it. -1
                    // means hidden, and layout 92 is only drawn while the state is not -1.
                    switch (menuState) {
                        case 0:
                            {
                                GameBase.startAnimation(92, 0, false);
                                menuState = 1;
                                break;
                            }
                        case 1:
                            {
                                GameBase.updateAnimation(92);
                                if (GameBase.isLayerDone(92)) {
                                    menuState = 2;
                                    setTimer(10, 3000L, -1);
                                }
                                break;
                            }
                        case 2:
                            if (isCooldownDone(10)) {
                                menuState = 3;
                                GameBase.startAnimation(92, 1, false);
                            }
                            break;
                        case 3:
                            {
                                GameBase.updateAnimation(92);
                                if (GameBase.isLayerDone(92)) {
                                    menuState = -1;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // purchaseState is only polled while it equals 12, and the poll result is
                    // stored in it. Once the poll returns any other value, polling stops. Only a
                    // result of 2 shows the purchase result. purchaseDone keeps it from being
                    // shown twice.
                    if (!purchaseDone && GLLib.purchaseHandler != null && purchaseState == 12
                            && (purchaseState = GLLib.getPurchaseState()) == 2) {
                        showPurchaseResult(true);
                        purchaseDone = true;
                    }
                    if (purchaseDone) {
                        updatePurchaseResult();
                    }
                }
            } else if (phase == 3) {
                drawOverlays(false);
                // Name labels are drawn only for local or connected players, and only while their
                // nameTimer is above zero.
                if (!overlayHidden && isHardMode() && currentScreen == 35 && !namesHidden) {
                    for (int index = 0; index < playerCount; index++) {
                        if (players != null && players[index] != null
                                && (players[index].isLocalPlayer() || !players[index].disconnected)) {
                            Player player = players[index];
                            if (player.nameTimer > 0) {
                                GameBase.selectItem(9, player.seat + 14);
                                int x = GameBase.drawX;
                                int y = GameBase.drawY;
                                String name = player.name;
                                int seat = player.seat;
                                GameBase.selectItem(67, 0);
                                // Element 1's bounds come from the frame rectangle of frame seat +
                                // 57, raised by one pixel.
                                GameBase.frameIndex = seat + 57;
                                sprites[GameBase.sheetIndex].getFrameRect(GameBase.frameIndex, 0, scratchInts, 0);
                                GameBase.writeItem(67, 0);
                                GameBase.selectItem(67, 1);
                                // The palette is set just for this label and reset after drawing,
                                // so later draws with the same sprite are not tinted.
                                if (GameBase.fontSize >= 0) {
                                    GameBase.fontSheets[GameBase.sheetIndex].palette = GameBase.fontSize;
                                } else {
                                    GameBase.fontSheets[GameBase.sheetIndex].reset();
                                }
                                GameBase.drawX = scratchInts[0];
                                GameBase.drawY = scratchInts[1] - 1;
                                int width = GameBase.itemW = scratchInts[2];
                                GameBase.itemH = scratchInts[3];
                                GameBase.writeItem(67, 1);
                                short[] wrapInfo = buttons[GameBase.sheetIndex].wrapText(name, width,
                                        GameBase.loopFlag);
                                // names that need more than two lines are cut off with an ellipsis
                                GameBase.setText(67, 1,
                                        wrapInfo[0] > 2
                                        ? new StringBuffer().append(name.substring(0, wrapInfo[3] - 4)).append("...")
                                                .toString()
                                        : name);
                                GameBase.draw(GLLib.graphics, 67, x, y);
                                GameBase.fontSheets[GameBase.sheetIndex].reset();
                            }
                        }
                    }
                }
                drawScene(GLLib.graphics, true, false);
                if (menuState != -1) {
                    GameBase.draw(GLLib.graphics, 92, 0, 0);
                }
                drawOverlays(true);
                if (hasSprite(sprites[26], -1) && currentScreen == 46) {
                    GameBase.selectItem(59, 65);
                    buttons[2].setPalette(0);
                    buttons[2].drawString(GLLib.graphics, GLLib.getString(336), GameBase.drawX, GameBase.drawY, 3);
                }
                // While a key from 4 to 34 is held, layout 55 shows its character at the key's
                // position. The space key gets no bubble.
                if (activeScreen == 56 && dragEnabled && selectedItem >= 4 && selectedItem <= 34
                        && isRecordMatch(56)) {
                    GameBase.setText(55, 1, keyboardLayouts[keyboardLayer][selectedItem - 4]);
                    GameBase.selectItem(56, selectedItem);
                    if (!keyboardLayouts[keyboardLayer][selectedItem - 4].equals(" ")) {
                        GameBase.draw(GLLib.graphics, 55, GameBase.drawX, GameBase.drawY);
                    }
                }
            }
        }
    }


    private static boolean roomJoined;
    private static String[] cashLabels;
    private static int indexOffset;
    private static int viewportWidth;
    private static int viewportHeight;
    private static boolean closeRequested;
    private static boolean scrollable;
    private static int firstOptionIndex;
    private static boolean optionsDirty;
    private static int cashCount;
    private static boolean itemDialogActive;
    private static int[] upgradeCosts;
    private static int pageCount;
    private static boolean cheatFlag;
    private static int lastPickedIndex;
    private static int bonusIndex;
    private static int gameStage;
    private static boolean resultPending;
    private static boolean lockedFlag;
    public static int boardCount;
    private static int roomCount;
    private static int scrollPos;
    private static int sliderPixel;
    private static int cursorDir;
    private static int cursorCount;
    private static boolean blockInput;
    public static boolean exitRequested = false;
    public static byte difficultyLevel = 0;
    private static int currentTab = 47;
	// -1 when no slot is active
    private static int activeSlot = -1;
    private static int selectedId = -1;
    private static int selectedAlt = -1;
    private static int selectedIndex;
    private static boolean useAltSound;
    private static int currentMenu;

    /**
     * Phase 0 resets slot 33 with value 4. Phase 2 acts on the value read back from it.
     */
    private static void handleDebugMenu(final int n) {
        switch (n) {
            case 0: {
                resetSlot(33, 4);
                break;
            }
            case 2: {
                switch (getStateValue(33)) {
                    case 2: {
                        enterMenu(true, true, 1);
                        break;
                    }
                    case 3: {
                        // Difficulty can only be changed while bonusEnabled is set; otherwise the
                        // choice is ignored.
                        if (bonusEnabled) {
                            difficultyLevel = 1;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (bonusEnabled) {
                            difficultyLevel = 2;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        exitRequested = true;
                        break;
                    }
                    case 6: {
                        // Raises every zero byte in the 8 by 4 grid to 1 and leaves nonzero bytes
                        // as they are.
                        for (int i = 0; i < 8; ++i) {
                            for (int j = 0; j < 4; ++j) {
                                if (getStateByte(i, j) == 0) {
                                    setByteAt(i, j, 1);
                                }
                            }
                        }
                        break;
                    }
                    case 7: {
                        addToTotals(50000, true);
                        break;
                    }
                    case 14: {
                        revealAll = !revealAll;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * With confirmPending set, the default input is shown instead of the prompt for string 327.
     */
    private static void updateCodeEntry(final int n) {
        switch (n) {
            case 0: {
                SoundChannels.flushQueue();
                resetSlots(false);
                if (confirmPending) {
                    Input.showDefault();
                    break;
                }
                Input.showPrompt(GLLib.getString(327), localeIndex);
                break;
            }
            case 2: {
                // Map the pressed key to the code value checked by the input
                final int n2 = switch (GLLib.getPressedKey()) {
                    default -> 0;
                    case 1, 8 -> 21;
                    case 2, 14 -> 22;
                    case 3, 10 -> 23;
                    case 4, 12 -> 24;
                    case 5, 18 -> 25;
                    case 19 -> 26;
                };
                if (Input.isCodeEntered(n2)) {
                    // The cheatFlag route is one-shot: it clears itself and leads to state 3
                    // instead of state 5.
                    if (cheatFlag) {
                        cheatFlag = false;
                        // lastScreen is saved before nextState is set, and the pending flags are
                        // then raised together so the transition is picked up on a later update.
                        lastScreen = currentScreen;
                        nextState = 3;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    }
                    dialogId = -1;
                    lastScreen = currentScreen;
                    nextState = 5;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    break;
                }
                break;
            }
            case 3: {
                Input.update(GLLib.inputState);
                break;
            }
        }
    }

    // Returns the target mapped to the given item id, or -1 if there is none.
    private static int findTarget(final int n) {
        // Linear scan where the first matching id wins. itemTargets must be at least as long as
        // itemIds.
        for (int i = 0; i < itemIds.length; ++i) {
            if (itemIds[i] == n) {
                return itemTargets[i];
            }
        }
        return -1;
    }

    /**
     * Applies the choice n from a confirm dialog and then usually returns to the menu.
     */
    private static void handleConfirm(final int n) {
        switch (n) {
            case 0:
                exitGame();
                return;
            case 1:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                openScreen(3, 13, false);
                return;
            case 2:
                if (isLoading()) {
                    prevFocusIndex = 0;
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    int index = switch (currentTab) {
                        case 48:
                            // On tab 48 the list starts at index 1 only when there is more than
                            // one cash entry and the focus is among the first three. Tab 47 starts
                            // at the focus, and other tabs start at 0.
                            if (cashCount == 1 || focusIndex > 2) {
                                yield 0;
                            } else {
                                yield 1;
                            }
                        case 47:
                            yield focusIndex;
                        default:
                            yield 0;
                    };
                    if (currentTab == 48) {
                        setFlagBit(590, focusIndex, true);
                        userDirty = true | userDirty;
                    }
                    // Skips blank entries, where null and a single space both count as blank. At
                    // least one non-blank label must exist at or after the start index, or the
                    // scan runs past the end of cashLabels.
                    while (cashLabels[index] == null ||
                            cashLabels[index].equals(" ")) {
                        ++index;
                    }
                    firstOptionIndex = index;
                    refreshPending = true;
                    optionsDirty = true;
                }
                enterMenu(true, true, 1);
                return;
            case 4:
                return;
            case 5:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                if (isLoading()) {
                    refreshPending = false;
                }
                // The game mode 7 check comes after the loading check, so in mode 7 refreshPending
                // ends up true even while loading.
                if (gameMode == 7) {
                    refreshPending = true;
                }
                enterMenu(true, true, 1);
                return;
            case 6:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // When not loading, case 6 returns without returning to the menu.
                if (isLoading()) {
                    if (lastKeyCode != 45) {
                        nextState = 45;
                        lastScreen = currentScreen;
                        transitionReady = true;
                        transitionPending = true;

                        pendingRedraw = true;
                        return;
                    }
                    enterMenu(true, true, 1);
                    return;
                } else {
                    return;
                }
            case 7:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                openScreen(26, 13, false);
                return;
            case 8:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                Player player = new Player(0, -1);
                player.setChipsValue(tableLimit, false);
                player.reset();
                addSlot(player);
                break;
            case 9:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                lastScreen = currentScreen;
                nextState = 45;
                transitionReady = true;
                transitionPending = true;

                pendingRedraw = true;
                return;
            case 10:
                selectedId = -1;
                selectedAlt = -1;
                lockedFlag = false;
                for (int i = 0; i < 25; ++i) {
                    actorDone[i] = true;
                }
                // Every one of the 25 actors is marked done before the upgrade is tried, whatever
                // the result. Success records a pending result and returns to the menu.
                if (tryUpgradeLevel(gameStage, false)) {
                    resultPending = true;
                    break;
                }
                // If the upgrade cannot be made, the price for stage 2 (500) or 3 (2000) is stored
                // as pendingCost before screen 14 opens. Any other stage stores 0.
                pendingCost = switch (gameStage) {
                    case 2 -> {
                        yield 500;
                    }
                    case 3 -> {
                        yield 2000;
                    }
                    default -> 0;
                };
                openScreen(14, 13, false);
                return;
            case 11:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                for (int i = 0; i < 25; ++i) {
                    actorDone[i] = true;
                }
                selectedId = -1;
                selectedAlt = -1;
                lastScreen = currentScreen;
                nextState = 5;
                transitionReady = true;
                transitionPending = true;

                pendingRedraw = true;
                lockedFlag = false;
                return;
            case 12:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The counter is raised before the test, so the third visit queues message 23 and
                // every other visit queues 22.
                currentMenu++;
                assetsLoaded = false;
                queueData(currentMenu == 3 ? 23 : 22, connectHeader, false);
                return;
            case 13:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                queueData(13, connectHeader, false);
                return;
            case 14:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // Backing out from screen 45 drops one history entry, and the count never goes
                // below zero.
                if (lastScreen == 45) {
                    navHistoryCount = Math.max(navHistoryCount - 1, 0);
                }
                enterMenu(true, true, 1);
                return;
            case 15:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The purchase is applied and charged only when an active slot is selected. The
                // item dialog is closed either way.
                if (activeSlot >= 0) {
                    switch (lastState) {
                        default: {
                            setFlagBit(activeSlot, focusIndex + indexOffset, true);
                            break;
                        }
                        case 7: {
                            // Each entry is a two-byte counter, so focusIndex 3 reads the short at
                            // activeSlot + 6 and stores it back plus one.
                            final int counterValue = readShort(activeSlot + (focusIndex << 1));
                            writeShortAt(activeSlot + (focusIndex << 1), counterValue + 1);
                            break;
                        }
                    }
                    addToTotals(-upgradeCosts[focusIndex], false);
                    // The cost is deducted first, so the money copied into localPlayer from offset
                    // 535 is the balance after paying.
                    if (isHardMode() && bonusEnabled && localPlayer != null) {
                        localPlayer.bankroll = readInt(535);
                    }
                    if (isHardMode() && bonusEnabled && localPlayer != null) {
                        readFlagBits(localPlayer.cardsSeen);
                        sendPlayerInfo();
                    }
                }
                itemDialogActive = false;

                // After this, commonDirty is always true.
                commonDirty = (true | commonDirty);
                break;
            case 16:
            case 17:
                // Cases 16 and 17 set sound and debug together: 16 turns both on and 17 turns both
                // off.
                soundEnabled = n == 16;
                debugEnabled = n == 16;
                enterMenu(true, false, 1);
                return;
            case 18:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                lastScreen = currentScreen;
                nextState = 42;
                transitionPending = true;
                // Unlike most transitions here, the move to screen 42 is queued with
                // transitionReady left false.
                transitionReady = false;

                pendingRedraw = true;
                return;
            case 19:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                final int pickOffset = lastPickedIndex - 9;
                for (int i = 0; i < 4; ++i) {
                    // Picks 4 of the 16 two-byte counters from lastPickedIndex - 9. Below 4 it
                    // takes a run of four: picked 10 gives pickOffset = 1 and indices 4..7. From 4 up it
                    // takes every fourth one: picked 14 gives pickOffset = 5 and indices 1, 5, 9, 13.
                    final int counterIndex = (pickOffset < 4) ? (pickOffset << 2) + i : (pickOffset % 4 + i * 4);
                    final int counterValue = readShort((counterIndex << 1) + 491);
                    writeShortAt((counterIndex << 1) + 491, counterValue - 1);
                    setText(71, (pickOffset << 2) + 153 + i, String.valueOf(counterValue - 1));
                    // The second label is the same counter's other cell. For
                    // pickOffset = 1 it writes labels 153 + 17, 21, 25, 29. For pickOffset = 5 it writes 153 + 1,
                    // 5, 9, 13.
                    final int labelIndex = (pickOffset >= 4) ? (pickOffset % 4 + (i << 2)) : (pickOffset + 16 + (i << 2));
                    setText(71, 153 + labelIndex, String.valueOf(counterValue - 1));
                }
                commonDirty = (true | commonDirty);

                addToTotals(1000, false);
                if (isHardMode() && bonusEnabled && localPlayer != null) {
                    localPlayer.bankroll = readInt(535);
                }
                enterMenu(true, true, 1);
                return;
            case 20:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                openScreen(0, 8, false);
                return;
            case 21: {
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                if (boardCount == 6) {
                    queueData(13, connectHeader, false);
                    return;
                }
                queueData(autoContinue ? 29 : 5, connectHeader, false);
                return;
            }
            case 22:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                switch (lastScreen) {
                    case 7:
                        // lastScreen is read for the switch and only overwritten afterwards.
                        // Screens 7 and 10 remove two history entries, 41 removes one, and the
                        // count never drops below zero.
                        navHistoryCount = Math.max(navHistoryCount - 2, 0);
                        lastScreen = currentScreen;
                        nextState = 43;
                        transitionPending = true;
                        transitionReady = false;

                        pendingRedraw = true;
                        return;
                    case 10: {
                        navHistoryCount = Math.max(navHistoryCount - 2, 0);
                        lastScreen = currentScreen;
                        nextState = 43;
                        transitionPending = true;
                        transitionReady = false;

                        pendingRedraw = true;
                        cursorCount = 0;
                        cursorDir = 1;
                        return;
                    }
                    case 41: {
                        navHistoryCount = Math.max(navHistoryCount - 1, 0);
                        lastScreen = currentScreen;
                        nextState = 43;
                        transitionPending = true;
                        transitionReady = false;

                        pendingRedraw = true;
                        lastSelect = 0;
                        return;
                    }
                    default: {
                        lastScreen = currentScreen;
                        nextState = 43;
                        transitionPending = true;
                        transitionReady = false;

                        pendingRedraw = true;
                        return;
                    }
                }
            case 23:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The per-index counters are two-byte values starting at save offset 491, so
                // bonusIndex 2 uses offset 495.
                int counterValue = readShort((bonusIndex << 1) + 491);
                writeShortAt((bonusIndex << 1) + 491, counterValue + 1);
                // The charge is always costValues[0], the price popup 16 shows, for any bonusIndex.
                addToTotals(-costValues[0], false);
                if (isHardMode() && bonusEnabled && localPlayer != null) {
                    localPlayer.bankroll = readInt(535);
                }
                commonDirty = (true | commonDirty);
                userDirty = (true | userDirty);

                break;
            // Falls through into case 24 on purpose: a rematch request sets its flag and then does
            // the same queueing as case 24.
            case 32:
                rematchPending = true;
            case 24:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                dialogId = -1;
                queueData(5, connectHeader, false);

                return;
            case 25: {
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // A balance exactly equal to costLimit is enough. Otherwise the full costLimit is
                // recorded as pendingCost for screen 15.
                if (readInt(535) >= costLimit) {
                    addToTotals(-costLimit, true);
                    lastScreen = currentScreen;
                    nextState = 25;
                    transitionPending = true;
                    transitionReady = true;

                    pendingRedraw = true;

                    return;
                }
                pendingCost = costLimit;
                openScreen(15, 0, true);
                return;
            }
            case 26:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                queueData(autoContinue ? 29 : 5, connectHeader, false);

                return;
            case 27:
                // The bonus round is ended before the save bytes and texts are cleared, and before
                // the server config is applied again.
                endBonusRound();
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                dialogId = -1;
                lastScreen = currentScreen;
                nextState = 5;
                transitionPending = true;
                transitionReady = false;

                pendingRedraw = true;
                saveData[0] = 0;
                forceFlag = false;
                saveData[552] = 0;
                saveData[570] = 0;
                applyServerConfig();

                defaultTitle = (statusText = "");
                setText(60, 22, "");
                setText(60, 8, "");
                writePackedString(104, GLLib.getString(326), 17);
                drawStatusPanel();
                commonDirty = (true | commonDirty);
                userDirty = (true | userDirty);

                return;
            case 28: {
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                refreshRow(65, true);
                refreshRow(11, true);
                refreshRow(12, true);
                refreshRow(14, true);
                lastScreen = currentScreen;
                nextState = 35;
                transitionPending = true;
                transitionReady = true;

                pendingRedraw = true;
                // localPlayer must be set here. An unready player leaves input blocked after the
                // transition to screen 35.
                if (!(localPlayer.isPhase2() || localPlayer.isPhase3())) {
                    blockInput = true;
                }
                return;
            }
            case 29: {
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                setFlagBit(488, focusIndex, true);
                // The chosen index is also stored as a byte at save offset 103, so only values
                // that fit in a byte are kept intact.
                saveData[103] = (byte) focusIndex;
                drawStatusPanel();
                // itemCounts is indexed from focusIndex - 1, so this path expects focusIndex to
                // be at least 1. Focus 2 charges itemCounts[1].
                addToTotals(-itemCounts[focusIndex - 1], false);
                if (isHardMode() && bonusEnabled && localPlayer != null) {
                    localPlayer.bankroll = readInt(535);
                }
                commonDirty = (true | commonDirty);
                userDirty = (true | userDirty);

                updateSelectedLabel();
                sendPlayerInfo();
                break;
            }
            case 30:
                if (gameMode == 3) {
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    // The free slot is looked up twice, so both calls must return the same slot
                    // for the right bit to be cleared.
                    if (findFreeSlot() >= 0) {
                        setFlagBit(590, findFreeSlot(), false);
                    }
                    gameMode = GLLib.getGameMode();
                }
                enterMenu(true, true, 1);
                return;
            case 31:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // Refunds half the page item value with integer division, so 1501 gives 750.
                addToTotals(getPageItem(pageCount) / 2, false);
                if (isHardMode() && bonusEnabled && localPlayer != null) {
                    localPlayer.bankroll = readInt(535);
                }
                // Each of the bytes 485, 486 and 487 holds the bits for eight pages. For example,
                // pageCount 19 clears bit 3 of byte 487.
                if (pageCount < 8) {
                    setFlagBit(485, pageCount, false);
                }
                else if (pageCount < 16) {
                    setFlagBit(486, pageCount - 8, false);
                }
                else {
                    setFlagBit(487, pageCount - 8 - 8, false);
                }
                if (bonusEnabled && localPlayer != null) {
                    readFlagBits(localPlayer.cardsSeen);
                }
                commonDirty = (true | commonDirty);

                sendPlayerInfo();
                break;
            case 33:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                dirtyFlag = true;

                break;
            case 34:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                enterMenu(true, true, 1);
                return;
            default:
                itemDialogActive = false;

                // Sound 13 plays only when screen 14 is pending and nothing is loading; otherwise
                // sound 12 plays.
                int soundId = (pendingScreen == 14 && !isLoading()) ? 13 : 12;
                if (soundEnabled) {
                    startChannel(soundId, 1, 7);
                }

                break;
        }
        // Cases that end in break (8, 10 when the upgrade succeeds, 15, 23, 29, 31, 33 and
        // default) reach this shared menu return. Cases that return handle navigation themselves,
        // and case 4 does nothing at all.
        enterMenu(true, true, 1);
    }

    private static void handleContinueScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                // Sound 10 plays when useAltSound is set, otherwise sound 9.
                final int soundId = useAltSound ? 10 : 9;
                if (soundEnabled) {
                    startChannel(soundId, 1, 0);
                }
                resetSlot(84, 2);
                drawScreen(8);
                break;
            }
            case 2: {
                // Input is handled only while slot 84 is the current screen.
                if (isCurrentScreen(84)) {
                    if (soundEnabled) {
                        startChannel(13, 1, 0);
                    }
                    if (isHardMode()) {
                        if (roomJoined) {
                            if (boardCount == 1) {
                                openDialog(GLLib.getString(1108), false, 35, true, true, true, 0);
                                break;
                            }
                            lastScreen = currentScreen;
                            nextState = 35;
                            transitionPending = true;
                            transitionReady = true;

                            pendingRedraw = true;
                            break;
                        }
                        else if (boardCount == 1) {
                            if (roomCount == 0) {
                                if (saveData[423] != 0) {
                                    // The stored room number is shown one higher, so a stored 2 is
                                    // shown as 3. A stored 0 shows string 1107 instead.
                                    openDialog(formatWithArg(GLLib.getString(1106), String.valueOf(saveData[423] + 1)), true, 5, true, true, true, 0);
                                    break;
                                }
                                openDialog(GLLib.getString(1107), true, 5, true, true, true, 0);
                                break;
                            }
                            else if (readInt(535) < minBuyIn) {
                                pendingCost = minBuyIn;
                                openScreen(15, 9, true);
                                openDialog(GLLib.getString(1108), true, 28, true, true, true, 0);
                                break;
                            }
                            else {
                                openDialog(GLLib.getString(1108), true, 5, true, true, true, 0);
                                break;
                            }
                        }
                        else if (readInt(535) < minBuyIn) {
                            pendingCost = minBuyIn;
                            openScreen(15, 9, true);
                            break;
                        }
                        else {
                            queueData(5, connectHeader, false);
                            break;
                        }
                    }
                    else if (connectStep == 9) {
                        if (autoContinue) {
                            if (cheatFlag) {
                                openDialog(GLLib.getString(1103), true, 3, true, true, true, 0);
                                break;
                            }
                            queueData(29, connectHeader, false);
                            break;
                        }
                        queueData(5, connectHeader, false);
                        break;
                    }
                    else {
                        openScreen(18, 0, true);
                        break;
                    }
                }
                break;
            }
        }
    }

    private static void updateCreditsScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                resetSlot(91, 4);
                setText(91, 4, GLLib.formatString(GLLib.getString(2667), formatRules[localeIndex]));
                // This font is made current before the text is wrapped, so the measured height
                // matches the drawn text.
                buttons[0].reset();
                logBuilder.setLength(0);
                // Strings 2668 to 2677 inclusive (ten strings), each followed by a blank line.
                for (int i = 2668; i <= 2677; ++i) {
                    logBuilder.append(new StringBuffer().append(GLLib.getString(i)).append("\n\n").toString());
                }
                final String string = logBuilder.toString();
                setText(91, 10, string);
                selectItem(91, 9);
                // Text height is line count times the line pitch: 30 lines at font height 20 plus
                // spacing 4 gives 720 pixels.
                final int textHeight = buttons[0].wrapText(string, GameBase.itemW, false)[0] * (buttons[0].getLineHeight() + buttons[0].getLineSpacing());
                selectItem(91, 9);
                // The slide runs from the top of item 9 to the offset where the end of the text
                // meets its bottom edge. Item 9 is selected first so drawY and itemH refer to it.
                beginSlide(-drawY, -(drawY + itemH - textHeight));
                setItemVisible(91, 3, true);
                setItemVisible(91, 8, true);
                setDrawX(91, 10, viewportWidth);
                setDrawY(91, 10, viewportHeight);
                break;
            }
            case 1: {
                resetSlots(false);
                scrollPos = 0;
                sliderPixel = 0;
                break;
            }
            case 2: {
                switch (getStateValue(91)) {
                    case 5: {
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    }
                }
                // Pointer scrolling is checked only when neither dragging nor the active state is
                // on. Slider dragging is handled on every update.
                if (!dragEnabled & !active) {
                    selectItem(91, 9);
                    if (GLLib.isPointerInRect(drawX - originX, drawY - originY, itemW, itemH)) {
                        updateScrollPosition();
                        applySliderToWidget();
                    }
                }
                handleSliderDrag();
                break;
            }
        }
    }

    private static void updateHelpScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                resetSlot(91, 4);
                selectItem(91, 4);
                setText(91, 4, closeRequested ? GLLib.formatString(GLLib.getString(2666), formatRules[localeIndex]) : GLLib.formatString(GLLib.getString(GameBase.textId), formatRules[localeIndex]));
                // Bit 0 of save byte 591 is set the first time help is opened and stays set.
                if (!isFlagSet(591, 0)) {
                    setFlagBit(591, 0, true);
                }
                buttons[0].reset();
                final StringBuffer sb = new StringBuffer();
                sb.setLength(0);
                if (closeRequested) {
                    for (int i = 2680; i <= 2691; ++i) {
                        // When nothing is loading, entry 2689 is replaced by string 2692. All
                        // other entries from 2680 to 2691 are shown as they are.
                        if (i == 2689 && !isLoading()) {
                            sb.append(new StringBuffer().append(GLLib.getString(2692)).append("\n\n").toString());
                        }
                        else {
                            sb.append(new StringBuffer().append(GLLib.getString(i)).append("\n\n").toString());
                        }
                    }
                }
                else {
                    sb.append(buildHelpText());
                }
                final String string = sb.toString();
                setText(91, 10, string);
                selectItem(91, 10);
                final int textHeight = buttons[0].wrapText(string, GameBase.itemW, false)[0] * (buttons[0].getLineHeight() + buttons[0].getLineSpacing());
                selectItem(91, 9);
                // Only text taller than the item scrolls. Shorter text gets no slide range, and
                // item flags 3 and 8 are switched off.
                scrollable = (textHeight > GameBase.itemH);
                if (scrollable) {
                    beginSlide(-drawY, -(drawY + itemH - textHeight));
                }
                setItemVisible(91, 3, scrollable);
                setItemVisible(91, 8, scrollable);
                setDrawX(91, 10, viewportWidth);
                setDrawY(91, 10, viewportHeight);
                break;
            }
            case 1: {
                resetSlots(false);
                scrollPos = 0;
                sliderPixel = 0;
                break;
            }
            case 2: {
                switch (getStateValue(91)) {
                    case 5: {
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    }
                }
                // A screen that does not scroll ignores pointer and drag input for the slider.
                if (scrollable) {
                    if (!dragEnabled & !active) {
                        selectItem(91, 9);
                        if (GLLib.isPointerInRect(drawX - originX, drawY - originY, itemW, itemH)) {
                            updateScrollPosition();
                            applySliderToWidget();
                        }
                    }
                    handleSliderDrag();
                    break;
                }
                break;
            }
        }
    }






  private static int stateTimer;


  private static int bonusTimerA;

  private static int roundTimer;

  private static int roundTimerCopy;

  private static int tickCountdown;

  private static int roundLength;

  private static int actionTimer;

  private static int lastRow;




  private static int roundTier;

  private static int stepSize;

  private static int gold;





  private static int[][] activeTable;

  private static boolean roundIntroShown;


  private static int wheelOffset;

  private static short[][] levelTable;



  private static int stakeUnit;




  private static String roomName;




  private static StringBuffer numberBuffer;


  private static boolean sfxEnabled;


  private static int[] pendingSlotA;

  private static int pendingSlotB[];



  private static boolean cellActive[];

  private static boolean layoutFailed;









  private static int[][] rewardTableA = {
    { 600, -3, 300, 800, 200, 700, -1, 400, 1000, -1 },
    { 21, 35, 19, 36, 19, 36, 22, 21, 20, 22 },
    { 23, 23, 23, 23, 23, 23, 23, 23, 23, 23 },
  };

  private static int[][] rewardTableB = {
    { -3, 500, -3, 1000, -1, 2500, -3, 500, -3, -1 },
    { 35, 19, 35, 21, 22, 20, 35, 19, 35, 22 },
    { 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 },
  };

  private static int[][] rewardTableC = {
    { -3, 3000, -2, 2000, -3, 10000, -1, 4000, -3, 2000 },
    { 35, 21, 25, 19, 35, 20, 22, 36, 35, 19 },
    { 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 },
  };




  private static boolean slotBusy;







  private static int sfxVolume;

  private static void runPhase(int phase) {
    switch(phase) {
      case 0: {
        if(fullAccess) {
          // Sound channels are resumed here and paused in phase 1, but only while fullAccess is
          // set.
          for(int i = 0; i < ResourceLoader.defaultCount; i++) {
            SoundChannels.queueResume(i);
          }

          SoundChannels.processQueue();
        }

        if((gameStage == 0 || gameStage == 1) && isFlagSet(472, 0)) {
          setFlagBit(472, 0, false);
        }

        resetSlots(false);
        resetSlot(59, 4);
        if(gameStage != 0) {
          resetSlot(76, 4);
        }

        if(!fullAccess) {
          roundLength = 10;
          wheelOffset = 0;
          sprites[26].setVisible(true);
          for(int i = 0; i < 25; i++) {
            actorDone[i] = true;
          }

          switch(gameStage) {
            case 0:
            case 1:
              GameBase.setTextId(59, 4, 2089);
              GameBase.setFrameIndex(59, 1, 3);
              GameBase.setFrameIndex(59, 42, 6);
              GameBase.setFrameIndex(59, 0, 0);
              activeTable = rewardTableA;
              break;

            case 2:
              GameBase.setTextId(59, 4, 2434);
              GameBase.setFrameIndex(59, 1, 4);
              GameBase.setFrameIndex(59, 42, 7);
              GameBase.setFrameIndex(59, 0, 1);
              activeTable = rewardTableB;
              break;

            case 3:
              // Winning a -2 slot sets this same flag. Every later setup of stage 3 then turns
              // slot 2 into a 5000 prize with frame 20.
              rewardTableC[0][2] = isFlagSet(488, 15) ? 5000 : -2;
              rewardTableC[1][2] = isFlagSet(488, 15) ? 20 : 25;
              GameBase.setTextId(59, 4, 2433);
              GameBase.setFrameIndex(59, 1, 5);
              GameBase.setFrameIndex(59, 42, 8);
              GameBase.setFrameIndex(59, 0, 2);
              activeTable = rewardTableC;
              break;

            default:
              break;
          }

          bonusTimerA = 0;
          fullAccess = false;
          roundIntroShown = false;
        }

        // Row 0 of the table holds the prize or a negative code, row 1 the frame for item i+32,
        // and row 2 the frame for item i+10. All tables are ten wide to match roundLength.
        for(int i = 0; i < roundLength; i++) {
          GameBase.setFrameIndex(59, i + 32, activeTable[1][i]);
          GameBase.setFrameIndex(59, i + 10, activeTable[2][i]);
          // Slots with frames 22, 25 or 35 show a label for the special negative codes (-1, -2,
          // -3) and a formatted number otherwise.
          if(activeTable[1][i] == 22 | activeTable[1][i] == 25 | activeTable[1][i] == 35) {
            int textId;
            if(activeTable[0][i] == -2) {
              textId = 2555;
            } else if(activeTable[0][i] == -1) {
              textId = 2556;
            } else if(activeTable[0][i] == -3) {
              textId = 2638;
            } else {
              textId = -1;
            }
            GameBase.setText(59, i + 20,
                textId == -1 ? formatAmount(activeTable[0][i], true, Integer.MAX_VALUE) : GLLib.getString(textId));
          } else {
            GameBase.setText(59, i + 20, formatAmount(activeTable[0][i], true, Integer.MAX_VALUE));
          }
        }

        GameBase.setItemVisible(59, 7, !fullAccess);
        GameBase.setItemVisible(59, 8, !fullAccess);
        GameBase.setItemVisible(59, 5, !fullAccess);
        GameBase.setTextId(59, 6, gameStage == 0 ? 2088 : 2128);
        GameBase.setItemVisible(59, 6, !fullAccess);
        GameBase.setItemVisible(59, 9, !fullAccess && (gameStage != 0 || gameStage != 1));
        GameBase.setItemVisible(59, 2, !fullAccess && gameStage != 0);

        int cost;
        // Stages 2 and 3 cost 500 and 2000. Other stages cost 0 and show text 2637 instead of a
        // number.
        switch(gameStage) {
          case 2:
            cost = 500;
            break;

          case 3:
            cost = 2000;
            break;

          default:
            cost = 0;
            break;
        }

        String costText;
        if(cost == 0) {
          costText = GLLib.getString(2637);
        } else {
          int shownCost;
          switch(gameStage) {
            case 2:
              shownCost = 500;
              break;

            case 3:
              shownCost = 2000;
              break;

            default:
              shownCost = 0;
              break;
          }
          costText = formatAmount(shownCost, true, Integer.MAX_VALUE);
        }
        GameBase.setText(59, 9, formatKeyText(2435, costText));

        if(gameStage != 0 && gameStage != 1) {
          break;
        }

        // the free wheel round counter runs from 1 to 5 and is kept in the save data
        if((roundTier = saveData[463]) >= 0 && roundTier != 5) {
          roundTier++;
          break;
        }
        roundTier = 1;
        break;
      }

      case 1:
        if(fullAccess) {
          for(int i = 0; i < ResourceLoader.defaultCount; i++) {
            SoundChannels.queuePause(i);
          }

          SoundChannels.processQueue();
        }

        break;

      case 2: {
        if(resultPending) {
          if(tryUpgradeLevel(gameStage, true)) {
            rollRandomTier();
          } else {
            int threshold;
            switch(gameStage) {
              case 2:
                threshold = 500;
                break;

              case 3:
                threshold = 2000;
                break;

              default:
                threshold = 0;

                break;
            }
            // On a failed upgrade the stage's cost is stored before opening screen 14.
            pendingCost = threshold;
            openScreen(14, 13, true);
          }

          resultPending = false;
        }

        drawMarker(43, 64, 3, 59);

        int k = frameDelta;
        spin: {
          if(roundTimer > 0) {
            // roundTimer stops shrinking once it is within two steps of zero, so the end of the
            // spin is driven only by tickCountdown.
            if(roundTimer > (stepSize << 1)) {
              roundTimer -= k;
            }

            tickCountdown -= k;

            if(tickCountdown <= 0) {
              // The slot interval grows with elapsed spin time, a twentieth of it clamped to
              // 25..200 ms; after 1000 ms of spinning each step takes 50 ms.
              stepSize = Math.max(Math.min((roundTimerCopy - roundTimer) / 20, 200), 25);

              // This can advance several slots in one frame when frameDelta covers more than one
              // step. It keeps stepping past the deceleration window until the highlight reaches
              // lastRow, so the wheel always stops on that slot.
              do {
                if(tickCountdown > 0) {
                  break spin;
                }

                bonusTimerA = (bonusTimerA + 1) % roundLength;
                tickCountdown += stepSize;
              } while(roundTimer > (stepSize << 1) || bonusTimerA != lastRow);

              roundTimer = 0;
            }
          } else if(fullAccess) {

            if(actionTimer != 0) {
              actionTimer -= k;
              if(actionTimer <= 0) {
                if(soundEnabled) {
                  startChannel(1, 1, 7);
                }

                for(int i = 0; i < 25; i++) {
                  actorDone[i] = true;
                }

                switch(activeTable[0][bonusTimerA]) {
                  case -3: {
                    selectedId = GLLib.random(0, 16);
                    // Each of the sixteen counters is a two-byte big-endian value, so index n
                    // lives at offset 491 + 2n.
                    int gemCount = readShort((selectedId << 1) + 491);
                    writeShortAt((selectedId << 1) + 491, gemCount + 1);
                    drawStatusPanel();
                    break;
                  }

                  case -2:
                    setFlagBit(488, 15, true);
                    lockedFlag = true;
                    break;

                  case -1: {
                    int rand = GLLib.random(0, 100);

                    rareReward: {
                      // The rare reward is only possible outside stages 0 and 1, and only when
                      // rand is above 98.
                      if(gameStage != 1 && gameStage != 0 && rand > 98) {
                        if(rand == 99) {
                          // skip the rare reward once all four of its bits are already set
                          int[] rareBits = { 4, 5, 6, 7 };
                          boolean allSet = true;
                          for(int i = 0; i < rareBits.length; i++) {
                            allSet &= isFlagSet(486, rareBits[i]);
                          }
                          if(allSet) {
                            break rareReward;
                          }
                        }

                        // This loop only ends once it finds a clear bit among 4..7, so it relies
                        // on the all-set check above never letting it run with every bit set.
                        do {
                          selectedAlt = GLLib.random(4, 8);
                        } while(isFlagSet(486, selectedAlt));

                        setFlagBit(486, selectedAlt, true);
                        drawStatusPanel();
                        break;
                      }
                    }

                    gold = -1;
                    // The loop retries until it draws a positive entry, so every reward table must
                    // keep at least one positive value in row 0.
                    while(gold <= 0) {
                      gold = activeTable[0][GLLib.random(0, activeTable[0].length)];
                    }

                    addToTotals(gold, false);
                    if(isHardMode() && bonusEnabled && localPlayer != null) {
                      localPlayer.bankroll = readInt(535);
                    }
                    break;
                  }

                  default:
                    addToTotals(gold = activeTable[0][bonusTimerA], false);
                    if(isHardMode() && bonusEnabled && localPlayer != null) {
                      localPlayer.bankroll = readInt(535);
                    }
                    break;
                }

                // The flags are set for every prize, not only in stages 0 and 1.
                commonDirty = userDirty = true;

                if(gameStage == 1 || gameStage == 0) {
                  // The 64-bit time is stored as two big-endian ints, the high half at 464 and the
                  // low half at 468, next to the round counter byte at 463.
                  long time = System.currentTimeMillis();
                  saveData[463] = (byte) roundTier;

                  writeIntAt(464, (int) (time >> 32));

                  writeIntAt(468, (int) time);

                  commonDirty = userDirty = true;
                }

                openScreen(8, 13, true);
                fullAccess = false;

                GameBase.setItemVisible(59, bonusTimerA + 32, true);
                actionTimer = 0;
              } else {
                GameBase.setItemVisible(59, bonusTimerA + 32, isOneIn(400));

                if(!roundIntroShown) {
                  roundIntroShown = true;
                  SoundChannels.flushQueue();
                  switch(gameStage) {
                    case 0:
                    case 1:
                      if(soundEnabled) {
                        startChannel(25, 1, 7);
                      }
                      break;

                    case 2:
                      if(soundEnabled) {
                        startChannel(27, 1, 7);
                      }
                      break;

                    case 3:
                      if(soundEnabled) {
                        startChannel(26, 1, 7);
                      }
                      break;
                    default:
                      break;
                  }
                }
              }
            } else {
              // time in ms the winning slot stays highlighted
              actionTimer = 3000;

              GameBase.selectItem(59, bonusTimerA + 32);

              int frame = gameStage == 3 ? 6 : gameStage == 2 ? 7 : 1;

              int x = GameBase.drawX;
              int y = GameBase.drawY;
              Sprite sprite = sprites[24];
              int screen = currentScreen;

              addShotAnim(x, y, x, y, sprite, frame, -1, 1, null, screen, false, screen);
            }
          }
        }

        GameBase.setItemVisible(59, 31, fullAccess);
        GameBase.setFrameIndex(59, 31, bonusTimerA + 9);

        if(activeScreen == 59 && active) {
          switch(selectedItem) {
            case 5:
              if(soundEnabled) {
                startChannel(12, 1, 7);
              }
              lastScreen = currentScreen;
              nextState = 5;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;

            case 7: {
              if(tryUpgradeLevel(gameStage, true)) {
                rollRandomTier();
                break;
              }
              int threshold;
              switch(gameStage) {
                case 2:
                  threshold = 500;
                  break;

                case 3:
                  threshold = 2000;
                  break;

                default:
                  threshold = 0;

                  break;
              }
              pendingCost = threshold;
              openScreen(14, 13, true);
              break;
            }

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

  private static String getRowText(int column) {
    // Each level has four variant rows, so row = levelIndex * 4 + levelVariant.
    int value = levelTable[(bonusCount << 2) + difficultyOffset][column];
    String text;
    switch(column) {
      case 2:
      case 7:
        text = formatAmount(value, true, Integer.MAX_VALUE);
        break;
      case 3:
        // Shows the value and its double, e.g. 100 becomes "$100/$200" under rule 0.
        text = new StringBuffer().append(formatAmount(value, true, Integer.MAX_VALUE)).append("/")
            .append(formatAmount(value << 1, true, Integer.MAX_VALUE)).toString();
        break;
      case 4:
        text = formatAmount(value, true, Integer.MAX_VALUE);
        break;
      case 5:
        // Column 5 holds an offset added to text id 2093. Other unlisted columns return null.
        value += 2093;
        text = GLLib.getString(value);
        break;
      default:
        text = null;
        break;
    }
    return text;
  }

  private static int getRowValue(int column) {
    return levelTable[(bonusCount << 2) + difficultyOffset][column];
  }

  private static void shiftSelection(int step) {
    // Adding 8 keeps the result non-negative for backward steps; from level 0 a step of -1 gives
    // 7.
    bonusCount = (bonusCount + step + 8) % 8;
    refreshRow(4, false);
    dirty = true;
  }

  private static String formatTitle(int textId, int argTextId) {
    String[] args = { GLLib.getString(argTextId) };
    return format(GLLib.getString(textId), args);
  }

  private static void sendCommand(int slot, int value) {
    PacketBuffer packet = new PacketBuffer();
    packet.writeInt(24);
    packet.writeInt(0);
    packet.writeInt(slot);
    packet.writeInt(value);
    // The packet is built in all cases but sent only when a connection exists. Its field order is
    // 24, 0, slot, value.
    if(connection != null) {
      packet.writeLength();
      connection.send(packet.toByteArray());
    }
  }

  private static void updateSlotState(int gameSlot, int newState) {
    if(newState == 2) {
      slotBusy = false;
      // Each pending animation is cleared once used, so a queued animation plays only once. If
      // none was queued, animation 0 is used here and animation 1 for state 5.
      int anim = pendingSlotA[gameSlot];
      pendingSlotA[gameSlot] = -1;
      GameBase.startAnimation(gameSlot, anim == -1 ? 0 : anim, false);
      newState = 3;
    } else if(newState == 5) {
      slotBusy = false;
      int anim = pendingSlotB[gameSlot];
      pendingSlotB[gameSlot] = -1;
      if(anim == -1) {
        anim = 1;
      }
      // When the requested animation is missing, the slot goes to state 7 and layoutFailed is
      // raised instead of playing anything.
      if(!GameBase.isAnimValid(gameSlot, anim)) {
        newState = 7;
        layoutFailed = true;
      } else {
        GameBase.startAnimation(gameSlot, anim, false);
        newState = 6;
      }
    }
    // the high 16 bits keep the slot's record, the low bits its state
    savedState[gameSlot] = getRecordHigh(gameSlot) << 16 | newState;
    // States 0 and 8 stop the slot's layer. This happens after the state is stored.
    if(newState == 0 || newState == 8) {
      GameBase.clearLayerSlots(gameSlot);
    }
  }

  private static void resetSlot(int gameSlot, int nextState) {
    setSlotState(gameSlot, 0, 0, nextState, true);
  }

  private static void writeShortAt(int offset, int value) {
    // Only the low 16 bits are kept, high byte first.
    saveData[offset] = (byte) (value >> 8);
    saveData[offset + 1] = (byte) value;
  }

  // big-endian
  private static void writeIntAt(int offset, int value) {
    saveData[offset] = (byte) (value >>> 24);
    saveData[offset + 1] = (byte) (value >> 16);
    saveData[offset + 2] = (byte) (value >> 8);
    saveData[offset + 3] = (byte) value;
  }

  private static boolean isFlagSet(int offset, int bit) {
    int shift = bit % 8;
    // bit may exceed 7; it selects byte offset + bit/8, so isFlagSet(488, 15) reads bit 7 of byte
    // 489.
    return (saveData[(bit >> 3) + offset] >> shift & 1) != 0;
  }

  private static void playSample(int soundId, int loops) {
    // The sound plays only when channel 0 reports -1, so it never cuts into a sound already on
    // that channel.
    if(debugEnabled && SoundChannels.getSampleIndex(0) == -1) {
      SoundChannels.queueSample(soundId, loops, sfxVolume, 0);
      SoundChannels.processQueue();
    }
  }

  private static Player findNextPlayer(Player from, int filter) {
    int index = -1;
    // Starts just before the first player whose seat is above from's. If there is none, index
    // stays -1 and the walk starts at player 0.
    for(int i = 0; i < playerCount; i++) {
      if(players[i].seat > from.seat) {
        index = i - 1;
        break;
      }
    }
    // Each player is visited at most once in array order with wraparound, so from itself can be
    // the last candidate. When nothing matches, and for unknown filters, the result is null.
    for(int i = 0; i < playerCount; i++) {
      index++;
      if(index >= playerCount) {
        index = 0;
      }
      Player candidate = players[index];
      switch(filter) {
        case 0:
          // Players without chips are skipped, except all-in players when gameType is 4.
          if(candidate.stack <= 0 && (!candidate.eliminated || gameType != 4)) {
            break;
          }
          return candidate;
        case 1:
          if(candidate.isActive()) {
            return candidate;
          }
          break;
        case 2:
          return candidate;
        case 3:
          if(!candidate.isFolded() && !candidate.acted && candidate.isPhase3() && candidate.stack != 0) {
            return candidate;
          }
          break;
        case 4:
          if(!candidate.isFolded() && candidate.isPhase3()) {
            return candidate;
          }
          break;
        default:
          break;
      }
    }
    return null;
  }

  public static String formatKeyText(int textId, String arg) {
    String[] args = { arg };
    return format(GLLib.getString(textId), args);
  }

  public static final String formatAmount(int value, boolean withCurrency, int abbreviateFrom) {
    if(numberBuffer == null) {
      numberBuffer = new StringBuffer();
    }
    numberBuffer.setLength(0);
    int groupThreshold;
    String prefix;
    String decimalSeparator;
    String suffix;
    String groupSeparator;
    switch(formatRules[localeIndex]) {
      case 0:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      case 1:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 3;
        break;
      case 2:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 3:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 3;
        break;
      case 4:
        prefix = withCurrency ? "$" : "";
        groupSeparator = thousandsSeparator;
        suffix = "";
        groupThreshold = 4;
        decimalSeparator = ",";
        break;
      case 5:
        prefix = withCurrency ? "$" : "";
        groupSeparator = ".";
        suffix = "";
        groupThreshold = 3;
        decimalSeparator = ",";
        break;
      case 6:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 10:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 11:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "$" : "";
        groupThreshold = 4;
        break;
      case 12:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "$" : "";
        groupThreshold = 3;
        break;
      case 15:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      case 16:
        prefix = "";
        groupSeparator = thousandsSeparator;
        suffix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ",";
        break;
      case 18:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      // Unlisted rules have empty separators, so grouped digits run together and no currency mark
      // is added.
      default:
        groupThreshold = 3;
        prefix = "";
        decimalSeparator = "";
        suffix = "";
        groupSeparator = "";
        break;
    }
    boolean negative;
    if(value < 0) {
      value = Math.abs(value);
      negative = true;
    } else {
      negative = false;
    }
    int wholePart;
    String fraction;
    if(value >= abbreviateFrom) {
      // scale to hundredths of K, M or B with rounding; the last two digits become the fraction
      String scaled = String.valueOf(((int) (((long) value << 8 << 1)
          / (value >= 1000000000 ? 10000000 : value < 1000000 ? 10 : 10000) + 1L) >> 1) + 128 >> 8);
      wholePart = Integer.parseInt(scaled.substring(0, scaled.length() - 2));
      fraction = scaled.substring(scaled.length() - 2, scaled.length());
    } else {
      fraction = "";
      wholePart = value;
    }
    String digits = String.valueOf(wholePart);
    // Separators go in only when the digit count exceeds groupThreshold, so with a threshold of 4
    // a four-digit value such as 1234 stays ungrouped. Past that a separator lands before every
    // third digit from the right, so 1234567 becomes "1,234,567" under rule 0.
    if(digits.length() > groupThreshold) {
      for(int i = 0; i < digits.length(); i++) {
        char digit = digits.charAt(digits.length() - 1 - i);
        numberBuffer.insert(0, digit);
        if(i > 0 && i % 3 == 2 && i != digits.length() - 1) {
          numberBuffer.insert(0, groupSeparator);
        }
      }
    } else {
      numberBuffer.append(wholePart);
    }
    numberBuffer.insert(0, prefix);
    // The minus sign goes in front of the prefix, giving "-$500" rather than "$-500".
    if(negative) {
      numberBuffer.insert(0, "-");
    }
    // A fraction of "00" is dropped and a trailing zero is cut, so "50" prints as ".5" while "05"
    // stays ".05".
    if(fraction.length() > 0 && !"00".equals(fraction)) {
      numberBuffer.append(decimalSeparator);
      if(fraction.charAt(1) == '0') {
        numberBuffer.append(fraction.charAt(0));
      } else {
        numberBuffer.append(fraction);
      }
    }
    numberBuffer.append(value < abbreviateFrom ? "" : value >= 1000000000 ? "B" : value < 1000000 ? "K" : "M");
    numberBuffer.append(suffix);
    return numberBuffer.toString();
  }

  private static String formatKeyArgs(int textId, Object[] args) {
    return format(GLLib.getString(textId), args);
  }

  private static void setSlotState(int gameSlot, int offsetX, int offsetY, int nextState, boolean instant) {
    cellStartX[gameSlot] = 0;
    cellStartY[gameSlot] = 0;

    if(getRecordLow(gameSlot) == 1) {
      updateSlotState(gameSlot, 4);
    } else {
      updateSlotState(gameSlot, 2);
    }
    // This must follow updateSlotState, which rewrites the whole entry. nextState is ORed into the
    // high half on top of the record bits written there.
    savedState[gameSlot] |= nextState << 16;

    if(instant) {
      cellActive[gameSlot] = true;
    }
    if(GameBase.isLayerAnimated(gameSlot)) {
      GameBase.clearScreen();
    }
  }

  // the table holds pairs of threshold and achievement id
  private static void applyThresholds(int value, int[] table) {
    // The table is read as ascending threshold/id pairs and stops at the first threshold not
    // reached. With {10, a, 50, b} a value of 30 unlocks only a.
    for(int i = 0; i < table.length && value >= table[i]; i += 2) {
      unlockAchievement(table[i + 1]);
    }
  }

  private static void showClockText(long time) {
    String[] args = new String[2];
    int hour = getDateField(time, 11);
    int minute = getDateField(time, 12);
    args[0] = String.valueOf(minute == 0 ? 24 - hour : 23 - hour);
    // At 14:20 this gives 9 hours and 40 minutes.
    args[1] = String.valueOf(minute == 0 ? 0 : 60 - minute);
    GameBase.setText(5, 9, formatKeyArgs(373, args));
  }

  // the low four bits hold the rank and bits 4-5 the suit; bit 7 adds an overlay frame
  public static final void drawCard(Graphics g, int card, int x, int y) {
    // The frame is rank + suit * 13, so card 0x23 draws frame 29.
    sprites[2].paintFrame(g, (card != -1 ? card & 0xf : -1) + (card == -1 ? -1 : card >> 4 & 3) * 13, x, y, 0, 0, 0);
    if((card & 0x80) != 0) {
      sprites[2].paintFrame(g, 79, x, y, 0, 0, 0);
    }
  }

  private static void onRoundStart(PacketBuffer packet) {
    readPlayerState(packet, localPlayer, false);
    localPlayer.resetTurn();
    if(localPlayer.phase == 3) {
      // Two cards are read only when the local player is in state 3, and a -1 card is not added.
      for(int i = 0; i < 2; i++) {
        byte card = readCard(packet);
        if(card != -1) {
          localPlayer.addCard(card);
        }
      }
    }
    // The left slot posts stakeUnit and the right slot twice that. Players already all-in post
    // nothing.
    if(!smallBlindPlayer.eliminated) {
      smallBlindPlayer.commitChips(stakeUnit);
    }
    if(!bigBlindPlayer.eliminated) {
      bigBlindPlayer.commitChips(stakeUnit << 1);
    }
    if(localPlayer.isPhase3()) {
      applyBonus(3, 1);
    }
    // finished makes the room update and the second bonus happen once.
    if(!finished) {
      if(isHardMode()) {
        if(tournamentStarted) {
          Connection.updateRoom(roomName, null, new String[] { "_tournament_started", "true" });
        } else {
          Connection.joinRoom(roomName);
        }
      }
      finished = true;
      GameBase.setItemVisible(9, 13, false);
      if(localPlayer.isPhase3()) {
        applyBonus(0, 1);
      }
    }
    stateTimer = 10;
  }

  private static boolean inSpecialMenu;
  private static String[] cashPrices;
  private static String[] cashTitles;
  private static int[] shopItemFrames;
  private static int[] itemValuesA;
  private static int[] itemValuesB;
  private static String[] itemTitles;
  private static String[] itemDescriptions;
  private static int[] itemCodes;
  private static boolean inPauseScreen;
  private static String activeLink;
  private static boolean gameStarted;
  private static int pendingMessage;
  private static int levelIndex;
  private static int cardCount;
  private static int trackLeft;
  private static int trackWidth;
  private static int sliderMin;
  private static int sliderMax;
  private static int sliderStep;
  private static int sliderAmount;
  private static int activePanelId;
  private static boolean sliderVertical;
  private static int savedCount;
  private static int blindLevel;
  private static int[][] stakeLevels;
  private static int[][] tierPrizes;
  private static int chatChannel;
  private static int lastCursor = 0;
  /**
   * Screens on which enterMenuScreen and enterSpecialScreen only set a flag and return.
   */
  private static final int[] exclusiveScreens = {28, 4, 39, 20, 27};
  private static int dataA;
  private static int levelAtStart;
  private static int comboTurns;
  private static int activeTabIndex;
  private static int savedSliderPos;

  // Writes the number of set flags, followed by the index of each set flag.
  private static void writeSelectedFlags(PacketBuffer packet, Player player) {
    int count;
    if (player.cardsSeen != null) {
      count = 0;
      for (int index = 0; index < player.cardsSeen.length; index++) {
        if (player.cardsSeen[index]) {
          count++;
        }
      }
    } else {
      count = 0;
    }
    // The receiver reads the count first and then that many indexes, so the two loops must agree
    // on which flags are set.
    packet.writeInt(count);
    int written = 0;
    // The written < count test must stay first: when flags is null, count is 0, so the loop ends
    // before player.flags.length is read.
    for (int index = 0; written < count && index < player.cardsSeen.length; index++) {
      if (player.cardsSeen[index]) {
        packet.writeInt(index);
        written++;
      }
    }
  }

  private static void drawHud(Player player) {
    if (isHardMode()) {
      // In hard mode the HUD is drawn only on screen 35, for an active player, while input is not
      // blocked.
      if(currentScreen != 35 || !player.isActive() || blockInput)
        return;

      if(!player.isLocal) {
        refreshRow(11, true);
        if(localPlayer.stack != 0) {
          boolean canAct = !localPlayer.eliminated && !localPlayer.isFolded();
          GameBase.setText(12, 7, GLLib.getString(canAct ? 1028 : 1036));
          GameBase.setItemVisible(12, 1, localPlayer.eliminated);
          GameBase.setItemVisible(12, 5, localPlayer.eliminated);
          // The amount shown is chipsLeft minus the player's bet, formatted with 10000 as the
          // limit passed in.
          GameBase.setText(12, 6, localPlayer.eliminated ? GLLib.getString(1026) : formatKeyText(1030, formatAmount(chipsLeft - localPlayer.bet, true, 10000)));
          GameBase.setItemVisible(12, 2, !canAct);
          GameBase.setItemVisible(12, 6, !canAct);
          if(!localPlayer.isActive() || localPlayer.busy || localPlayer.done) {
            refreshRow(12, true);
            return;
          }

          if(currentScreen == 35) {
            resetSlot(12, 4);
          }
        }

        return;
      }
    }
    else if(!player.isLocal) {
      // Item 13 shows text 1038 only when saveData[4] is zero and autoplay is off; otherwise it is
      // hidden.
      if((saveData[4] != 0 ? 1 : 0) == 0 && !fastForward) {
        GameBase.setTextId(9, 13, 1038);
        GameBase.setItemVisible(9, 13, true);
        return;
      }

      GameBase.setItemVisible(9, 13, false);
      return;
    }

    if(difficulty == 0) {
      GameBase.setItemVisible(9, 13, false);
    }

    GameBase.setRangeVisible(11, 0, 7, true);
    GameBase.setItemVisible(11, 2, player.canCallSafely());
    GameBase.setTextId(11, 6, (chipsLeft == 0 ? 1031 : 1027));
    GameBase.setTextId(11, 4, 1024);
    // Check/call (item 1) is offered as the computer seats' actionCodes[1] is: check when the bet
    // is matched, call when the stack covers it; otherwise only all-in remains.
    boolean checkOrCall = player.isCalled() || player.canRaise();
    GameBase.setItemVisible(11, 1, checkOrCall);
    if(checkOrCall) {
      GameBase.setText(11, 5, player.isCalled() ? GLLib.getString(1026) : formatKeyText(1030, formatAmount(chipsLeft - player.bet, true, 10000)));
    }

    resetSlot(11, 4);
  }

  private static void sendSaveState(boolean full, int amount) {
    int type = 4;

    if(full) {
      refreshRow(65, true);
      refreshRow(11, true);
      refreshRow(12, true);
      refreshRow(14, true);
    }
    else {
      // The per-turn buy and combo state is cleared only in the partial form.
      dataA = 0;
      levelAtStart = saveData[551];
      comboTurns = 0;
      buyConfirmed = false;
      buyStep = 0;
      refreshRow(63, true);
      if(gameType == 2) {
        // The amount is added to the player's chips and taken from the totals before
        // localPlayer.reset() runs.
        localPlayer.addChips(amount);
        addToTotals(-amount, true);
        applyBonus(10, amount);
      }

      localPlayer.reset();
    }

    // The field order here is the wire layout, so any change must be matched by whoever reads the
    // packet.
    PacketBuffer packet = new PacketBuffer();
    packet.writeInt(4);
    packet.writeInt(0);

    if(!full) {
      type = 2;
    }

    // Type 4 is the full form and type 2 the partial one; only type 2 adds the betting-round, pot
    // and flag fields after the shared part.
    packet.writeByte(((byte)type));
    packet.writeString(readString(104), true);
    packet.writeInt(localPlayer.seat);
    packet.writeInt(saveData[551]);
    packet.writeInt(readInt(535));
    writeSelectedFlags(packet, localPlayer);
    packet.writeInt(localPlayer.wins);
    packet.writeInt(localPlayer.losses);
    packet.writeString(localPlayer.startText, true);
    packet.writeString(localPlayer.bonusText, true);
    packet.writeString(localPlayer.nameText, true);
    if(type == 2) {
      // The byte casts keep only the low 8 bits of bettingRound and saveData[103].
      packet.writeByte(((byte)localPlayer.bettingRound));
      packet.writeByte(saveData[103]);
      packet.writeInt(localPlayer.stack);
      packet.writeInt(localPlayer.pot);
      packet.writeByte(((byte)(localPlayer.flagZ ? 1 : 0)));
    }

    // The packet is built every time but sent only when a connection exists; the button states are
    // still updated without one.
    if(connection != null) {
      packet.writeLength();
      connection.send(packet.toByteArray());
    }

    updateButtonStates();
  }

  private static void showLevelInfo(boolean showCurrent, boolean showMax) {
    if(showMax) {
      GameBase.setText(37, 9, String.valueOf(sitCount));
    }
    if(showCurrent) {
      // sliderAmount must be a valid row of stakeLevels, whose columns hold the base bet, the minimum
      // buy-in and the maximum buy-in (blindLevel).
      baseBet = stakeLevels[sliderAmount][0];
      minBuyIn = stakeLevels[sliderAmount][1];
      blindLevel = stakeLevels[sliderAmount][2];
      // The pair shows the base bet and double it, so 50 becomes "50/100".
      GameBase.setText(37, 20, (formatValue(baseBet) + "/" + formatValue(baseBet << 1)));
      GameBase.setText(37, 21, (formatValue(minBuyIn) + "/" + formatValue(blindLevel)));
    }
  }

  private static boolean releaseSprite(Sprite sprite) {
    boolean released = false;

    for(int index = 0; index < 25; ++index) {
      // Only the first 25 actors are checked. Every match not yet done is marked done, and the
      // result reports whether any was.
      if(!actorDone[index] && actors[index] != null && actors[index].owner == sprite) {
        actorDone[index] = true;
        released = true;
      }
    }
    return released;
  }

  private static boolean matchesTarget(int[] values) {
    // Matching happens only when the last screen was 39. The link is compared with the localized
    // text of each id.
    if(lastScreen != 39) {
      return false;
    }

    for(int index = 0; index < values.length; ++index) {
      if(GLLib.getString(values[index]).equals(activeLink)) {
        return true;
      }
    }
    return false;
  }

  private static final void setupLabelMenu() {
    String[] labels = new String[cashLabels.length];
    cashCount = 0;
    for(int i = 0; i < cashLabels.length; ++i) {
      labels[i] = cashLabels[i];
      // A label counts only if it is not null, not a single space and not empty.
      if(cashLabels[i] == null || cashLabels[i].equals(" ") || "".equals(cashLabels[i])) {
        continue;
      }
      ++cashCount;
    }

    // With exactly one real label, it is moved to slot 0 and the other slots are nulled, so every
    // item uses it.
    if(cashCount == 1) {
      for(int i = 0; i < cashLabels.length; ++i) {
        if(cashLabels[i] != null && !cashLabels[i].equals(" ") && !"".equals(cashLabels[i])) {
          labels[0] = cashLabels[i];
          if(i == 0) {
            continue;
          }
          labels[i] = null;
          continue;
        }

        if(i == 0) {
          continue;
        }

        labels[i] = null;
      }
    }

    shopItemFrames = new int[8];
    itemValuesA = new int[8];
    itemValuesB = new int[8];
    itemTitles = new String[8];
    itemCodes = new int[8];
    itemDescriptions = new String[8];
    for(int i = 0; i < shopItemFrames.length; ++i) {
      shopItemFrames[i] = i;
      // With more than one real label, items 0 to 2 use labels[1] and items 3 to 7 use labels[0].
      // labels[1] is read then, so cashLabels needs at least two entries unless exactly one label
      // is real.
      itemTitles[i] = (isFlagSet(588, i) ? isItemEquipped(i) ? GLLib.getString(2647) : GLLib.getString(2574) : (cashCount == 1 || i > 2 ? labels[0] : labels[1]));
      // Codes run from 2592 for item 0 to 2599 for item 7.
      itemCodes[i] = i + 2592;
      itemDescriptions[i] = (isFlagSet(588, i) ? GLLib.getString(2576) : (GLLib.getString(2694) + (cashCount == 1 || i > 2 ? labels[0] : labels[1])));
    }

    GameBase.setupView(currentTab, 0, 43, -1, 6, false, false);
    // These are the same arrays as itemValuesB and itemValuesA, not copies, so writes through
    // either name change what the view shows.
    currentHover = itemValuesB;
    currentSelection = itemValuesA;
    GameBase.addViewArray(4, 5, currentSelection);
    GameBase.addViewArray(4, 7, currentHover);
    GameBase.addViewArray(7, 2, itemCodes);
    GameBase.addViewArray(2, 0, shopItemFrames);
    GameBase.addViewArray(3, 6, itemTitles);
    GameBase.addViewArray(5, 6, itemDescriptions);
    scrollView(lastCursor, false, listIndex);
    // lastCursor must be below 8 here, since the arrays hold eight items.
    if(isItemEquipped(lastCursor)) {
      currentSelection[lastCursor] = 0;
    }
  }

  private static void updateMenuA(int action) {
    switch(action) {
      case 0: {
        resetSlots(false);
        resetSlot(86, 4);
        GameBase.selectItem(86, 13);
        GameBase.linkedLayer = 80;
        GameBase.writeItem(86, 13);
        GameBase.selectItem(80, 71);
        // Each selectItem call replaces the shared GameBase.drawX/drawY/itemW/itemH values, so
        // each one must be read right after its own selectItem and before the next call.
        int layerHeight = GameBase.itemH;
        GameBase.selectItem(86, 12);
        int minOffset = -GameBase.drawY;
        // Scrolling runs from -drawY down to the offset where the bottom of item 12 meets the
        // bottom of layer 80.
        int maxOffset = -(GameBase.drawY + GameBase.itemH - layerHeight);
        GameBase.selectItem(86, 11);
        int thumbHeight = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
        activeWidgetId = 86;
        activePanelId = 10;
        GameBase.selectItem(activeWidgetId, activePanelId);
        int trackTop = GameBase.drawY;
        // The track length leaves out one thumb height at each end, and travel starts one thumb
        // height below the track top. A 300-high track with a 20-high thumb gives 260 of travel
        // starting 20 down.
        trackWidth = GameBase.itemH - (thumbHeight << 1);
        trackLeft = thumbHeight + trackTop;
        sliderMin = minOffset;
        sliderMax = maxOffset;
        sliderAmount = minOffset;
        sliderStep = 1;
        sliderVertical = true;
        applySliderToWidget();
        break;
      }
      case 1: {
        resetSlots(false);
        break;
      }
      case 2: {
        switch(getStateValue(86)) {
          case 2: {
            if(soundEnabled) {
              startChannel(28, 1, 7);
            }
            enterMenu(true, true, 1);
            break;
          }
        }
        // A tap on the content area moves the slider only when nothing is being dragged and no
        // item is active.
        if((!dragEnabled && !active ? 0 : 1) == 0) {
          GameBase.selectItem(86, 12);
          if(GLLib.isPointerInRect(GameBase.drawX - GameBase.originX, GameBase.drawY - GameBase.originY, GameBase.itemW, GameBase.itemH)) {
            updateScrollPos();
            applySliderToWidget();
          }

        }
        handleSliderDrag();
        break;
      }
    }
  }

  private static void updateMenuB(int action) {
    switch(action) {
      case 0: {
        resetSlots(false);
        resetSlot(78, 4);
        activeTabIndex = 0;
        buildMenuText();
        break;
      }
      case 1: {
        resetSlots(false);
        break;
      }
      case 2: {
        switch(getStateValue(78)) {
          case 2:
          case 3:
          case 4: {
            // Items 2, 3 and 4 map to tab indices 0, 1 and 2.
            activeTabIndex = selectedItem - 2;
            buildMenuText();
            if(soundEnabled) {
              startChannel(5, 1, 7);
            }
            break;
          }
          case 5: {
            if(soundEnabled) {
              startChannel(12, 1, 7);
            }
            enterMenu(true, true, 1);
            break;
          }
        }
        if((!dragEnabled && !active ? 0 : 1) == 0) {
          GameBase.selectItem(78, 16);
          if(GLLib.isPointerInRect(GameBase.drawX - GameBase.originX, GameBase.drawY - GameBase.originY, GameBase.itemW, GameBase.itemH)) {
            updateScrollPos();
            applySliderToWidget();
          }

        }
        handleSliderDrag();
        break;
      }
    }
  }

  private static boolean isLoading() {
    return networkBusy || networkReady;
  }

  // Draws into the background image, then restores the previous drawing target.
  private static void drawScreen(int background) {
    // Values -1 and 0 draw nothing and leave the drawing target untouched.
    if(background != -1 && background != 0) {
      Graphics previous = GLLib.currentGraphics;
      Graphics graphics = backgroundImage.getGraphics();
      // If the background image gives no Graphics, drawing falls back to the default target.
      if(graphics == null) {
        GLLib.currentGraphics = GLLib.defaultGraphics;
      }
      else {
        GLLib.currentGraphics = graphics;
      }
      GameBase.clearScreen();
      switch(background) {
        case 1: {
          GLLib.currentGraphics.setColor(169722);
          GLLib.fillRect(GLLib.currentGraphics, 0, 0, 854, 480);
          // 427 and 240 are half of 854 and 480, which puts this frame at the centre of the
          // screen.
          sprites[23].paintFrame(GLLib.currentGraphics, 0, 427, 240, 0, 0, 0);
          break;
        }
        case 2: {
          GLLib.currentGraphics.setColor(0);
          GLLib.fillRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 3:
          {
            sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
            GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
            GLLib.setAlphaColor(1996488704);
            GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
            break;
          }
        case 4: {
          sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 5: {
          GameBase.draw(GLLib.currentGraphics, 42, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 6: {
          sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 7: {
          GameBase.draw(GLLib.currentGraphics, 59, 0, 0);
          break;
        }
        case 8: {
          sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 9: {
          GLLib.setAlphaColor(-2147483648);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 10: {
          GameBase.resetClip();
          GameBase.draw(GLLib.currentGraphics, 56, 0, 0);
          // The recursive call adds the full-screen alpha fill of case 9 over frame 56. It is safe
          // because case 9 does not recurse.
          drawScreen(9);
          break;
        }
        case 11: {
          sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          break;
        }
        case 12: {
          // The current game scene is drawn inside layer 3 and then dimmed, so the layer push and
          // pop must surround both branches.
          pushLayer(3);
          if(isHardMode()) {
            runPhaseSetup(3);
          }
          else {
            runSceneState(3);
          }

          popLayer(3);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 13: {
          sprites[1].paintFrame(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
      }
      // The previous target is restored even when it was null, in which case the default graphics
      // is used.
      if(previous == null) {
        GLLib.currentGraphics = GLLib.defaultGraphics;
      }
      else {
        GLLib.currentGraphics = previous;
      }
    }
  }

  private static boolean isBusy() {
    return isLoading() || isFlagSet(122, 0);
  }

  private static void enterMenuScreen() {
    // On any exclusive screen, only the pause flag is set, and no match is started or screen
    // opened.
    for(int i = 0; i < exclusiveScreens.length; ++i) {
      if(currentScreen != exclusiveScreens[i]) {
        continue;
      }

      inPauseScreen = true;
      return;
    }

    inPauseScreen = false;
    startMatch();
    setFlagBit(531, 0, false);
    switch(currentScreen) {
      case 43: {
        openScreen(4, 13, true);
        break;
      }
      case 45: {
        openScreen(4, 13, false);
        break;
      }
      default: {
        GameBase.setText(92, 1, formatTitle(2679, levelIndex));
        menuState = 0;
        break;
      }
    }
  }

  private static boolean isCooldownDone(int index) {
    // A timer that overshoots below zero also counts as done.
    return timers[index] <= 0;
  }

  private static void enterSpecialScreen() {
    for(int i = 0; i < exclusiveScreens.length; ++i) {
      if(currentScreen != exclusiveScreens[i]) {
        continue;
      }

      inSpecialMenu = true;
      return;
    }

    // Screen 27 opens only when the current screen is not one of the exclusive screens.
    inSpecialMenu = false;
    openScreen(27, 13, true);
  }

  private static void updateScoreScreen(int action) {
    switch(action) {
      case 0: {
        if(matchesTarget(new int[] {2625, 2624, 2626, 2642})) {
          playSample(0, 0);
        }

        cardCount = 9;
        resetSlots(false);
        resetSlot(37, 4);
        resetSlot(76, 4);
        GameBase.selectItem(37, 19);
        int thumbWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex);
        GameBase.selectItem(37, 2);
        // The thumb centre starts half a thumb in from the track's left edge and moves across the
        // track width minus one thumb width. A 200-wide track with a 20-wide thumb starts at drawX
        // + 10 and moves over 180.
        trackLeft = GameBase.drawX + (thumbWidth >> 1);
        trackWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex) - thumbWidth;
        sliderVertical = false;
        int chips = readInt(535);
        sliderMin = 0;
        sliderMax = 0;
        // sliderMax counts levels from 1 upward while the chips are strictly above that level's
        // column-1 value, and it stops at the first level that fails. With chips 500 and values
        // 200 then 1000, sliderMax is 1.
        for(int level = 1; level < stakeLevels.length && chips > stakeLevels[level][1]; ++level) {
          ++sliderMax;
        }

        // Coming from screen 5 always starts at the lowest level with 6 players; otherwise the
        // values saved in case 1 are restored.
        if(lastScreen == 5) {
          sliderAmount = sliderMin;
          sitCount = 6;
        }
        else {
          sitCount = savedCount;
          // The restored position is clamped back to the lowest level when the chips no longer
          // reach it.
          if((sliderAmount = savedSliderPos) > sliderMax) {
            sliderAmount = sliderMin;
          }
        }

        sliderStep = 1;
        activeWidgetId = 37;
        activePanelId = 14;
        applySliderToWidget();
        showLevelInfo(true, true);
        break;
      }
      case 1: {
        savedCount = sitCount;
        savedSliderPos = sliderAmount;
        break;
      }
      case 2: {
        if(handleSliderDrag()) {
          showLevelInfo(true, false);
          break;
        }
        if(!active || activeScreen != 37) {
          break;
        }

        switch(selectedItem) {
          case 6: {
            if(soundEnabled) {
              startChannel(12, 1, 7);
            }
            dialogId = 2;
            // A state change always sets lastScreen, nextState and all three transition flags
            // together.
            lastScreen = currentScreen;
            nextState = 5;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
          case 7: {
            // If the chips fall short of the buy-in, the cost is kept and screen 14 opens instead
            // of changing state.
            if(readInt(535) < minBuyIn) {
              pendingCost = minBuyIn;
              openScreen(14, 3, true);
              break;
            }
            if(soundEnabled) {
              startChannel(13, 1, 7);
            }
            chatChannel = 37;
            if(isInputBlocked()) {
              lastScreen = currentScreen;
              nextState = 37;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;
            }
            lastScreen = currentScreen;
            nextState = 47;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
          case 8: {
            if(soundEnabled) {
              startChannel(13, 1, 7);
            }
            // Toggles only between 6 and 9 players.
            sitCount = sitCount == 6 ? 9 : 6;
            showLevelInfo(false, true);
            break;
          }
        }
        break;
      }
    }
  }

  private static void startGame() {
    try {
      GLLib.resetState();
    }
    catch(Exception ex) {

    }
    refreshPending = false;
    gameMode = 1;
    gameStarted = true;
    dirtyFlag = false;
    // Message 2065 is used when selectItemOrNone finds nothing, and 2630 otherwise.
    pendingMessage = findFreeSlot() == -1 ? 2065 : 2630;
    openScreen(2, 13, true);
  }

  private static void updatePriceScreen(int action) {
    switch(action) {
      case 0: {
        resetSlots(false);
        GameBase.setTextId(41, 2, isPremium ? 1064 : 2130);
        GameBase.setTextId(41, 11, isPremium ? 1069 : 1068);
        GameBase.setText(41, 7, formatValue(blindLevel));
        GameBase.setText(41, 5, formatValue(minBuyIn));
        resetSlot(41, 4);
        drawScreen(4);
        GameBase.selectItem(41, 20);
        int thumbWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex);
        GameBase.selectItem(41, 1);
        trackLeft = GameBase.drawX + (thumbWidth >> 1);
        trackWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex) - thumbWidth;
        // The upper bound is the smaller of the maximum buy-in and the chips held, so the chosen
        // amount can never exceed the chips.
        sliderMax = Math.min(blindLevel, readInt(535));
        sliderAmount = sliderMin = minBuyIn;
        // The step is one hundredth of the slider range and never less than 1. A range of 100 to
        // 5100 gives 50, while a range of 100 to 150 gives 1.
        sliderStep = Math.max((sliderMax - sliderMin) / 100, 1);
        activeWidgetId = 41;
        activePanelId = 13;
        sliderVertical = false;
        applySliderToWidget();
        GameBase.setText(41, 19, formatValue(sliderAmount));
        // Item 19 shows the chosen amount and item 18 shows the chips left after it.
        GameBase.setText(41, 18, formatValue(readInt(535) - sliderAmount));
        break;
      }
      case 2: {
        transition: {
          if(active && activeScreen == 41) {
            switch(selectedItem) {
              case 8: {
                if(soundEnabled) {
                  startChannel(13, 1, 7);
                }
                sendSaveState(false, sliderAmount);
                break;
              }
              case 9: {
                if(soundEnabled) {
                  startChannel(13, 1, 7);
                }
                if(isPremium) {
                  openScreen(13, 13, true);
                  // The premium path opens screen 13 and skips the transition to screen 35.
                  break transition;
                }
                if(!localPlayer.busy) {
                  sendSaveState(true, 0);
                }
                break;
              }
              default: {
                // Any other selection leaves the labelled block without a transition, but the
                // slider update below still runs every frame.
                break transition;
              }
            }
            lastScreen = currentScreen;
            nextState = 35;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
          }
        }
        // The slider is polled even on frames where a button was handled.
        if(handleSliderDrag()) {
          GameBase.setText(41, 19, formatValue(sliderAmount));
          GameBase.setText(41, 18, formatValue(readInt(535) - sliderAmount));
        }
        break;
      }
    }
  }

  private static void clearMenuData() {
    cashSelection = null;
    cashHover = null;
    cashChecked = null;
    cashItemNumbers = null;
    cashTextIds = null;
    if(cashPrices != null) {
      String[] prices = cashPrices;
      // Entries are nulled before the arrays are dropped, so any other holder of the same array
      // also sees them emptied.
      if(prices != null) {
        for(int i = 0; i < prices.length; ++i) {
          prices[i] = null;
        }
      }
    }

    if(cashTitles != null) {
      String[] titles = cashTitles;
      if(titles != null) {
        for(int i = 0; i < titles.length; ++i) {
          titles[i] = null;
        }
      }
    }

    cashPrices = null;
    cashTitles = null;
    shopItemFrames = null;
    itemValuesA = null;
    itemValuesB = null;
    if(itemTitles != null) {
      String[] itemTitleArr = itemTitles;
      if(itemTitleArr != null) {
        for(int i = 0; i < itemTitleArr.length; ++i) {
          itemTitleArr[i] = null;
        }
      }
    }

    if(itemDescriptions != null) {
      String[] itemDescArr = itemDescriptions;
      if(itemDescArr != null) {
        for(int i = 0; i < itemDescArr.length; ++i) {
          itemDescArr[i] = null;
        }
      }
    }

    itemDescriptions = null;
    itemTitles = null;
    itemCodes = null;
  }

  private static void updateOptionScreen(int action) {
    switch(action) {
      case 0: {
        if(matchesTarget(new int[] {2625, 2624, 2626, 2642})) {
          playSample(0, 0);
        }

        cardCount = 9;
        resetSlots(false);
        resetSlot(39, 4);
        resetSlot(76, 4);
        // saveData[423] indexes tierPrizes directly, so it must stay within 0 to
        // tierPrizes.length - 1.
        byte selected = saveData[423];
        minBuyIn = tierPrizes[selected][0];
        GameBase.setItemVisible(39, 7, selected == 0);
        GameBase.setText(39, 22, selected == 0 ? formatValue(minBuyIn) : "");
        baseBet = 10;
        GameBase.setText(39, 33, (formatAmount(baseBet, true, 2147483647) + "/" + formatAmount(baseBet << 1, true, 2147483647)));
        for(int row = 0; row < tierPrizes.length; ++row) {
          boolean isSelected = row == selected;
          GameBase.setItemVisible(39, row + 4, isSelected);
          GameBase.setItemVisible(39, row + 23, isSelected);
          // The selected row shows 111 on row 0 or 2574 otherwise, rows below it show 334, and
          // rows above it show id row + 2125, so row 3 gives 2128.
          GameBase.setTextId(39, row + 26, isSelected ? selected == 0 ? 111 : 2574 : row < selected ? 334 : row + 2126 - 1);
        }

        break;
      }
      case 2: {
        if(!active || activeScreen != 39) {
          break;
        }

        switch(selectedItem) {
          case 2: {
            if(soundEnabled) {
              startChannel(12, 1, 7);
            }
            dialogId = 2;
            lastScreen = currentScreen;
            nextState = 5;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            return;
          }
          case 3: {
            if(soundEnabled) {
              startChannel(13, 1, 7);
            }
            lastScreen = currentScreen;
            nextState = 16;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            return;
          }
          case 4: {
            if(readInt(535) < minBuyIn) {
              pendingCost = minBuyIn;
              openScreen(14, 3, true);
              return;
            }
          }
          case 5:
          case 6: {
            if(soundEnabled) {
              startChannel(13, 1, 7);
            }
            chatChannel = 37;
            if(isInputBlocked()) {
              lastScreen = currentScreen;
              nextState = 37;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;
            }
            lastScreen = currentScreen;
            nextState = 47;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
        }
      }
    }
  }







	private static int nextStep;






	private static int errorCode2;


	private static int savedSelection;















	private static int[][] levelPrizes;





	private static String roomId;

	private static String lobbyAddress;










	private static boolean cardRowClosed = true;




	private static int savedIndex;


	private static boolean dirtyFlag2;







	/**
	 * Picks the first non-blank cash label, starting from the index chosen by the current tab. The
	 * scan has no upper bound, so cashLabels must hold a non-blank entry at or after that index.
	 */
	private static void startPurchase() {
		GameBase.prevFocusIndex = 0;
		int i = 0;
		switch(currentTab) {
		case 47:
			i = GameBase.focusIndex;
			break;
		case 48:
			// On tab 48 the scan starts at 1 unless cashCount is 1 or focus is past 2, in which
			// case it starts at 0.
			i = (cashCount != 1 && GameBase.focusIndex <= 2)? 1 : 0;
			setFlagBit(590, GameBase.focusIndex, true);
			commonDirty &= true;
			userDirty |= true;
			break;
		}
		while((cashLabels[i] == null) || cashLabels[i].equals(" ") || cashLabels[i].equals("")) i++;
		firstOptionIndex = i;
		// Marks the choice as pending so resetLobbyState applies it to billing.
		optionsDirty = true;
	}

	private static void enterScreen(int action) {
		switch(action) {
		default:
			break;

		case 0:
			resetSlots(false);
			resetSlot(40,4);
			resetSlot(76,4);
			break;

		case 2:
			switch(getStateValue(40)) {
			case 2:
				if (soundEnabled) startChannel(12,1,7);
				enterMenu(true,true,1);
				break;
			}
			break;
		}
	}

	private static final void refreshLobby() {
		runStateMachine(true);
	}

	private static void layoutLobby(int mode) {
		switch(mode) {
		case 0:
			if (matchesTarget(new int[] { 2625, 2624, 2626, 2642 })) playSample(0,0);
			resetSlots(false);
			resetSlot(38,4);
			resetSlot(76,4);
			GameBase.selectItem(38,20);
			// Frame 20 width, halved below to centre the label; trackWidth is frame 8 width minus
			// it.
			int thumbWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex);
			GameBase.selectItem(38,8);
			trackLeft = GameBase.drawX+(thumbWidth>>1);
			trackWidth = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex)-thumbWidth;
			sliderVertical = false;
			sliderMax = 0;
			sliderMin = 0;
			int balance = readInt(535);
			// count the level thresholds that have been reached
			for(int level = 1;level < levelPrizes.length;level++) {
				if (balance >= levelPrizes[level][0]) sliderMax++;
			}
			cardCount = 9;
			sliderStep = 1;
			activeWidgetId = 38;
			activePanelId = 7;
			baseBet = 10;

			// The slider restarts at the offset when coming back from screen 5; otherwise it
			// restores the saved position, clamped below if it is past the reachable levels.
			sliderAmount = (lastScreen == 5)? sliderMin : savedIndex;
			if (sliderAmount > sliderMax) {
				sliderAmount = sliderMin;
			}

			// With baseBet 10 this shows the formatted pair for 10 and 20.
			String betStr = new StringBuffer().append(formatAmount(baseBet,true,Integer.MAX_VALUE)).append("/").append(formatAmount(baseBet<<1,true,Integer.MAX_VALUE)).toString();
			GameBase.setText(38,21,betStr);
			applySliderToWidget();
			refreshLevelLabels();
			break;

		case 2:
			if (active && (activeScreen == 38)) {
				switch(selectedItem) {
				case 2:
					if (soundEnabled) startChannel(12,1,7);
					dialogId = 2;
					lastScreen = currentScreen;
					nextState = 5;
					transitionReady = transitionPending = pendingRedraw = true;
					break;

				case 3:
					int chips = readInt(535);
					// When the balance is short, the required amount is kept in pendingCost
					// for screen 14 instead of moving on.
					if (chips < minBuyIn) {
						pendingCost = minBuyIn;
						openScreen(14,3,true);
					} else {
						savedIndex = sliderAmount;
						if (soundEnabled) startChannel(13,1,7);
						chatChannel = 37;
						if (isInputBlocked()) {
							lastScreen = currentScreen;
							nextState = 37;
							transitionReady = transitionPending = pendingRedraw = true;
						} else {
							lastScreen = currentScreen;
							nextState = 47;
							transitionReady = transitionPending = pendingRedraw = true;
						}
					}
					break;
				}
			}
			if (handleSliderDrag())
			{
				refreshLevelLabels();
				// Kept so the slider position survives leaving and re-entering this screen.
				savedIndex = sliderAmount;
			}
			break;
		}
	}

	private static String getCashText() {
		String[] names = new String[]
				{ GLLib.getConfigString(2, "Cash"),
						GLLib.getConfigString(3, "Cash") };
		String sName = " ";
		for(int i = 0;i<names.length;i++) {
			// The last configured name wins; config slot i maps to billing slot i+2. Returns " "
			// rather than null or empty.
			if ((names[i] == null) || " ".equals(names[i]) || "".equals(names[i])) continue;
			sName = GLLib.billing.getDisplayName(i+2);
		}
		return ((sName == null) || "".equals(sName))? " " : sName;
	}

	private static void runConnectionStep(int action) {
		boolean connectedFailed = false;
		switch(action) {
		default:
			break;

		case 0:
			if (gameType != 2) {
				sitCount = 9;
			}
			int index = findIndexByCode(0);
			if (index != -1) {
				SoundChannels.queueStop(index);
				SoundChannels.processQueue();
			}
			resetSlots(false);
			resetSlot(66,4);
			// Timer 8 runs for 30000 ms, that is 30 seconds, bound to the current screen.
			setTimer(8,30000L,currentScreen);
			nextStep = 2;
			if (connectStep != nextStep) {
				connectStep = nextStep;
			}
			focusedIndex = 5;
			connected = false;

			GLLib.log("Connecting to game");

			cardRowClosed = true;
			isSubmitted = true;
			isDirty = false;
			dirtyFlag2 = connectedFailed;
			scheduleActive = connectedFailed;
			break;
		case 2:
			// A step set during one call takes effect on the next, so the machine advances at most
			// one step per poll.
			if (connectStep != nextStep) {
				connectStep = nextStep;
			}
			int message = Connection.pollEvent();
			switch(connectStep) {
			default:
				break;
			case 2:
				if (!Connection.isFederationReady()) {
					GLLib.log("Init federation");
					Connection.initFederation();
				}
				// A non-zero first save byte means a logged-in user, who is first checked for
				// another session; guests go straight to the room search.
				if (saveData[0] != 0) {
					GLLib.log("GLLive user: check same device");
					Connection.search(new StringBuffer().append("member=").append(Connection.getCredentialType()).append(":").append(Connection.getUserId()).toString());
					nextStep = 3;
					break;
				}
				GLLib.log("Guest: try to find empty room");
				Connection.search(buildQueryString());
				nextStep = 4;
				break;
			case 3:
				if (message != 13) break;
				if (hasOtherLobbyMember(Connection.getResponse())) {
					if (soundEnabled) startChannel(17,1,7);
					openDialog(GLLib.getText(2642),false,focusedIndex,false,true,true,8);
				} else {
					Connection.search(buildQueryString());
					nextStep = 4;
				}
				break;
			case 7:if (message != 17) break;
				roomName = Connection.getResponse();
				String[] params = new String[] { "session_id", "S"+playerId };
				Connection.setRoomData(roomName,Connection.getUserId(),params);
				Connection.enterRoom(roomName);
				nextStep = 1;
				tournamentStarted = true;
				break;
			case 1:
				if ((message == 19) || (message == 18)) {
					roomId = Connection.getResponse();
					connection = Connection.openSession(roomId);
					Connection.setSession(connection);
					Connection.flush();
					Connection.attach(connection);
					Connection.join(connection,roomName);
				} else {
					if (message == 27) {
						connection.setActive(true);
						nextStep = 9;
					}
				}
				break;
			case 8:
				if (message == 14) {
					Connection.requestJoin(roomName,null);
					String[] ids = new String[] { "session_id", "S"+playerId };
					Connection.setRoomData(roomName,Connection.getUserId(),ids);
				} else {
					if (message != 22) break;
					Connection.joinRoom(roomName);
					nextStep = 1;
					tournamentStarted = false;
				}
				break;
			case 4:
				if (message == 13) {
					String serverMessage;
					// "[]" means no open room, so one is created (step 7). A parsed room leads to
					// a join (step 8). A null response leaves the step unchanged.
					if ("[]".equals(serverMessage = Connection.getResponse())) {
						connectedFailed = false;
						nextStep = 7;
					} else if (serverMessage == null) {
						connectedFailed = false;
					} else {
						connectedFailed = loadLobby(serverMessage);
						if (connectedFailed) {
							nextStep = 8;
						} else {
							nextStep = 7;
						}
					}
	                Connection.setChannel("lobby");
	                Connection.setLobby(lobbyAddress);
	                Connection.flush();
					Connection.refresh();
					// A room is created only when not joining an existing one, and not while the
					// step stays at the search.
					if (!connectedFailed && serverMessage != null) {
						try {
							// Key/value pairs; modes 0 and 1 leave the last two or four slots
							// null.
							String extras[] = new String[10];
							extras[0] = "_game_type";
							extras[1] = new StringBuffer().append("").append(gameType).toString();
							extras[2] = "_level";
							extras[3] = new StringBuffer().append("").append(saveData[551]).toString();
							extras[4] = "_tournament_started";
							extras[5] = "false";
							if (gameType == 1) {
								extras[6] = "_round";
								extras[7] = new StringBuffer().append("").append(saveData[423]).toString();
							} else if (gameType == 0) {
								extras[6] = "_minBuyIn";
								extras[7] = new StringBuffer().append("").append(minBuyIn).toString();
							} else {
								extras[6] = "_minBuyIn";
								extras[7] = new StringBuffer().append("").append(minBuyIn).toString();
								extras[8] = "_maxPlayers";
								extras[9] = new StringBuffer().append("").append(sitCount).toString();
							}
							// Six random letters form the room name.
							Connection.createRoom(randomLetters(6), sitCount, extras, null);
						} catch (Exception returnValue) {}
					}
					break;
				}
				break;
			case 9:
				// Setup packet: mode 2 sends a count byte and three ints, mode 0 a fixed 1500, and
				// other modes one byte from save slot 423. The step advances even if connection is
				// null.
				if (gameType == 2) {
					PacketBuffer buffer = buildChatMessage(2,roomName);
					buffer.writeByte((byte)cardCount);
					buffer.writeInt(minBuyIn);
					buffer.writeInt(blindLevel);
					buffer.writeInt(baseBet);
					if (connection != null) {
						buffer.writeLength();
						connection.send(buffer.toByteArray());
					}
				}
				else if (gameType == 0) {
					PacketBuffer buffer = buildChatMessage(0,roomName);
					buffer.writeInt(1500);
					if (connection != null) {
						buffer.writeLength();
						connection.send(buffer.toByteArray());
					}
				} else {
					PacketBuffer buffer = buildChatMessage(1,roomName);
					buffer.writeByte(saveData[423]);
					if (connection != null) {
						buffer.writeLength();
						connection.send(buffer.toByteArray());
					}
				}
				nextStep = 10;
				break;

			case 10:
				// Packets are read only once the session reports ready.
				if (connection == null || !connection.ready) {
					break;
				}
				processIncomingPackets(false);
				break;
			}
			break;
		}
	}

	private static String getCashLabel() {
		String sFId = "";
		String[] names = new String[] { GLLib.getConfigString(2, "Cash"),
				GLLib.getConfigString(3, "Cash") };
		for(int i = 0;i<names.length;i++) {
			if ((names[i] == null) || " ".equals(names[i]) || "".equals(names[i])) continue;
			sFId = GLLib.billing.getTypeName(i+2);
		}
		// Returns "" when no cash option is configured.
		return sFId;
	}

	private static String randomLetters(int num) {
		byte[] letters = new byte[num];
		// Codes 97 to 122 are lowercase ASCII letters.
		for(int i = 0;i<letters.length;i++) letters[i] = (byte)GLLib.randomRange(97,122);
		return new String(letters);
	}

	private static void resetLobbyState() {
		if (optionsDirty) {
			// Uses the same +2 offset from label index to billing slot. The flag is cleared before
			// the state machine runs, so the choice is applied only once.
			GLLib.billing.select(firstOptionIndex+2);
			optionsDirty = false;
			if (!"http_2d".equals(getCashLabel())) {
				errorCode2 = 12;
				setFlagBit(530,0,true);
			}
			runStateMachine(true);
		}
	}

	private static int[] pack5Extra;
	private static String[] pack5Labels;
	private static int[] pack5Flags;
	private static int lastMode;
	private static int[] page3Counts;
	private static int[] page3Ids;
	private static int[] page3Names;
	private static String[] page3Labels;
	private static int[] itemIcons;
	private static int[] page3Flags;
	private static int[] itemStates;
	private static int[] itemCountsA;
	private static int[] itemCountsB;
	private static String[] itemLabels;
	private static int[] itemCounts;
	private static int[] itemLabelIds;
	private static int[] page7Counts;
	private static int[] page7Ids;
	private static int[] page7Extra;
	private static String[] page7Labels;
	private static int[] costValues;
	private static int[] page7Flags;
	private static int[] iconIdsA;
	private static int[] iconStatesA;
	private static int[] iconStatesB;
	private static String[] iconLabels;
	private static int[] iconPosIds;
	private static int[] cellIds;
	private static int[] cellStates;
	private static short[] shopItemIds;
	private static short[] shopItemPrices;
	private static int comboStepMin;
	private static int comboStep;
	private static int bonusRewardAmount;
	private static int dragDirection;
	private static int packedLimit;





	/**
	 * Cumulative percent bounds, one per row.
	 */
	private static byte[] levelProbabilities = {11, 21, 32, 43, 53, 58, 69, 79, 90, 100};
	/**
	 * Cumulative bounds out of 10000, one per row.
	 */
	private static int[] rewardThresholds = {1250, 2125, 2250, 3750, 5000, 5250, 6750, 7250, 8500, 10000};
	
	private static byte[] thresholds = { 2, 6, 
            								9 };

	private static boolean[] cardHeld = new boolean[96];
	private static int entryCount;
	private static boolean[] pendingAchievements;
	
	/*
	 * Builds the shop tables and their formatted labels.
	 */
	private static final void initTables()
    {
		
            itemCountsA = new int[14];
            itemCountsB = new int[14];
            itemStates = new int[14];
            itemLabels = new String[14];
            itemLabelIds = new int[14];
            for(int i = 0; i < 14; i++)
            {
                // Text ids are consecutive: item 0 uses 2526 and item 13 uses 2539.
                itemLabelIds[i] = 2526 + i;
                itemStates[i] = 38 + i;
								// itemCounts, tab4Costs, itemIcons, tab5Costs and costValues
								// must be filled beforehand with at least 14, 8, 8, 8 and 16
								// entries.
								itemLabels[i] = formatAmount(itemCounts[i], true, Integer.MAX_VALUE);
            }
            
            iconStatesA = new int[8];
            iconStatesB = new int[8];
            iconIdsA = new int[8];
            iconLabels = new String[8];
            iconPosIds = new int[8];
            for(int i = 0; i < 8; i++)
            {
                iconIdsA[i] = 8 + i;
                iconPosIds[i] = 2172 + i;
								iconLabels[i] = formatAmount(tab4Costs[i], true, Integer.MAX_VALUE);
            }
            
            page3Ids = new int[8];
            page3Names = new int[8];
            page3Counts = new int[8];
            page3Labels = new String[8];
            page3Flags = new int[8];
            for(int i = 0; i < 8; i++)
            {
                page3Counts[i] = 0 + i;
                page3Flags[i] = 2164 + i;
								page3Labels[i] = formatAmount(itemIcons[i], true, Integer.MAX_VALUE);
            }
            
            cellStates = new int[8];
            cellIds = new int[8];
            pack5Labels = new String[8];
            pack5Flags = new int[8];
            pack5Extra = new int[8];
            for (int i = 0; i < 8; i++)
            {
                cellIds[i] = 16 + i;
                pack5Flags[i] = 2180 + i;
								pack5Labels[i] = formatAmount(tab5Costs[i], true, Integer.MAX_VALUE);
            }
            
            page7Ids = new int[16];
            page7Extra = new int[16];
            page7Counts = new int[16];
            page7Labels = new String[16];
            page7Flags = new int[16];
            for(int i = 0; i < 16; i++)
            {
                page7Counts[i] = 0 + i;
                page7Flags[i] = 2188 + i;
								page7Labels[i] = formatAmount(costValues[i], true, Integer.MAX_VALUE);
            }
    }    
	
	private static boolean isCurrentScreen(int target)
	{
		// Both the screen id and the active flag must match.
		return activeScreen == target && active;
	}
	
	private static int getStateValue(int target)
	{
		// -1 stands for no selection whenever another screen is current.
		return isCurrentScreen( target ) ? selectedItem : -1;
	}
	
    private static void releaseTables()
    {
        page7Ids = null;
        page7Extra = null;
        page7Counts = null;
        page7Flags = null;
        
        cellStates = null;
        pack5Extra = null;
        cellIds = null;
        pack5Flags = null;
        
        page3Ids = null;
        page3Names = null;
        page3Counts = null;
        page3Flags = null;
        
        iconStatesA = null;
        iconStatesB = null;
        iconIdsA = null;
        iconPosIds = null;
        
        itemCountsA = null;
        itemCountsB = null;
        itemStates = null;
        itemLabelIds = null;
        
				// Checked because this may run before initTables has built the arrays.
				if ( itemLabels != null )
				{
					for ( int i = 0; i < itemLabels.length; ++i )
					{
						itemLabels[i] = null;
					}
				}

				if ( page3Labels != null )
				{
					for ( int i = 0; i < page3Labels.length; ++i )
					{
						page3Labels[i] = null;
					}
				}

				if ( iconLabels != null )
				{
					for ( int i = 0; i < iconLabels.length; ++i )
					{
						iconLabels[i] = null;
					}
				}

				if ( pack5Labels != null )
				{
					for ( int i = 0; i < pack5Labels.length; ++i )
					{
						pack5Labels[i] = null;
					}
				}

				if ( page7Labels != null )
				{
					for ( int i = 0; i < page7Labels.length; ++i )
					{
						page7Labels[i] = null;
					}
				}

        itemLabels = null;
        page3Labels = null;
        iconLabels = null;
        pack5Labels = null;
        page7Labels = null;
    }
	
	private static int getRecordHigh(int slot)
	{
		// Upper 16 bits as unsigned, so 0x00020005 gives 2.
		return ( savedState[slot] >> 16 ) & 0xFFFF;
	}
	
	private static final void updateTurn()
	{	
		lastSelect = GameBase.focusIndex;		
		
		if(GameBase.redrawFlag )
        {
			if(hintShown)
			{
				if(isFlagSet(activeSlot, lastSelect + indexOffset) && soundEnabled)
		        {
		            startChannel(17, 1, 7);
		        }
			}
			else if(findIndexByCode(13) == -1 && findIndexByCode(12) == -1)
			{
				hintShown = true;
			}
			
			fillPattern(menuValues);
			
			menuValues[lastSelect] = 1;
	
            if ( activeSlot >= 0 && lastState != 7 )
            {
                clearRange(activeSlot, itemNames.length);
            }
        }
		else if(hintFlags != null)
		{
			fillPattern(hintFlags);
			
			if(GameBase.nextFocusIndex == GameBase.focusIndex && GameBase.focusIndex != -1)
				hintFlags[GameBase.nextFocusIndex] = 1;
		}
		
        switch ( lastState )
        {
            case 3:
                    // States 3..6 each check an ownership flag at 485..488 and stop when the item
                    // is already owned.
                    if ( isFlagSet( 485, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 4:
                    if ( isFlagSet( 486, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 5:
                    if ( isFlagSet( 487, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 6:
                    if ( isFlagSet( 488, lastSelect + indexOffset ) )
                    {
                            return;
                    }
                    break;
    
        }
            
		lastMode = (GameBase.prevFocusIndex != -1) ? GameBase.prevFocusIndex : 0;

		// A purchase happens only when the tapped index equals the previous focus, so a second tap
		// on the same item.
		if(GameBase.redrawFlag && GameBase.focusIndex == GameBase.prevFocusIndex)
		{

			// The item's cost is compared with the balance at 535; a shortfall opens screen 14
			// with that price.
			if(itemCosts[lastSelect] > readInt(535))
			{
				if(soundEnabled)
				{
					startChannel(17, 1, 7);
				}
				pendingCost = itemCosts[lastSelect];
				openScreen(14, 13, true);
				return;
			}
			
			if(hintShown && soundEnabled)
			{
				startChannel(13, 1, 7);
	        }

            if ( activeSlot >= 0 )
            {
    			switch ( lastState )
    			{
    				case 7:
    					// State 7 keeps a 16-bit count per item at activeSlot + 2*index; other
    					// states set one bit.
    					int value = readShort(activeSlot + (GameBase.focusIndex << 1));
    					writeShortAt(activeSlot + (GameBase.focusIndex << 1), ++value);
    					break;
    				default:
    					setFlagBit(activeSlot, GameBase.focusIndex + indexOffset, true);

                                            if ( lastState == 6 )
                                            {
                                                    // Stored as index + 1 so that 0 means nothing
                                                    // chosen.
                                                    saveData[103] = (byte)(GameBase.focusIndex + 1);

                                                    updateSelectedLabel();

                                                    userDirty |= true;

                                                    drawStatusPanel();

                                                    sendPlayerInfo();
                                            }

    					break;
    			}
    			addToTotals(-itemCosts[GameBase.focusIndex], false);
				
				// Mirrors the saved balance onto the local player
				if(isHardMode() && bonusEnabled && localPlayer != null)
				{
					localPlayer.bankroll = readInt(535);
				}
				
				if(isHardMode() && bonusEnabled)
				{
					readFlagBits(localPlayer.cardsSeen);	
					sendPlayerInfo();
				}
            }

			hintShown = false;

			commonDirty |= true;
			
			fillPattern(menuValues);
			menuValues[lastSelect] = 1;
			
            if ( activeSlot >= 0 && lastState != 7 )
            {
                clearRange(activeSlot, itemNames.length);
            }
		}
		else if ( GameBase.redrawFlag )
		{
			if ( GameBase.focusIndex != lastMode )
			{
				if(hintShown && soundEnabled)
				{
					startChannel(5, 1, 7);
				}
			}
		}
	}
	
	private static int getRecordLow(int slot)
	{
		// Lower 16 bits as unsigned, so 0x00020005 gives 5.
		return savedState[slot] & 0xFFFF;
	}
	
	private static void resetScores()
	{
		recentCursor = 0;
        for (int i = 0; i < 5; i++)
        {
            recentPicks[i] = -1;
        }
	}
	
	private static void drawScores()
    {
		for (int i = 0; i < 5; i++)
		{
			// Empty picks, held as -1, show as a dash.
			setText(54, 10 + i, recentPicks[i] >= 0 ? String.valueOf(recentPicks[i]) : "-");
		}
	}
	
	private static void showPage(int which)
	{
		resetSlot(which, 4);
    }
	
	private static int findFreeSlot()
	{
		for(int i = 0; i < 8; i++)
		{
		    // Returns the first index whose bit at 590 is set, or -1 when none of the eight are.
		    if(isFlagSet(590, i))
    			return i;
		}
		return -1;
	}

	private static void toggleItem(int item)
	{
		refreshRow(item, false);
	}
	
	private static void rollRandomTier()
    {
		
		if(soundEnabled)
        {
            startChannel(15, 1, 7);
        }
		
		fullAccess = true;
		
		GameBase.setItemVisible(59, 7, false);
		GameBase.setItemVisible(59, 8, false);
		GameBase.setItemVisible(59, 5, false);
		GameBase.setItemVisible(59, 6, false);
		GameBase.setItemVisible(59, 9, false);
		GameBase.setItemVisible(59, 2, false);
		GameBase.clearScreen();
		
		// Both timers start from the same roll so the copy keeps the starting length.
		roundTimer = roundTimerCopy = GLLib.randomRange(3000, 5000);
		bonusTimerA = GLLib.randomRange(0, roundLength);
		
		// Pick the row whose cumulative threshold covers the roll
		if(gameStage == 1 || gameStage == 0)
		{
			// The tables hold cumulative upper bounds; with levelProbabilities a roll of 25 is
			// above 21 and at most 32, so row 2. A roll at or below the first bound picks row 0.
			int rand = GLLib.randomRange(0, 100);
			
			// roundTier must be at least 1, since row roundTier - 1 is read.
			if(rand > bonusChances[roundTier - 1][0])
			{
				for(int i = 1; i < bonusChances[roundTier - 1].length; i++)
				{
					if(rand > bonusChances[roundTier - 1][i - 1] && rand <= bonusChances[roundTier - 1][i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
		else if(gameStage == 3)
		{
			// With rewardThresholds a roll of 3000 is above 2250 and at most 3750, so row 3.
			int rand = GLLib.randomRange(0, 10000);
			
			if(rand > rewardThresholds[0])
			{
				for(int i = 1; i < rewardThresholds.length; i++)
				{
					if(rand > rewardThresholds[i - 1] && rand <= rewardThresholds[i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
		else
		{
			int rand = GLLib.randomRange(0, 100);
			
			if(rand > levelProbabilities[0])
			{
				for(int i = 1; i < levelProbabilities.length; i++)
				{
					if(rand > levelProbabilities[i - 1] && rand <= levelProbabilities[i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
	}

	private static boolean isRecordMatch(int offset)
	{
		// A missing savedState yields false before any slot is read.
		return savedState == null ? false : hasFlag(offset, getRecordHigh(offset) == 2);
	}
	
	private static void endBonusRound()
    {		
		if(fullAccess)
		{
			// Items from 32 onward are switched on, one per step of roundLength.
			for(int i = 0; i < roundLength; i++)
			{
				GameBase.setItemVisible(59, i + 32, true);
			}
			
			addToTotals(bonusRewardAmount, false);
			
			if(isHardMode() && bonusEnabled && localPlayer != null)
			{
				localPlayer.bankroll = readInt(535);
			}
			
			actionTimer = 0;
		}
		
		// Clearing the flag after paying means a second call pays nothing until rollRandomTier
		// sets it again.
		fullAccess = false;
	}
	
	/*
	 * Unpacks packedLevelData into saveData at the given offset;
	 * entries from packedLimit on are written as 80.
	 */
	private static void unpackLevelMap(int offset)
    {
		for(int k = 0 ; k < packedLevelData.length; k++)
		{
			// Each packed byte gives its low nibble plus 13 times bits 4..5, so 0x25 gives 5 +
			// 13*2 = 31, and -1 gives -1 + 13*-1 = -14.
			byte temp = (byte) (k >= packedLimit ? 80 : ((((packedLevelData[k] == -1 ? -1 : packedLevelData[k] & 0xF)) + 13 * ((packedLevelData[k] == -1 ? -1 : (packedLevelData[k] >> 4 & 3))))));

			saveData[offset + k] = temp;

		}
	}

	// Length-prefixed string stored in saveData; null when the length is not positive
	public static final String readString(int offset)
	{
		int start = offset + 1;
		byte length = saveData[offset];
		String text;
		if (length <= 0)
		{
			text = null;
		}
		else
		{
			// The length is a signed byte, so at most 127 bytes follow; text is decoded with the
			// platform default charset.
			byte[] bytes = new byte[length];
			System.arraycopy(saveData, start, bytes, 0, length);
			text = new String(bytes);
		}
		return text;
	}
	
	private static boolean isUnlocked()
	{
		return isFlagSet(472, 0);
	}
	
	// Always reads the value stored at 464..471
	private static long readLong(int offset)
    {
		// The low word is masked so its sign bit does not spread into the high 32 bits.
		return ((long) readInt(464) << 32) 
						| ((long)readInt(468) & 0xFFFFFFFFL);

	}
	
	// Returns the entries after the first seven of the current levelTable row
    private static int[] getFrameData()
    {
		// Each entry owns four consecutive rows, so bonusCount 2 with difficultyOffset 1 reads row
		// 9.
		int indexRow = (bonusCount << 2) + difficultyOffset;
		int dataLen = levelTable[indexRow].length;
  		// The row must hold at least seven values, or the array size below is negative and
  		// allocation throws.
  		dataLen -= 7;

  		int[] dst = new int[dataLen];
  		for (int i = 0; i < dataLen; i++) {
			int indexCol = i + 7;
  			dst[i] = levelTable[indexRow][indexCol];
		}
		return dst;
    }

    private static int findLastValid()
    {
        int last = 0;

        // Counts only the unbroken run of nonzero entries from 0; no valid entry and only entry 0
        // valid both return 0.
        for (int count = 0; count < 8 && getStateByte(count, 0) != 0; count++)
        {
            last = count;
        }

        return last;
    }
	
	private static int readShort(int offset)
    {
    	// The cast sign-extends the big-endian pair, so bytes 0xFF 0xFE read as -2, not 65534.
    	return (short) (((saveData[offset] & 0xFF) << 8) | (saveData[offset + 1] & 0xFF));
	}
	
	// Big-endian int from saveData
	private static int readInt(int offset)
    {
		// Bytes 00 00 01 02 read as 258; offset must leave four bytes in saveData.
		return ((saveData[offset++] & 0xFF) << 24) |
				((saveData[offset++] & 0xFF) << 16) |
				((saveData[offset++] & 0xFF) << 8) |
		 		(saveData[offset] & 0xFF);
	}

	private static void drawLevelList()
    {				
		selectItem(4, 18);
		// The span is split into seven steps for eight frames, so the last frame lands on drawX.
		int dx = (GameBase.drawX - GameBase.boxX0) / 7;

		for(int i = 0; i < 8; i++)
        {
			int index = (getStateByte(i, 0) == 0) ? 54 : 55;
			
			// The current entry gets its own frame
			index = (i == bonusCount) ? 56 : index;
			
			sprites[8].paintFrame(GLLib.graphics, index, GameBase.boxX0, GameBase.drawY, 0, 0, 0);
			// This moves the shared boxX0, so later drawing starts from the advanced position.
			GameBase.boxX0 += dx;
		}
	}
	
	private static void drawSummary()
	{
		for(int i = 0; i < 4; i++)
		{
			int value = levelTable[(bonusCount << 2) + i][0];
			
			setText(4, i + 12, GLLib.getString(value + 27));
            
			// Each value owns three frames from 18; value 2 gives frame 24, or 25 once its state
			// byte is set.
			int index = (value * 3) + 18;
			
			index = (getStateByte(bonusCount, i) == 0) ? index : index + 1;
			setFrameIndex(4, i + 8, index);
			setItemEnabled(4, i + 8, (getStateByte(bonusCount, i) == 0) ? false : true);
		}

		setText(4, 16, GLLib.getString(bonusCount + 19));
		setFrameIndex(4, 1, bonusCount);

		// 370 when the first state byte is zero, 369 when the fourth is set, otherwise 368.
		int offset = (getStateByte(bonusCount, 0) == 0) ? 370 : (getStateByte(bonusCount, 3) != 0) ? 369 : 368;
		setTextId(4, 21, offset);	
		
		GameBase.clearScreen();
	}
    
	private static final boolean handleTouch(int dragFactor)
    {     
        // Cleared first so a touch outside the area leaves no redraw request from an earlier
        // frame.
        GameBase.redrawFlag = false;

        selectItem(GameBase.viewLayer, GameBase.viewItem);

        boolean inCollision = GLLib.isPointerInRect( drawX , drawY, itemW, itemH);
        // Touches are ignored while a drag is running or a screen is active.
        inCollision = inCollision && (!dragEnabled && !active);

        if ( inCollision == false )
        {
            nextFocusIndex = -1;

            return false;
        }

        if(GLLib.isPointerPressed(0))
            nextFocusIndex = getTouchedIndex();

        if ( GLLib.isPointerDragged( 0 ) )
        {
            int deltaCoord = vertical?(GLLib.pointerY - GLLib.pointerLastY):(GLLib.pointerX - GLLib.pointerLastX);
            addScrollDelta( deltaCoord * dragFactor );
        }
        else if ( GLLib.isPointerReleased( 0 ) )
        {
            scrollBase = 0;
            // A release only commits when it lands on the same index the press chose; otherwise
            // the press is dropped.
            if ( nextFocusIndex != -1 )
            {
                if ( nextFocusIndex == getTouchedIndex() )
                {	
                    setScreen(nextFocusIndex);
                }
                else
                    nextFocusIndex = -1;
            }
        }
        
        return true;
    }
    
	private static void onScreenEvent(int eventId)
	{
		switch(eventId)
		{

		   case 1:
				bonusCount = 0;
				difficultyOffset = 0;
				break;
                
			case 0:

				resetSlots(false);
				resetSlot(25, 4);
				resetSlot(76, 4);
				
				if ( lastScreen == 5 )
				{	
					gameType = 2;

          sitCount = thresholds.length - 1;	
					pendingX = 0;
					bonusSkip = 0;
				}

				setupSelection(31);
				setupSelection(30);
				setupSelection(29);

				initPanelButtons();
				
				break;

			case 2:

				if ( isCurrentScreen( 25 ) )
				{
					switch ( selectedItem )
					{
						case 2:
							if ( soundEnabled )
							{
								startChannel(12, 1, 7);
							}

							enterMenu(true, true, 1);
							break;
 
						case 3:
	
							if ( soundEnabled )
							{
								startChannel(13, 1, 7);
							}
							
							if ( gameType == 2 )
							{
								bonusSkip = -1;
							}

							// The balance at 535 must cover costLimit; otherwise screen 14 opens
							// with the missing price and nothing is spent.
							if ( readInt(535) < costLimit )
							{	

								pendingCost = costLimit;
								openScreen(14, 13, true);
								return;
							}
							// sitCount is used as an index into thresholds here, so it must
							// lie in 0..2; it becomes the seat count only once the table is paid.
							sitCount = thresholds[sitCount];
							// The balance is recorded before the deduction.
							lastScore = readInt(535);
							addToTotals( -costLimit, true );
							queueData(25, connectHeader, true);
							
							break;

						case 5:
							if (gameType != 0 && soundEnabled)
							{
								startChannel(13, 1, 7);
							}

							gameType = 0;
							initPanelButtons();
							break;

						case 6:
							if (gameType != 2 && soundEnabled)
							{
								startChannel(13, 1, 7);
							}

							gameType = 2;
							initPanelButtons();
							break;
					}
				}

				if ( GLLib.isPointerPressed(0) )
				{
					int activeWidget = -1;
					int baseItem = 29;

					// Items 29..31 pair with sprites 8..10; with no hit, -1 is passed and the
					// selection fields are only reset.
					for ( int i = baseItem; i <= 31; ++i )
					{
						selectItem( 25, i );
						if ( GLLib.isPointerInRect( drawX , drawY, itemW, itemH )
								&& isItemVisible( 25, i+8-baseItem ) )
						{
							activeWidget = i;
							break;
						}
					}

					setupSelection( activeWidget );
				}

				handleSliderDrag();

				break;
	
			default:
				break;
		}
	}
	
	private static void setupSelection(int index)
	{
		selectItem( 25, 12 );

		int dragFactor = sprites[sheetIndex].getFrameWidth(frameIndex);
        
		activeWidgetId = 25;
		
                activePanelId = index;
		
		sliderVertical = false;
		if( index != -1 )
		{
			selectItem( activeWidgetId, activePanelId );
                
				// The track is the item width less the thumb size, and the label starts half a
				// thumb in.
				trackWidth = itemW - dragFactor;

				trackLeft = drawX + (dragFactor / 2);
			switch(index)
			{
				case 31:
					sliderMin = 0;
					sliderMax = 2;
					sliderAmount = sliderMin;
					break;

				case 30:
					sliderMin = 0;
					sliderMax = 2;
					sliderAmount = pendingX;
					break;

				case 29:
					sliderMin = 0;
					sliderMax = thresholds.length - 1;
					sliderAmount = sitCount;
					break;
			}
			sliderStep = 1;
            
			applySliderToWidget();
		}
	}

	private static void updateStore(int eventId)
    {   
        switch(eventId)
        {
            case 0:
            {
            	resetSlots(false);
                resetSlot(70, 4);
				resetSlot(71, 2);
				resetSlot(76, 4);
				
				GameBase.focusIndex = -1;
			    nextFocusIndex = -1;
				prevFocusIndex = -1;
				viewArrayCount = 0;
								
								for(int i = 0; i <= 31; i++)
                                {
									setTextId(71, 89 + i, shopItemPrices[i]);
									// Entries from 16 on read the records transposed in a 4x4
									// block: i = 17 reads record 4, i = 22 reads record 9. Each
									// record is a short at 491 + 2*index.
									setText(71, 153 + i, String.valueOf(readShort(491 + ((i >= 16 ? ((i % 4 << 2) + i % 16 / 4) : i) << 1))));
									selectItem(71, 49 + i);
									
									sheetIndex = 20;
									frameIndex = shopItemIds[i];
									
									writeItem(71, 49 + i);
                                    
									setText(71, 184, String.valueOf(readShort((shopItemIds[i] << 1)+ 491)));
                                }
			
				for(int i = 0; i <= 7; i++)
                {
                    setTextId(71, 81 + i, 2410 + i);
					setItemVisible(71, 9 + i, isItemComplete(i));
					setItemVisible(71, 185 + i, isItemComplete(i));
                }
				
				if(comboStep >= 0)
				{
					selectItem(71, 0);
					// comboStepMin is item 0's height less item 193's height and is the lowest
					// allowed scroll value.
					comboStepMin = itemH;
					selectItem(71, 193);
					comboStepMin -= itemH;

					setOffsetY(71, 0);
				}
								
				selectItem(70, 7);
                
				int dragFactor = sprites[sheetIndex].getFrameHeight(frameIndex);
                
				activeWidgetId = 70;
				
				activePanelId = 5;
				
                                // This slider runs vertically, so height and drawY are used
                                // instead of width and drawX.
                                sliderVertical = true;
                
				selectItem(activeWidgetId, activePanelId);
                
				trackWidth = itemH - dragFactor;

				trackLeft = drawY + (dragFactor / 2);
                sliderMin = 0;
                    
                sliderMax = -comboStepMin;
                
                // comboStep runs from comboStepMin up to 0; the slider takes it negated so its
                // position is not negative.
                sliderAmount = -comboStep;
                
                sliderStep = 1;
                
				applySliderToWidget();
            }
            break;
            
            case 2:
            {
				if ( getStateValue(70) == 4 )
				{
					if ( soundEnabled )
					{
						startChannel(12, 1, 7);
					}
					
					enterMenu(true, true, 1);
					comboStep = 0;
				}
				
				int widgetState = getStateValue(71);
				
				if (widgetState >= 121 && widgetState <= 152)
                {
					selectItem(71, 0);

					if ( GLLib.isPointerInRect( drawX - GameBase.originX , drawY - GameBase.originY, itemW, itemH ) )
					{
						// Widgets 121..152 map to shop entries 0..31.
						int itemId = shopItemIds[selectedItem - 121];	
						
						if(costValues[0] > readInt(535))
						{
							pendingCost = costValues[0];	
							openScreen(14, 13, true);	
						}
						else
						{
							if(soundEnabled)
				            {
								startChannel(13, 1, 7);
				            }
							bonusIndex = itemId;
							openScreen(16, 13, true);
						}
                    }
                }
				else if(widgetState >= 9 && widgetState <= 16)
                {
					selectItem(71, 0);
                    if(GLLib.isPointerInRect( drawX - GameBase.originX , drawY - GameBase.originY, itemW, itemH) && isItemComplete(selectedItem - 9))
					{
						if(soundEnabled)
				        {
							startChannel(13, 1, 7);
				        }
						openScreen(12, 13, true);
						lastPickedIndex = selectedItem;

                    }
                }
				else if (!dragEnabled && !active)
				{
					selectItem(71, 0);
					if ( GLLib.isPointerInRect( drawX - GameBase.originX , drawY - GameBase.originY, itemW, itemH) )
					{
						if ( !GLLib.isPointerPressed(0) )
						{
							int deltaY = GLLib.pointerY - GLLib.pointerLastY;
                            int offset = getLayer71OriginY(71) + deltaY;
							// The offset is clamped between comboStepMin and 0.
							comboStep = Math.max( Math.min( offset, 0 ), comboStepMin );
						}
	
						sliderAmount = -comboStep;
						applySliderToWidget();
					}
                }
                
                if ( handleSliderDrag() )
                {
                	comboStep = -sliderAmount;
                }
                
				setOffsetY( 71, comboStep );
                
            }
            break;
        }
    }

	private static final boolean isItemComplete(int itemId)
	{
		for (int i = 0; i < 4; i++)
		{
		    // Ids 0..3 check four consecutive records (id 1 gives 4..7); ids 4..7 check a column
		    // (id 5 gives 1, 5, 9, 13).
		    int pos = readShort(491 + ((itemId < 4 ? ((itemId << 2) + i) : (itemId % 4 + (i * 4))) << 1));
		    if(pos <= 0)
		    {
		        return false;
		    }
		}
		return true;
	}

	public static final void unlockAchievement(int unlockFlag)
    {
		// if not unlocked
		if(!isFlagSet(473, unlockFlag))
        {		
			cardHeld[unlockFlag] = true;
			setFlagBit(473, unlockFlag, true);

			userDirty |= true;

			boolean checkFullCollection = true;	
            // Flag 95 is granted only once 0..94 are all set; the nested call returns at once if
            // 95 already is.
            for ( int i = 0; i < 95; i++ )
            {
                if ( !isFlagSet( 473, i ) )
                {
                    checkFullCollection = false;
                }
            }

            if ( checkFullCollection )
            {
                unlockAchievement( 95 );
            }

			// Each group of eight flags completes one entry
			for ( int achID = 0; achID < entryCount; ++achID )
			{
				boolean hasAchievement = isFlagSet( 524, achID );
				boolean goalReached = true ;

				if ( !hasAchievement )
				{
					// Entry achID covers flags 8*achID through 8*achID+7.
					for ( int card = 8 * achID; card < 8 * achID + 8; ++card )
					{
						if ( !isFlagSet( 473, card ) )
						{
							goalReached = false;
							break;
						}
					}

					if ( goalReached )
					{
						pendingAchievements[achID] = true;

                        addToTotals( 5000, false );

						if ( isHardMode() && bonusEnabled && localPlayer != null )
						{
							localPlayer.bankroll = readInt(535);
						}

						// Setting bit 524 keeps the 5000 reward from being paid twice for the same
						// entry.
						setFlagBit( 524, achID, true );
					}
				}
			}
        }
	}


	private static int stateIndex;
	private static int[] levelCosts;
	private static short[] codes;
	private static boolean timeoutPending;
	private static boolean advanceCursor;

	private static void onStageChanged(int stage) {
		switch (stage) {
		case 0: { // stage 0 – board grid rebuild
			resetSlots(false);

			int[][] cellTextIds = new int[8][12];  // base 2214 + cell index
			int[][] cardTextIds = new int[8][12];  // base 2310 + cell index
			int[][] cellFrames = new int[8][12];  // cell index
			int[][] frameColors = new int[8][12];  // attr 1
			int[][] textColors = new int[8][12];  // attr 2

			String[] labels = new String[12]; // column labels

			for (int l = 0; l < 8; l++) {
				for (int n = 0; n < 12; n++) {
					// Cells are numbered column-major, eight per column, so idx runs 0..95; for
					// example l=2, n=3 gives 26, cellTextIds 2240 and cardTextIds 2336.
					int idx = (n << 3) + l;
					cellTextIds[l][n] = 0x8a6 + idx;
					cardTextIds[l][n] = 0x906 + idx;
					cellFrames[l][n] = idx;
					// frameColors and textColors come from the same flag, so a flagged cell gets 0
					// and 3, an unflagged cell 1 and 0.
					frameColors[l][n] = isFlagSet(473, idx) ? 0 : 1;
					textColors[l][n] = isFlagSet(473, idx) ? 3 : 0;
					if (l == 0) {
						// Labels are filled only on the first row, once per column, numbered 1 to
						// 12.
						labels[n] = formatKeyText(0xa00, String.valueOf(n + 1));
					}
				}
			}

			// open the view and fill all cell arrays
			GameBase.setupView(0x44, 9, 0x45, -1, 8, true, false);

			for (int l = 0; l < 8; l++) {
				GameBase.addViewArray(l, 0, cellFrames[l]);
				GameBase.addViewArray(l + 0x13, 2, cardTextIds[l]);
				GameBase.addViewArray(l + 0xb, 2, cellTextIds[l]);
				GameBase.addViewArray(l + 0xb, 8, textColors[l]);
				GameBase.addViewArray(l + 0x13, 8, textColors[l]);
				GameBase.addViewArray(l, 8, frameColors[l]);
			}

			GameBase.addViewArray(10, 6, labels);
			GameBase.selectItem(0x44, 8);
			// The frame height is read while item 8 is selected, before the selection switches to
			// panel 6.
			int itemH = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);

			activeWidgetId = 0x44;
			activePanelId = 6;
			GameBase.selectItem(activeWidgetId, activePanelId);

			trackLeft = GameBase.drawY + itemH;
			sliderMin = 0;
			// Insets the width by one frame height on each side.
			trackWidth   = GameBase.itemH - (itemH << 1);

			// configure scroll-bar proxy from the view's scroll state
			scrollPos  = 0;
			// Negation turns the view's negative scroll values into a positive slider range.
			sliderMax  = -GameBase.viewScrollMin;
			sliderAmount = -GameBase.viewScroll;
			sliderStep  = 1;
			sliderVertical     = true;
			applySliderToWidget();
			resetSlot(0x44, 4);

			break;
		}

		case 2: { // stage 2
			if (activeScreen == 0x44 && active && selectedItem == 5) {
				if (soundEnabled) startChannel(0xc, 1, 7);
				enterMenu(true, true, 1);
			}
			if (handleTouch(2)) {
				sliderAmount = -GameBase.viewScroll;
				applySliderToWidget();
			}
			if (handleSliderDrag()) {
				// The slider writes back to the view with the sign flipped again.
				GameBase.viewScroll = -sliderAmount;
			}
			break;
		}
		}
	}

	private static void advanceFrame(int dt) {
		timeoutPending      = false;
		frameCounter += dt;
		writeIntAt(0x223, readInt(0x223) + dt);

		int elapsed = readInt(0x223);
		// check threshold table from top; award best matching level
		for (int i = levelCosts.length - 1; i >= 0; i--) {
			if (elapsed >= levelCosts[i] && i + 1 > saveData[0x227]) {
				applyThresholds(i + 1, streakAchievements);
				// Storing the level stops it from being awarded again.
				saveData[0x227] = (byte)(i + 1);
				GameBase.selectItem(0x4c, 0x11);
				int x = GameBase.drawX;
				int y = GameBase.drawY;
				addShotAnim(x, y, x, y, sprites[0xc], 3, -1, 1,
						null, isHardMode() ? 0x23 : currentScreen, false,
						isHardMode() ? 0x23 : currentScreen);
				scheduleEvent(0xb, 250L, 1, currentScreen, true);
				timeoutPending = true;
				rollItemDrop(true);
				sendPlayerInfo();
				break;
			}
		}

		if (saveData[0x227] - levelAtStart >= 2) unlockAchievement(0x5e);

		boolean rearm;
		if (difficulty == 0) {
			rearm = advanceCursor;
		} else {
			rearm = localPlayer.isActive() && localPlayer.extraWon > 0 && !localPlayer.folded;
		}
		scheduleTimeout(rearm);
		drawStatusPanel();

		commonDirty |= commonDirty;
		userDirty |= true;
	}

	public static final int findShortByKey(int key) {
		// codes holds key/value pairs
		for (int i = 0; i < codes.length; i += 2) {
			// Returns the first match; a missing key and a stored value of 0 both give 0.
			if (codes[i] == key) return codes[i + 1];
		}
		return 0;
	}

/**
 * This is a table scene whose runSceneState drives one hand through numbered phases kept in
 * connectStep. All of its state is static and shared by every use of the class.
 */
    private static boolean busy;
    private static Player[] deadUnits;
    private static int deadCount;
    public static CardSlot[] betSlots;
    public static boolean bonusActive;
    public static int consecutiveRaises;
    public static Player lastAggressor;
    public static int gainedExp;
    private static int settledPot;
    public static int[] blindTable;
    public static int raiseRound;
    public static int callRound;
    private static Player lastWinner;
    private static int dealCount;
    private static Player pendingPlayer;
    private static int cardsRemaining;
    private static int autoDelay;
    public static boolean bonusA;
    public static boolean bonusB;

    /**
     * stateId 0 sets the screen up from its saved slot, 1 saves it back, 2 advances one frame of
     * play and 3 draws; any other value does nothing.
     */
    private static void runSceneState(int stateId) {
        switch (stateId) {
            case 0:
                // This restores this screen's saved state. currentScreen must index savedStates,
                // so its initial -1 would throw.
                System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                GameBase.clearScreen();
                showPage(9);
                GameBase.setItemVisible(9, 13, false);
                showPage(76);
                showPage(13);
                showPage(87);
                showCounter();
                // Re-entering during step 2 redraws the HUD for the player whose turn it is and
                // skips the item-62 toggle.
                if (connectStep == 2) {
                    refreshRow(14, true);
                    drawHud(actingPlayer);
                    break;
                }
                if (connectStep == 10) {
                    toggleItem(62);
                }
                break;
            case 1:
                {
                    // The working state is written back into the screen's slot, the reverse of the
                    // copy in state 0.
                    System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
                    break;
                }
            case 2:
                updateTimers();
                // The timeout is scheduled once, after isPending() turns false; timeoutPending stays set
                // until then.
                if (timeoutPending && !isPending()) {
                    timeoutPending = false;
                    scheduleTimeout(advanceCursor);
                }
                Player.highlightAnim.advance(frameDelta);
                updateSequence(frameDelta);
                // Item 62 is shown only in gameType 4, while players[0] is human with a stack
                // under 500. connectStep must not be 10 or 13, and readInt(535) times
                // bigBlindAmount must reach getStageDoubled(). Otherwise the item is hidden.
                if (gameType == 4 && players[0].isLocalPlayer() && players[0].getChips() < 500 && connectStep != 10
                        && connectStep != 13 && readInt(535) * bigBlindAmount >= getStageDoubled()) {
                    if (!isRecordMatch(62)) {
                        showPage(62);
                    }
                } else if (isRecordMatch(62)) {
                    toggleItem(62);
                }
                // Leaving for state 26 breaks out of the whole frame. The phase machine,
                // selections and the nextPhase copy below do not run this time.
                if (active && activeScreen == 62) {
                    if (soundEnabled) {
                        openMenu(13);
                    }
                    lastScreen = currentScreen;
                    nextState = 26;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    break;
                }
                switch (connectStep) {
                    case 0:
                        {
                            bonusA = false;
                            bonusB = false;
                            // saveData is a byte array, so the stored value is sign-extended into
                            // baseY.
                            baseY = saveData[490];
                            deadCount = 0;
                            cardsRemaining = 52;
                            // build a full 52-card deck, rank by rank and suit by suit
                            byte[] deck = new byte[52];
                            int cardIndex = 0;
                            int rank = 0;
                            int suit = 0;
                            // 13 ranks times 4 suits fill exactly 52 slots. The rank wraps to 0
                            // after 12 and the suit moves on.
                            while (cardIndex < 52) {
                                int nextRank = rank + 1;
                                deck[cardIndex] = packCard(rank, suit);
                                cardIndex++;
                                if (nextRank >= 13) {
                                    rank = 0;
                                    if (++suit >= 4) {
                                        suit = 0;
                                    }
                                    continue;
                                }
                                rank = nextRank;
                            }
                            deckCards = deck;
                            // shuffle by swapping every card with a random one at or after it
                            for (int pos = 0; pos < cardsRemaining; pos++) {
                                int swapIndex = GLLib.randomInt(pos, cardsRemaining);
                                byte tmp = deck[pos];
                                deck[pos] = deck[swapIndex];
                                deck[swapIndex] = tmp;
                            }
                            // chipsLeft and gainedExp both start each hand at getStageDoubled().
                            chipsLeft = gainedExp = getStageDoubled();
                            actionCount = 0;
                            settledPot = 0;
                            comboCount = 0;
                            fastForward = false;
                            fillPattern(bettingLevels);
                            // Each player takes two hole cards from the end of the deck, so six
                            // players leave cardsRemaining at 40.
                            for (int p = 0; p < playerCount; p++) {
                                players[p].reset();
                                players[p].addCard(deckCards[--cardsRemaining]);
                                players[p].addCard(deckCards[--cardsRemaining]);
                            }
                            animFrame = 0;
                            activeCount = 0;
                            syncedCardCount = 0;
                            releaseSprite(sprites[2]);
                            if (smallBlindPlayer != null) {
                                smallBlindPlayer.commitChips(getStage());
                            }
                            if (bigBlindPlayer != null) {
                                bigBlindPlayer.commitChips(getStageDoubled());
                            }
                            pendingPlayer = null;
                            // The seat walk in phase 3 starts from bigBlindPlayer.
                            actingPlayer = bigBlindPlayer;
                            lastWinner = dealer;
                            raiseRound = 0;
                            consecutiveRaises = 0;
                            callRound = 0;
                            lastAggressor = dealer;
                            updateButtonStates();
                            // Phase 1 follows, and it may span several frames until
                            // updateUpgradeEntries() returns true.
                            nextPhase = 1;
                            resetMessageLog();
                            applyBonus(3, 1);
                            playSoundByTier(playerCount);
                            break;
                        }
                    case 1:
                        // The local player's hand is scored once, then betting starts in phase 3.
                        if (updateUpgradeEntries()) {
                            for (int p = 0; p < playerCount; p++) {
                                if (players[p].isLocalPlayer()) {
                                    buildHand(players[p]);
                                }
                            }
                            nextPhase = 3;
                        }
                        break;
                    case 2:
                        if (!actingPlayer.isLocalPlayer()) {
                            actingPlayer.reduceThinkTime(frameDelta);
                            // The computer acts once 25000 less getRemaining() exceeds autoDelay.
                            // A nonzero saveData[4], a set fastForward or a nonzero difficultyLevel
                            // each skip the wait.
                            if (!(25000 - actingPlayer.getThinkTime() <= autoDelay && saveData[4] == 0 && !fastForward
                                    && difficultyLevel == 0)) {
                                Player player = actingPlayer;
                                // A player whose first three handKinds are all 7 makes no decision
                                // and is not marked as acted, yet the phase still moves to 3.
                                if (player.actionCodes[0] != 7 || player.actionCodes[1] != 7 || player.actionCodes[2] != 7) {
                                    // These are saved before the decision code rewrites state and
                                    // stake.
                                    player.baseAction = player.nextAction;
                                    player.baseBet = player.raiseTarget;
                                    int street;
                                    // activeCount 0, 3, 4 and 5 map to streets 2 to 5, and any
                                    // other count maps to -1, which makes no decision below. The
                                    // same mapping is repeated for each street test that follows.
                                    switch (activeCount) {
                                        case 0:
                                            street = 2;
                                            break;
                                        case 3:
                                            street = 3;
                                            break;
                                        case 4:
                                            street = 4;
                                            break;
                                        case 5:
                                            street = 5;
                                            break;
                                        default:
                                            street = -1;
                                            break;
                                    }
                                    switch (street) {
                                        case 2:
                                            {
                                                int seat = player.classifyHand();
                                                int handTier = player.getPositionFactor();
                                                int callCount = player.getPositionTier();
                                                int handMask = Player.combineBits(0, 1 << seat);
                                                boolean noFolds = Player.countLivePlayers() == 0;
                                                // The table-driven path runs only with more than two
                                                // active players and while callRound or raiseRound
                                                // is still 0. Games with exactly two players take
                                                // the next branch, and the rest take the mask
                                                // branch.
                                                if (countActivePlayers() > 2 && (callRound == 0 || raiseRound == 0)) {
                                                    CardSlot[] hand = player.holeCards;
                                                    int suited = hand[0].getSuit() == hand[1].getSuit() ? 2 : 1;
                                                    byte highRank = hand[0].getRank() >= hand[1].getRank() ? hand[0].getRank() : hand[1].getRank();
                                                    byte lowRank = hand[0].getRank() <= hand[1].getRank() ? hand[0].getRank() : hand[1].getRank();
                                                    // find the row of the starting-hand table that matches this hand
                                                    int entry = Player.handRowsStart;
                                                    int row = 0;
                                                    // Entries are three bytes: high rank, low rank and a
                                                    // suit flag. A rank byte of 13 matches any rank, and
                                                    // a suit byte of 0 matches either case. suited is 2
                                                    // when both hole cards share a suit and 1 otherwise.
                                                    // If no entry matches, row ends equal to the number
                                                    // of entries scanned.
                                                    for (; entry < Player.actionBlocksStart; entry += 3) {
                                                        boolean highMatch = Player.startingHandTable[entry] == 13 || Player.startingHandTable[entry] == highRank;
                                                        boolean lowMatch = Player.startingHandTable[entry + 1] == 13 || Player.startingHandTable[entry + 1] == lowRank;
                                                        boolean suitMatch = Player.startingHandTable[entry + 2] == 0 || Player.startingHandTable[entry + 2] == suited;
                                                        if (highMatch && lowMatch && suitMatch) {
                                                            break;
                                                        }
                                                        row++;
                                                    }
                                                    // Each table row holds four 7-byte blocks, one per
                                                    // handTier, so a block starts at actionBlocksStart + row*28 +
                                                    // handTier*7. For example, row 2 at tier 1 gives
                                                    // actionBlocksStart + 63. Bytes 0 to 2 are the raise, fold and
                                                    // call weights. Bytes 3 to 6 are two shorts giving
                                                    // the start and count of the bet-size entries.
                                                    // handTier must stay within 0 to 3 for the block to
                                                    // stay inside its row.
                                                    int offset = Player.actionBlocksStart + (row * 7 << 2) + handTier * 7;
                                                    byte raiseWeight = Player.startingHandTable[offset];
                                                    byte foldWeight = Player.startingHandTable[offset + 1];
                                                    byte callWeight = Player.startingHandTable[offset + 2];
                                                    int foldBias = Player.blend(-15, 10, 100 - player.startPct);
                                                    int raiseBias = Player.blend(-10, 10, player.startPctB);
                                                    // At four or fewer players both reductions apply, so
                                                    // odds lowers foldBias twice.
                                                    if (playerCount <= 6) {
                                                        foldBias -= Player.blend(0, 10, player.aggression);
                                                    }
                                                    if (playerCount <= 4) {
                                                        foldBias -= Player.blend(0, 10, player.aggression);
                                                    }
                                                    int foldChance;
                                                    // A fold weight of zero or less gives no fold chance
                                                    // at all, whatever the bias.
                                                    if (foldWeight > 0) {
                                                        foldChance = Player.clampPercent(foldBias + foldWeight, 0, 100);
                                                    } else {
                                                        foldChance = 0;
                                                    }
                                                    int raiseChance;
                                                    int callChance;
                                                    // A certain fold leaves both raise and call at 0.
                                                    if (foldChance == 100) {
                                                        raiseChance = 0;
                                                        callChance = 0;
                                                    } else {
                                                        // The part of foldWeight not turned into fold chance
                                                        // is split between raise and call, and any odd unit
                                                        // goes to call. For example, foldWeight 40 with
                                                        // foldChance 30 gives rest 10 and half 5, so raise
                                                        // and call each gain 5. When the bias lifts fold
                                                        // above its weight, rest is negative. Then rest -7
                                                        // gives half -3, because Java division truncates
                                                        // toward zero, and call loses 4.
                                                        int rest = foldWeight - foldChance;
                                                        int half = rest / 2;
                                                        raiseChance = raiseWeight + half;
                                                        callChance = rest - half + callWeight;
                                                        // A negative share is moved onto the other action,
                                                        // so neither chance stays below zero and their total
                                                        // is kept.
                                                        if (raiseChance < 0) {
                                                            callChance = raiseChance + callChance;
                                                            raiseChance = 0;
                                                        }
                                                        if (callChance < 0) {
                                                            raiseChance = callChance + raiseChance;
                                                            callChance = 0;
                                                        }
                                                    }
                                                    // raiseBias only moves weight between call and raise
                                                    // when both are positive. The clamped raise value
                                                    // replaces raiseChance and the difference goes into
                                                    // call, so raise plus call is unchanged. For
                                                    // example, raise 20, call 30 and raiseBias 10 give
                                                    // raise 30 and call 20. If call would go negative,
                                                    // raise absorbs it and call becomes 0.
                                                    if (foldChance < 100 && raiseChance > 0 && callChance > 0) {
                                                        int adjusted = Player.clampPercent(raiseChance + raiseBias, 0, 100);
                                                        callChance += raiseChance - adjusted;
                                                        if (callChance < 0) {
                                                            raiseChance = callChance + adjusted;
                                                            callChance = 0;
                                                        } else {
                                                            raiseChance = adjusted;
                                                        }
                                                    }
                                                    Player.actionChances[0] = raiseChance;
                                                    Player.actionChances[1] = foldChance;
                                                    Player.actionChances[2] = callChance;
                                                    int roll = GLLib.randomInt(0, 100) + 1;
                                                    int sum = 0;
                                                    int choice;
                                                    // The chances are walked in the order they are
                                                    // stored (raiseChance, foldChance, callChance), so
                                                    // choice 0 is the raise share, 1 the fold share and
                                                    // 2 the call share. If the roll passes their total,
                                                    // the loop ends with choice 3. In that case neither
                                                    // the fold check nor the bet sizing below runs.
                                                    for (choice = 0; choice < 3; choice++) {
                                                        sum += Player.actionChances[choice];
                                                        if (roll <= sum) {
                                                            break;
                                                        }
                                                    }
                                                    // The balance terms cancel, so this tests whether
                                                    // chipsLeft exceeds the player's current bet. The
                                                    // fold happens only in state 2 and only when the
                                                    // roll landed on the fold share.
                                                    if (player.nextAction == 2 && player.lastBetX + (chipsLeft - player.getBet()) - player.lastBetX > 0 && choice == 1) {
                                                        player.foldAction();
                                                    }
                                                    if (choice == 0) {
                                                        short start = GameBase.readShortAt(Player.startingHandTable, offset + 3);
                                                        short count = GameBase.readShortAt(Player.startingHandTable, offset + 5);
                                                        for (int k = start; k < start + count; k++) {
                                                            offset = Player.betSizesStart + (k << 1);
                                                        }
                                                        // Bet-size entries are two bytes each from betSizesStart.
                                                        // The first byte is a weight, summed cumulatively
                                                        // against pick. The second is a multiplier of
                                                        // getStageDoubled(). If pick passes every cumulative
                                                        // weight, offset is left at the last entry of the
                                                        // range.
                                                        int pick = GLLib.randomInt(0, 100);
                                                        int total = 0;
                                                        for (int k = start; k < start + count; k++) {
                                                            offset = Player.betSizesStart + (k << 1);
                                                            total += Player.startingHandTable[offset];
                                                            if (pick <= total) {
                                                                break;
                                                            }
                                                        }
                                                        // The size is the multiplier times getStageDoubled()
                                                        // less what the player already has in balance. After
                                                        // more than two consecutive raises, one getStage()
                                                        // per raise is added. For example, multiplier 3,
                                                        // getStageDoubled() 200 and balance 50 give 550.
                                                        // With 3 raises and getStage() 100 it becomes 850.
                                                        int betSize = Player.startingHandTable[offset + 1] * getStageDoubled() - player.lastBetX;
                                                        player.setRaiseTarget(consecutiveRaises > 2 ? betSize + consecutiveRaises * getStage() : betSize);
                                                    }
                                                    // These checks run after the table decision and can
                                                    // replace it. With callCount above zero and the hand
                                                    // outside getRangeMask(true), the player folds when
                                                    // not facing and calls when facing.
                                                    if (callCount > 0) {
                                                        if ((player.computeMask(true) & handMask) == 0) {
                                                            if (!player.isDrawing()) {
                                                                player.foldAction();
                                                            } else {
                                                                player.callOrCheck();
                                                            }
                                                        }
                                                    } else if (consecutiveRaises >= 1
                                                            && !((0x80100 & handMask) != 0 && GLLib.randomInt(0, 100) < 25)
                                                            && (0xc075e & handMask) != 0) {
                                                        byte state = player.nextAction;
                                                        if (state == 1 || state == 0) {
                                                            player.callOrCheck();
                                                        }
                                                    }
                                                } else if (playerCount == 2) {
                                                    int headsUpMask = Player.combineBits(0, 1 << player.classifyHand());
                                                    boolean mayBluff = true;
                                                    // No bluff bet is made once raiseRound reaches 2 or
                                                    // this player was the last raiser.
                                                    if (raiseRound >= 2 || Player.anyOutAfterSelf()) {
                                                        mayBluff = false;
                                                    }
                                                    // Facing and unraised spots share one rule. Hands in
                                                    // the 0x320000 bits call only with isStrong() and
                                                    // fewer than three calls; otherwise applyChoice
                                                    // splits by raisePct.
                                                    if (player.isDrawing()) {
                                                        if ((0x3ff3fe & headsUpMask) != 0) {
                                                            if ((headsUpMask & 0x320000) != 0 && player.shouldContinue() && player.getPositionTier() < 3) {
                                                                player.callOrCheck();
                                                            } else {
                                                                player.chooseAction(8, player.startPctB, 7, 100 - player.startPctB);
                                                            }
                                                        } else if (mayBluff && player.shouldBluff()) {
                                                            player.raiseRandom();
                                                        } else {
                                                            player.callOrCheck();
                                                        }
                                                    } else if (raiseRound == 0) {
                                                        if ((0x3ff3fe & headsUpMask) != 0) {
                                                            if ((headsUpMask & 0x320000) != 0 && player.shouldContinue() && player.getPositionTier() < 3) {
                                                                player.callOrCheck();
                                                            } else {
                                                                player.chooseAction(8, player.startPctB, 7, 100 - player.startPctB);
                                                            }
                                                        } else if (mayBluff && player.shouldBluff()) {
                                                            player.raiseRandom();
                                                        } else {
                                                            player.callOrCheck();
                                                        }
                                                    } else if ((0x3fe3e0 & headsUpMask) != 0) {
                                                        if ((headsUpMask & 0x3fe3e0) != 0) {
                                                            if (player.getStackPercent() <= 20) {
                                                                player.chooseAction(8, player.startPctB, 7, 100 - player.startPctB);
                                                            } else {
                                                                player.callOrCheck();
                                                            }
                                                        } else if (player.getStackPercent() <= 20) {
                                                            player.callOrCheck();
                                                        } else {
                                                            player.foldAction();
                                                        }
                                                    } else if (mayBluff && player.shouldBluff() && player.getStackPercent() <= 20 && player.getPositionTier() < 3) {
                                                        player.raiseRandom();
                                                    } else {
                                                        player.foldAction();
                                                    }
                                                } else {
                                                    // This applies outside the getRangeMask(false) set
                                                    // when not facing. The player calls only from a seat
                                                    // other than 0, with depth at most 4, and with
                                                    // balance at least chipsLeft less its bet (the
                                                    // balance terms cancel). Otherwise it folds.
                                                    if ((player.computeMask(false) & handMask) == 0 && !player.isDrawing()) {
                                                        if (seat != 0 && player.getStackPercent() <= 4
                                                                && player.lastBetX >= player.lastBetX + (chipsLeft - player.getBet()) - player.lastBetX) {
                                                            player.callOrCheck();
                                                        } else {
                                                            player.foldAction();
                                                        }
                                                    }
                                                    // State 4 ends the decision here. Any other state
                                                    // may still get a masked choice from bluffMask.
                                                    if (player.nextAction != 4) {
                                                        int bluffMask = 0;
                                                        // Any callCount other than 0 or 1 uses the 2293760
                                                        // mask regardless of depth. Counts 0 and 1 go
                                                        // through the depth tiers.
                                                        if (callCount != 0 && callCount != 1) {
                                                            bluffMask = Player.combineBits(0, 2293760);
                                                        } else if (player.getStackPercent() <= 5) {
                                                            bluffMask = Player.combineBits(0, 2293760);
                                                            if (player.startPct > 50) {
                                                                bluffMask = Player.combineBits(bluffMask, 1048576);
                                                                int winRoll = GLLib.randomInt(0, 100);
                                                                int oddsRoll = GLLib.randomInt(0, 100);
                                                                if (winRoll < player.startPct && oddsRoll < player.aggression) {
                                                                    bluffMask = Player.combineBits(bluffMask, 128);
                                                                }
                                                            }
                                                        } else if (player.getStackPercent() <= 10) {
                                                            bluffMask = Player.combineBits(0, 2097152);
                                                            if (player.hasAce() && player.hasKing() && player.isSuited()) {
                                                                bluffMask = Player.combineBits(bluffMask, 131072);
                                                            }
                                                        } else if (player.isPocketPair() && player.hasAce()
                                                                || player.isPocketPair() && player.hasKing()) {
                                                            bluffMask = Player.combineBits(0, 2097152);
                                                        }
                                                        if ((bluffMask & handMask) != 0) {
                                                            // Aggression grows by 5 for each active player
                                                            // beyond two and is capped at 100 before it is
                                                            // scaled by odds. For example, raisePct 40 with 4
                                                            // active players gives 50, and odds 60 then gives a
                                                            // chance of 30.
                                                            int aggression = player.startPctB + (countActivePlayers() - 2) * 5;
                                                            int chance = (aggression > 100 ? 100 : aggression) * player.aggression / 100;
                                                            player.chooseAction(8, chance, 7, 100 - chance);
                                                        }
                                                    }
                                                }
                                                // These final checks read the state left by
                                                // everything above, so they can override it. States
                                                // 2, 3 and 4 are left alone.
                                                boolean canAct = player.nextAction != 4 && player.nextAction != 3 && player.nextAction != 2;
                                                // With callCount 3 or 4, the player stands when no
                                                // raise round has passed or the hand meets the
                                                // 3928544 mask. Otherwise it calls only if balance
                                                // exceeds chipsLeft less its bet.
                                                if ((callCount == 3 || callCount == 4) && canAct) {
                                                    if (raiseRound == 0) {
                                                        player.raiseAllIn();
                                                    } else if ((Player.combineBits(0, 3928544) & handMask) != 0) {
                                                        player.raiseAllIn();
                                                    } else if (player.nextAction != 3) {
                                                        if (player.lastBetX > player.lastBetX + (chipsLeft - player.getBet()) - player.lastBetX) {
                                                            player.callOrCheck();
                                                        } else {
                                                            player.foldAction();
                                                        }
                                                    }
                                                }
                                                // This runs only for a state-4, tier-3 hand with no
                                                // folds, raiseRound 1 and consecutiveRaises 0, and
                                                // only when the next player's tier is 2 or 3. For
                                                // example, strongPct 70 and odds 50 give a chance of
                                                // 35.
                                                if (player.nextAction == 4 && handTier == 3 && noFolds && raiseRound == 1 && consecutiveRaises == 0) {
                                                    Player next = player.findNextFlopPlayer();
                                                    if (next != null && (next.getPositionFactor() == 2 || next.getPositionFactor() == 3)) {
                                                        int chance = player.pctB * player.aggression / 100;
                                                        player.chooseAction(8, chance, 6, 100 - chance);
                                                    }
                                                }
                                                // This needs more than two players, tier 2,
                                                // callCount 1 or 2, and no raises yet. The chance is
                                                // strongPct times odds over 100, bounded by
                                                // clampSigned with 20 and 40.
                                                if (player.nextAction == 4 && playerCount > 2 && handTier == 2 && callCount > 0 && callCount < 3
                                                        && raiseRound == 0 && consecutiveRaises == 0) {
                                                    int chance = Player.blend(20, 40, player.pctB * player.aggression / 100);
                                                    player.chooseAction(8, chance, 6, 100 - chance);
                                                }
                                                break;
                                            }
                                        // This block handles streets 3 and 4 only. So outsStreet
                                        // is never 2 and riverStreet never 5 here, and outs always
                                        // comes from player.outs.
                                        case 3:
                                        case 4:
                                            {
                                                int boardStrength = player.getHandTier();
                                                int handRank = player.getPotPercent();
                                                int boardRank = player.getBucketThreshold();
                                                int outsStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        outsStreet = 2;
                                                        break;
                                                    case 3:
                                                        outsStreet = 3;
                                                        break;
                                                    case 4:
                                                        outsStreet = 4;
                                                        break;
                                                    case 5:
                                                        outsStreet = 5;
                                                        break;
                                                    default:
                                                        outsStreet = -1;
                                                        break;
                                                }
                                                int outs;
                                                if (outsStreet != 2) {
                                                    int riverStreet;
                                                    switch (activeCount) {
                                                        case 0:
                                                            riverStreet = 2;
                                                            break;
                                                        case 3:
                                                            riverStreet = 3;
                                                            break;
                                                        case 4:
                                                            riverStreet = 4;
                                                            break;
                                                        case 5:
                                                            riverStreet = 5;
                                                            break;
                                                        default:
                                                            riverStreet = -1;
                                                            break;
                                                    }
                                                    if (riverStreet != 5) {
                                                        outs = player.handPoints;
                                                    } else {
                                                        GLLib.debugLog("WARNING!!! howManyOutsDoIhave is used PreFlop or on the River");
                                                        outs = 0;
                                                    }
                                                } else {
                                                    GLLib.debugLog("WARNING!!! howManyOutsDoIhave is used PreFlop or on the River");
                                                    outs = 0;
                                                }
                                                int flopStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        flopStreet = 2;
                                                        break;
                                                    case 3:
                                                        flopStreet = 3;
                                                        break;
                                                    case 4:
                                                        flopStreet = 4;
                                                        break;
                                                    case 5:
                                                        flopStreet = 5;
                                                        break;
                                                    default:
                                                        flopStreet = -1;
                                                        break;
                                                }
                                                // These are cards the player has not seen. On street
                                                // 3 that is 52 less 2 hole cards less 3 board cards,
                                                // giving 47; with the fourth board card on street 4
                                                // it is 46.
                                                int unseenCards;
                                                if (flopStreet == 3) {
                                                    unseenCards = 47;
                                                } else {
                                                    unseenCards = 46;
                                                }
                                                int oddsStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        oddsStreet = 2;
                                                        break;
                                                    case 3:
                                                        oddsStreet = 3;
                                                        break;
                                                    case 4:
                                                        oddsStreet = 4;
                                                        break;
                                                    case 5:
                                                        oddsStreet = 5;
                                                        break;
                                                    default:
                                                        oddsStreet = -1;
                                                        break;
                                                }
                                                // potOdds is refreshed only on street 3 and only
                                                // without initiative. Integer division truncates the
                                                // result, and blindTable[2] must be nonzero.
                                                if (oddsStreet == 3 && !player.isLastToAct()) {
                                                    player.potOdds = (player.maxOtherChips() + player.lastBetX) / blindTable[2];
                                                }
                                                boolean multiWay = countActivePlayers() > 2;
                                                boolean nobodyFolded = Player.countLivePlayers() == 0;
                                                // More than half of the active players must have
                                                // folded, using integer division. With 5 active
                                                // players, 3 folds are needed.
                                                boolean manyFolded = Player.countLivePlayers() > countActivePlayers() / 2;
                                                boolean drawOnBoard = Player.hasDoubleSuit() || Player.getHasPairs();
                                                boolean straightThreat = player.handClass <= 4 && Player.getHasPairs() && !player.hasStraightDraw();
                                                boolean flushThreat = player.handClass <= 5 && Player.hasDoubleSuit() && !player.hasFlushDraw();
                                                boolean fewPlayers = countActivePlayers() <= 3;
                                                int bluffLimit;
                                                // bluffLimit scales odds in the street-3
                                                // applyChoice(2, ...) calls. For example, odds 60
                                                // gives 45 when a flush or straight is possible and
                                                // 54 otherwise.
                                                if (drawOnBoard) {
                                                    bluffLimit = 75;
                                                } else {
                                                    bluffLimit = 90;
                                                }
                                                // A bluff is dropped once two raise rounds have
                                                // passed or the player was last to raise. fewPlayers
                                                // is cleared as well, which closes the few-player
                                                // bluff paths for this turn.
                                                if (player.bluffing && (raiseRound >= 2 || Player.anyOutAfterSelf())) {
                                                    player.bluffing = false;
                                                    fewPlayers = false;
                                                }
                                                // slowPlaying is kept only while boardStrength stays
                                                // 4.
                                                if (player.slowPlaying && boardStrength != 4) {
                                                    player.slowPlaying = false;
                                                }
                                                switch (boardStrength) {
                                                    case 0:
                                                    case 1:
                                                        if ((player.hasFlushDraw() || player.hasStraightDraw()) && outs >= 12) {
                                                            if (player.isDrawing()) {
                                                                if (player.reachedFlop()) {
                                                                    player.chooseAction(0, 50, 1, 50);
                                                                    break;
                                                                }
                                                                if (nobodyFolded) {
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                                if (manyFolded) {
                                                                    player.chooseAction(3, player.pctB, 7, 100 - player.pctB);
                                                                    break;
                                                                }
                                                                player.callNow();
                                                                break;
                                                            }
                                                            // The player traps when it is not the last raiser
                                                            // and is either already bluffing, or has few players
                                                            // and neither random veto fires. The draws
                                                            // short-circuit: none is made when bluffing is set
                                                            // or fewPlayers is false. The second draw is made
                                                            // only when the first test does not hold.
                                                            if (!Player.anyOutAfterSelf() && (player.bluffing || fewPlayers
                                                                    && !(GLLib.randomInt(0, 100) < 100 - player.aggression && player.aggression < 35
                                                                    || GLLib.randomInt(0, 100) > player.threshold))) {
                                                                player.bluffing = true;
                                                                player.makeValueRaise();
                                                                break;
                                                            }
                                                            player.decideCall(outs, unseenCards);
                                                            break;
                                                        }
                                                        if (player.isDrawing()) {
                                                            if (player.reachedFlop()) {
                                                                int betStreet;
                                                                switch (activeCount) {
                                                                    case 0:
                                                                        betStreet = 2;
                                                                        break;
                                                                    case 3:
                                                                        betStreet = 3;
                                                                        break;
                                                                    case 4:
                                                                        betStreet = 4;
                                                                        break;
                                                                    case 5:
                                                                        betStreet = 5;
                                                                        break;
                                                                    default:
                                                                        betStreet = -1;
                                                                        break;
                                                                }
                                                                if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                    int chance = player.aggression * bluffLimit / 100;
                                                                    player.chooseAction(2, chance, 7, 100 - chance);
                                                                    break;
                                                                }
                                                            }
                                                            // Here the player is facing without the street-3
                                                            // option. A player not already bluffing checks
                                                            // unless it has 4 or fewer outs, nobody folded, few
                                                            // players remain and canBluff() holds. Only then
                                                            // does it start a bluff with openLimp().
                                                            if (!player.bluffing && (outs > 4 || !nobodyFolded || !fewPlayers || !player.shouldBluff())) {
                                                                player.callNow();
                                                                break;
                                                            }
                                                            player.bluffing = true;
                                                            player.makeValueBet();
                                                            break;
                                                        }
                                                        // Here the player is not facing. Unless it is
                                                        // bluffing or every bluff condition holds (nobody
                                                        // folded, depth at most 10, few players,
                                                        // canBluff()), it plays by outs. With 8 or more outs
                                                        // it uses decideByOuts, with 1 to 7 and depth at
                                                        // most 5 it uses the callPct split, and otherwise it
                                                        // uses checkFold().
                                                        if (!player.bluffing && (!nobodyFolded || player.getStackPercent() > 10 || !fewPlayers || !player.shouldBluff())) {
                                                            if (outs >= 8) {
                                                                player.decideCall(outs, unseenCards);
                                                                break;
                                                            }
                                                            if (outs > 0 && player.getStackPercent() <= 5) {
                                                                player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                break;
                                                            }
                                                            player.foldIfPossible();
                                                            break;
                                                        }
                                                        player.bluffing = true;
                                                        player.makeValueRaise();
                                                        break;
                                                    case 2:
                                                    case 3:
                                                        {
                                                            boolean strongBoard;
                                                            if (boardStrength == 3) {
                                                                strongBoard = true;
                                                            } else {
                                                                strongBoard = false;
                                                            }
                                                            // && binds tighter than ||. So strongBoard is
                                                            // dropped for strength 2 with pairRank below 5. It
                                                            // is also dropped for strength 3 with pairRank 1, or
                                                            // with pairRank below 5 at pairPosition 1.
                                                            if (player.handClass == 2 && player.preflopA < 5 || player.handClass == 3
                                                                    && (player.preflopA == 1 || player.preflopA < 5 && player.preflopB == 1)) {
                                                                strongBoard = false;
                                                            }
                                                            if (!straightThreat && !flushThreat) {
                                                                if (multiWay) {
                                                                    if (manyFolded) {
                                                                        if (player.isDrawing()) {
                                                                            if (player.reachedFlop()) {
                                                                                int betStreet;
                                                                                switch (activeCount) {
                                                                                    case 0:
                                                                                        betStreet = 2;
                                                                                        break;
                                                                                    case 3:
                                                                                        betStreet = 3;
                                                                                        break;
                                                                                    case 4:
                                                                                        betStreet = 4;
                                                                                        break;
                                                                                    case 5:
                                                                                        betStreet = 5;
                                                                                        break;
                                                                                    default:
                                                                                        betStreet = -1;
                                                                                        break;
                                                                                }
                                                                                if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                                    int chance = player.aggression * bluffLimit / 100;
                                                                                    player.chooseAction(2, chance, 7, 100 - chance);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (outs >= 8) {
                                                                                player.chooseAction(3, 75, 1, 25);
                                                                                break;
                                                                            }
                                                                            if (strongBoard) {
                                                                                player.tryProbe();
                                                                                break;
                                                                            }
                                                                            player.callNow();
                                                                            break;
                                                                        }
                                                                        if (raiseRound == 1) {
                                                                            if (player.pctB >= 50 && player.getStackPercent() <= 10) {
                                                                                player.chooseAction(4, player.pctB, 7, 100 - player.pctB);
                                                                                break;
                                                                            }
                                                                            if (player.getStackPercent() <= 15) {
                                                                                player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                                break;
                                                                            }
                                                                            player.decideCall(outs, unseenCards);
                                                                            break;
                                                                        }
                                                                        player.decideCall(outs, unseenCards);
                                                                        break;
                                                                    }
                                                                    if (player.isDrawing()) {
                                                                        if (player.reachedFlop()) {
                                                                            int betStreet;
                                                                            switch (activeCount) {
                                                                                case 0:
                                                                                    betStreet = 2;
                                                                                    break;
                                                                                case 3:
                                                                                    betStreet = 3;
                                                                                    break;
                                                                                case 4:
                                                                                    betStreet = 4;
                                                                                    break;
                                                                                case 5:
                                                                                    betStreet = 5;
                                                                                    break;
                                                                                default:
                                                                                    betStreet = -1;
                                                                                    break;
                                                                            }
                                                                            if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                                int chance = player.aggression * bluffLimit / 100;
                                                                                player.chooseAction(2, chance, 7, 100 - chance);
                                                                                break;
                                                                            }
                                                                        }
                                                                        if (outs >= 8) {
                                                                            player.chooseAction(1, player.pctB, 7, 100 - player.pctB);
                                                                            break;
                                                                        }
                                                                        player.chooseAction(0, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    player.decideCall(outs, unseenCards);
                                                                    break;
                                                                }
                                                                if (nobodyFolded && raiseRound == 1 && strongBoard) {
                                                                    player.makeValueRaise();
                                                                    break;
                                                                }
                                                                if (player.isDrawing()) {
                                                                    if (player.reachedFlop()) {
                                                                        int betStreet;
                                                                        switch (activeCount) {
                                                                            case 0:
                                                                                betStreet = 2;
                                                                                break;
                                                                            case 3:
                                                                                betStreet = 3;
                                                                                break;
                                                                            case 4:
                                                                                betStreet = 4;
                                                                                break;
                                                                            case 5:
                                                                                betStreet = 5;
                                                                                break;
                                                                            default:
                                                                                betStreet = -1;
                                                                                break;
                                                                        }
                                                                        if (betStreet == 3) {
                                                                            int chance = player.aggression * bluffLimit / 100;
                                                                            player.chooseAction(2, chance, 7, 100 - chance);
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (outs >= 8 && !nobodyFolded) {
                                                                        player.chooseAction(3, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    if (strongBoard) {
                                                                        player.chooseAction(1, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    int chance = player.pctB * player.aggression / 100;
                                                                    player.chooseAction(0, chance, 7, 100 - chance);
                                                                    break;
                                                                }
                                                                if (outs >= 8) {
                                                                    player.decideCall(outs, unseenCards);
                                                                    break;
                                                                }
                                                                player.foldIfPossible();
                                                                break;
                                                            }
                                                            if (player.isDrawing()) {
                                                                if (!strongBoard && !player.reachedFlop() && player.findNextFlopPlayer() != null && manyFolded) {
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                                if (!multiWay && (strongBoard || nobodyFolded)) {
                                                                    int potOdds = player.potOdds;
                                                                    // potOdds is bucketed: 6 or less is 0, above 16 is
                                                                    // 2, and anything between is 1. Only bucket 0 takes
                                                                    // the strongPct split.
                                                                    if ((potOdds <= 6 ? 0 : potOdds > 16 ? 2 : 1) == 0) {
                                                                        player.chooseAction(1, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    player.chooseAction(7, player.aggression, 0, 100 - player.aggression);
                                                                    break;
                                                                }
                                                                if (player.reachedFlop() && strongBoard) {
                                                                    player.chooseAction(1, player.pctB, 7, 100 - player.pctB);
                                                                    break;
                                                                }
                                                                if (multiWay) {
                                                                    player.chooseAction(0, player.pctB, 7, 100 - player.pctB);
                                                                    break;
                                                                }
                                                                int chance = player.pctB * player.aggression / 100;
                                                                // The chance is halved when someone has folded and
                                                                // another player is the aggressor. For example,
                                                                // strongPct 80 and odds 50 give 40, which halves to
                                                                // 20.
                                                                if (!nobodyFolded && player.findFlopPlayer() != player) {
                                                                    chance /= 2;
                                                                }
                                                                player.chooseAction(0, chance, 7, 100 - chance);
                                                                break;
                                                            }
                                                            if (nobodyFolded) {
                                                                if (!multiWay && raiseRound == 1 && strongBoard) {
                                                                    player.makeValueRaise();
                                                                    break;
                                                                }
                                                                if (handRank <= boardRank) {
                                                                    if (!multiWay && raiseRound == 1 && player.findFlopPlayer() == player) {
                                                                        int chance = player.pctB * player.aggression / 100;
                                                                        player.chooseAction(4, chance, 7, 100 - chance);
                                                                        break;
                                                                    }
                                                                    if (outs < 8 && (strongBoard || player.getStackPercent() <= 10)) {
                                                                        player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                        break;
                                                                    }
                                                                    player.decideCall(outs, unseenCards);
                                                                    break;
                                                                }
                                                                if (!multiWay && raiseRound == 1 && player.pctB >= 50) {
                                                                    int betStreet;
                                                                    switch (activeCount) {
                                                                        case 0:
                                                                            betStreet = 2;
                                                                            break;
                                                                        case 3:
                                                                            betStreet = 3;
                                                                            break;
                                                                        case 4:
                                                                            betStreet = 4;
                                                                            break;
                                                                        case 5:
                                                                            betStreet = 5;
                                                                            break;
                                                                        default:
                                                                            betStreet = -1;
                                                                            break;
                                                                    }
                                                                    if (betStreet == 3 && player.getStackPercent() <= 10) {
                                                                        player.makeValueRaise();
                                                                        break;
                                                                    }
                                                                }
                                                                player.foldIfPossible();
                                                                break;
                                                            }
                                                            if (!manyFolded) {
                                                                if (strongBoard) {
                                                                    if (player.getStackPercent() <= 10) {
                                                                        player.chooseAction(4, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    if (player.getStackPercent() <= 20) {
                                                                        player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                        break;
                                                                    }
                                                                    player.foldIfPossible();
                                                                    break;
                                                                }
                                                                if (player.hasDraw() && player.getStackPercent() <= 10) {
                                                                    player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                    break;
                                                                }
                                                                player.foldIfPossible();
                                                                break;
                                                            }
                                                            if (strongBoard) {
                                                                if (player.getStackPercent() <= 15) {
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                                player.foldIfPossible();
                                                                break;
                                                            }
                                                            if (player.hasDraw() && player.getStackPercent() <= 10) {
                                                                player.chooseAction(7, player.pctA, 6, 100 - player.pctA);
                                                                break;
                                                            }
                                                            player.decideCall(outs, unseenCards);
                                                            break;
                                                        }
                                                    case 4:
                                                        if (player.isDrawing()) {
                                                            if (!straightThreat && !flushThreat) {
                                                                if (manyFolded && player.reachedFlop()) {
                                                                    player.chooseAction(0, 33, 1, 67);
                                                                    break;
                                                                }
                                                                if (countActivePlayers() <= 3 && (player.bluffing || player.shouldContinue())) {
                                                                    player.slowPlaying = true;
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                                player.chooseAction(0, 75, 1, 25);
                                                                break;
                                                            }
                                                            if (manyFolded) {
                                                                if (countActivePlayers() > 3) {
                                                                    if (player.handClass >= 4 && !straightThreat && !flushThreat
                                                                            && (player.bluffing || player.shouldContinue())) {
                                                                        player.slowPlaying = true;
                                                                        player.callNow();
                                                                        break;
                                                                    }
                                                                    player.chooseAction(0, player.aggression, 7, 100 - player.aggression);
                                                                    break;
                                                                }
                                                                int betStreet;
                                                                switch (activeCount) {
                                                                    case 0:
                                                                        betStreet = 2;
                                                                        break;
                                                                    case 3:
                                                                        betStreet = 3;
                                                                        break;
                                                                    case 4:
                                                                        betStreet = 4;
                                                                        break;
                                                                    case 5:
                                                                        betStreet = 5;
                                                                        break;
                                                                    default:
                                                                        betStreet = -1;
                                                                        break;
                                                                }
                                                                if (betStreet == 3) {
                                                                    if (player.reachedFlop() && !player.hasPlayableHand()) {
                                                                        int chance = player.pctB * player.aggression / 100;
                                                                        player.chooseAction(4, chance, 7, 100 - chance);
                                                                        break;
                                                                    }
                                                                    player.slowPlaying = true;
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                                if (!player.bluffing && !player.shouldContinue()) {
                                                                    player.chooseAction(1, player.aggression, 7, 100 - player.aggression);
                                                                    break;
                                                                }
                                                                player.slowPlaying = true;
                                                                player.tryProbe();
                                                                break;
                                                            }
                                                            if (countActivePlayers() <= 3 && player.handClass >= 4 && !straightThreat && !flushThreat
                                                                    && (player.bluffing || player.shouldContinue())) {
                                                                player.slowPlaying = true;
                                                                player.callNow();
                                                                break;
                                                            }
                                                            player.chooseAction(0, 80, 1, 20);
                                                            break;
                                                        }
                                                        if (!player.isLastToAct()) {
                                                            if (player.handClass >= 4 && (!multiWay || !straightThreat && !flushThreat)
                                                                    && (player.bluffing || player.shouldContinue())) {
                                                                player.slowPlaying = true;
                                                                player.callNow();
                                                                break;
                                                            }
                                                            if (!multiWay && nobodyFolded) {
                                                                player.chooseAction(4, player.pctB, 7, 100 - player.pctB);
                                                                break;
                                                            }
                                                            int chance = player.aggression * 70 / 100;
                                                            player.chooseAction(4, chance, 7, 100 - chance);
                                                            break;
                                                        }
                                                        if (raiseRound >= 2) {
                                                            if (!player.hasPlayableHand()) {
                                                                byte currentStrength = player.handClass;
                                                                // highest hand category set in handFlags
                                                                int topBit = 10;
                                                                // This scans handFlags from bit 10 downward and
                                                                // stops at the highest set bit. It falls back to 0
                                                                // when none of bits 0 to 10 is set. For example,
                                                                // handFlags 0b100100 gives 5.
                                                                while (true) {
                                                                    if (topBit <= -1) {
                                                                        topBit = 0;
                                                                        break;
                                                                    }
                                                                    if ((handFlags & 1 << topBit) != 0) {
                                                                        break;
                                                                    }
                                                                    topBit--;
                                                                }
                                                                // This applies to a player without the top hand
                                                                // whose strength differs from that category. It
                                                                // takes the strongPct split when odds is 50 or more,
                                                                // and checks otherwise.
                                                                if (currentStrength != topBit) {
                                                                    if (player.aggression >= 50) {
                                                                        player.chooseAction(4, player.pctB, 7, 100 - player.pctB);
                                                                        break;
                                                                    }
                                                                    player.callNow();
                                                                    break;
                                                                }
                                                            }
                                                            if (!multiWay && (player.bluffing || player.shouldContinue())) {
                                                                player.slowPlaying = true;
                                                                player.callNow();
                                                                break;
                                                            }
                                                            player.chooseAction(4, player.aggression, 7, 100 - player.aggression);
                                                            break;
                                                        }
                                                        if (!player.bluffing && !player.shouldContinue()) {
                                                            player.makeValueRaise();
                                                            break;
                                                        }
                                                        player.slowPlaying = true;
                                                        player.callNow();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                        case 5:
                                            // Street 5 hands the turn to awaitAction() instead of
                                            // deciding here.
                                            player.decideBet();
                                            break;
                                        default:
                                            break;
                                    }
                                    // The player is marked as acted on every street, including
                                    // ones where nothing was decided. This only happens when the
                                    // handKinds test let the player act.
                                    player.acted = true;
                                    player.actionsTaken++;
                                    // A human's action always clears the bonus before the state
                                    // switch can restart it.
                                    if (player.isLocalPlayer()) {
                                        bonusCounter = -1;
                                        bonusActive = false;
                                    }
                                    switch (player.nextAction) {
                                        case 0:
                                        case 1:
                                            // balance grows by stake less the current bet.
                                            // prevStake, saved above, still holds the value from
                                            // before the decision.
                                            player.lastBetX += player.raiseTarget - player.getBet();
                                            if (player.isLocalPlayer()) {
                                                int turnStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        turnStreet = 2;
                                                        break;
                                                    case 3:
                                                        turnStreet = 3;
                                                        break;
                                                    case 4:
                                                        turnStreet = 4;
                                                        break;
                                                    case 5:
                                                        turnStreet = 5;
                                                        break;
                                                    default:
                                                        turnStreet = -1;
                                                        break;
                                                }
                                                // The bonus starts only for a human on street 3 or
                                                // later in state 0 with strength 1. A computer
                                                // player in state 0 ends it.
                                                if (turnStreet >= 3 && player.nextAction == 0 && player.handClass == 1) {
                                                    bonusActive = true;
                                                    bonusCounter = 0;
                                                }
                                            } else if (player.nextAction == 0) {
                                                bonusActive = false;
                                            }
                                            player.setTargetBet(player.raiseTarget);
                                            player.goAllIn();
                                            break;
                                        case 2:
                                            player.lastBetX += player.raiseTarget - player.getBet();
                                            // The player stays in with stepRound() only while
                                            // chipsLeft exceeds stack plus bet; otherwise it sits
                                            // out.
                                            if (chipsLeft > player.getChips() + player.getBet()) {
                                                player.commitTarget();
                                                break;
                                            }
                                            player.settleToChipsLeft();
                                            break;
                                        case 3:
                                            player.settleToChipsLeft();
                                            break;
                                        case 4:
                                            player.raiseTarget = 0;
                                            player.handClass = 0;
                                            // This counts state-4 turns while a bonus run is
                                            // active.
                                            if (bonusActive) {
                                                bonusCounter++;
                                            }
                                            player.fold();
                                            break;
                                        case 5:
                                            // pendingStake goes into both stake and balance, and
                                            // one more raise round is counted.
                                            player.raiseTarget = player.startStack;
                                            player.lastBetX += player.startStack;
                                            raiseRound++;
                                            player.commitTarget();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // This is set for every computer turn that gets past the wait,
                                // whatever was decided.
                                nextPhase = 3;
                            }
                        }
                        // This is checked on every frame of phase 2, including human turns.
                        if (handleState()) {
                            toggleItem(11);
                            nextPhase = 3;
                            break;
                        }
                        if (!inputBlocked && isRecordMatch(14)) {
                            handleSliderDrag();
                            break;
                        }
                        // Skipping during a computer turn sets fastForward, so later computer turns
                        // skip their delay until the next human turn clears it.
                        if (!actingPlayer.isLocalPlayer() && tryOpenPurchase()) {
                            fastForward = true;
                            GameBase.setItemVisible(9, 13, false);
                        }
                        break;
                    case 3:
                        // A hand left with a single player goes straight to phase 7 after the bets
                        // are collected.
                        if (countPlayersInHand(false) == 1) {
                            settleRound();
                            nextPhase = 7;
                            break;
                        }
                        // Seats are walked from actingPlayer with step 3 in hard mode and 1
                        // otherwise. The walk stops at a player who is done, whose last bet
                        // exceeds its bet, or whose stack is empty; anyone else skips the turn.
                        while ((actingPlayer = findNextPlayer(actingPlayer, isHardMode() ? 3 : 1)) != null) {
                            actingPlayer.startNewTurn();
                            if (actingPlayer.acted || actingPlayer.getLimit() != 0 && actingPlayer.getLimit() > actingPlayer.getBet()
                                    || actingPlayer.getChips() <= 0) {
                                break;
                            }
                            actingPlayer.skipTurn();
                        }
                        // The player found by the walk acts if it is not done, or if its bet
                        // differs from chipsLeft while its last bet is higher. A null result, or
                        // neither case, ends the betting round in phase 4.
                        if (actingPlayer != null && (!actingPlayer.acted
                                || actingPlayer.getBet() != chipsLeft && actingPlayer.getLimit() > actingPlayer.getBet())) {
                            if (actingPlayer.isLocalPlayer()) {
                                // The turn sound is skipped only when the human is dealer
                                // with a negative turnMark.
                                if (actingPlayer != dealer || actingPlayer.turnMark >= 0) {
                                    if (saveData[4] == 0 && !fastForward && !hasSprite(sprites[2], -1)) {
                                        scheduleEvent(16, 400L, 1, currentScreen, true);
                                    } else if (!isPlaying() && soundEnabled) {
                                        startChannel(16, 1, 0);
                                    }
                                }
                                fastForward = false;
                                if (saveData[1] != 0) {
                                    GLLib.vibrate(300);
                                }
                            }
                            // Each turn gets a fresh computer delay from randomInt(1000, 3000),
                            // which phase 2 compares against.
                            autoDelay = GLLib.randomInt(1000, 3000);
                            drawHud(actingPlayer);
                            nextPhase = 2;
                            break;
                        }
                        nextPhase = 4;
                        break;
                    case 4:
                        // Pending bets are collected once. chipsLeft then goes to 0 and gainedExp
                        // back to getStageDoubled().
                        if (chipsLeft > 0) {
                            settleRound();
                            chipsLeft = 0;
                            gainedExp = getStageDoubled();
                        }
                        // Another board card is dealt while two or more players remain and
                        // activeCount is not 5; otherwise the hand goes to phase 7.
                        if (countPlayersInHand(false) >= 2 && activeCount != 5) {
                            nextPhase = 5;
                            break;
                        }
                        nextPhase = 7;
                        break;
                    case 5:
                        if (!hasSprite(sprites[7], -1)) {
                            // Board cards come off the end of deckCards, like the hole cards.
                            // While activeCount is below 3, three cards are taken at once; after
                            // that, one per street.
                            recordMarker(deckCards[--cardsRemaining]);
                            if (activeCount < 3) {
                                recordMarker(deckCards[--cardsRemaining]);
                                recordMarker(deckCards[--cardsRemaining]);
                            }
                            CardSlot[] board = betSlots;
                            int boardStreet;
                            switch (activeCount) {
                                case 0:
                                    boardStreet = 2;
                                    break;
                                case 3:
                                    boardStreet = 3;
                                    break;
                                case 4:
                                    boardStreet = 4;
                                    break;
                                case 5:
                                    boardStreet = 5;
                                    break;
                                default:
                                    boardStreet = -1;
                                    break;
                            }
                            analyseBoard(board, boardStreet);
                            raiseRound = 0;
                            consecutiveRaises = 0;
                            callRound = 0;
                            // Every acted flag is cleared before any buildHand call runs, so
                            // none of those calls sees a flag left from the previous street.
                            for (int p = 0; p < playerCount; p++) {
                                if (!players[p].isFolded()) {
                                    players[p].acted = false;
                                    players[p].actionsTaken = 0;
                                }
                            }
                            for (int p = 0; p < playerCount; p++) {
                                if (!players[p].isFolded()) {
                                    players[p].resetTurn();
                                    buildHand(players[p]);
                                }
                            }
                            // With fewer than two players able to act, every player still in is
                            // set to show down.
                            if (countPlayersInHand(true) < 2) {
                                for (int p = 0; p < playerCount; p++) {
                                    if (!players[p].isFolded()) {
                                        players[p].setShowCards(true);
                                    }
                                }
                            }
                            nextPhase = 6;
                        }
                        break;
                    case 6:
                        // After updateQueuedEntries() is true, betting restarts from dealer.
                        if (updateQueuedEntries()) {
                            nextPhase = 3;
                            actingPlayer = dealer;
                        }
                        break;
                    case 7:
                        if (!hasSprite(sprites[7], -1)) {
                            runTurn();
                        }
                        break;
                    case 8:
                        // This works like phase 13 but also waits while busy, and it unpauses
                        // timer 1 before the cooldown check.
                        if (!hasSprite(sprites[12], 1) && !busy) {
                            boolean blocked;
                            if (hasAnySelection()) {
                                if (cardRowClosed) {
                                    clearSelection();
                                }
                                blocked = true;
                            } else {
                                blocked = isRecordMatch(73);
                            }
                            if (!blocked && !isPopupPending()) {
                                GameBase.setTextId(9, 13, 1038);
                                GameBase.setItemVisible(9, 13, true);
                                timerPaused[1] = false;
                                if (!isCooldownDone(1) && !tryOpenPurchase()) {
                                    break;
                                }
                                GameBase.setItemVisible(9, 13, false);
                                timers[1] = 0L;
                                // Only gameType 1 with at most four players and bonusTier above 1
                                // branches to phase 12, and connectStep is set at once.
                                if (gameType == 1 && playerCount <= 4 && bonusTier > 1) {
                                    nextPhase = 12;
                                    if (connectStep != nextPhase) {
                                        connectStep = nextPhase;
                                    }
                                    // dealCount is 4 when the draw is below 80 and 3 otherwise,
                                    // and the dialog shows that number.
                                    dealCount = GLLib.randomInt(0, 100) < 80 ? 4 : 3;
                                    openDialog(formatWithArg(GLLib.getString(1073), String.valueOf(dealCount)), false, currentScreen, false, true, true, 4);
                                    deadCount = 0;
                                    updateButtonStates();
                                    break;
                                }
                                nextPhase = 0;
                            }
                        }
                        break;
                    case 9:
                    case 10:
                        handleInputState2();
                        break;
                    case 12:
                        dealInitialCards();
                        dataA = 0;
                        // levelAtStart is read from saveData as a signed byte.
                        levelAtStart = saveData[551];
                        comboTurns = 0;
                        buyConfirmed = false;
                        buyStep = 0;
                        cardCount = playerCount;
                        startTournamentRound();
                        nextPhase = 0;
                        break;
                    case 13:
                        if (!hasSprite(sprites[12], 1)) {
                            boolean blocked;
                            if (hasAnySelection()) {
                                if (cardRowClosed) {
                                    clearSelection();
                                }
                                blocked = true;
                            } else {
                                blocked = isRecordMatch(73);
                            }
                            if (!blocked && !isPopupPending()) {
                                GameBase.setTextId(9, 13, 1038);
                                GameBase.setItemVisible(9, 13, true);
                                // This uses the same gate as phase 8 but leads to state 26 instead
                                // of a new hand.
                                if (!isCooldownDone(1) && !tryOpenPurchase()) {
                                    break;
                                }
                                timers[1] = 0L;
                                GameBase.setItemVisible(9, 13, false);
                                lastScreen = currentScreen;
                                nextState = 26;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                nextPhase = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                processSelections();
                if (isCurrentScreen(13) && !busy) {
                    toggleMessageLog();
                }
                // A state value of 48 on item 9 sends the scene to state 51 once this frame's
                // phase work is done.
                if (getStateValue(9) == 48) {
                    lastScreen = currentScreen;
                    nextState = 51;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    if (soundEnabled) {
                        openMenu(29);
                    }
                }
                // Phases write nextPhase, and it is copied here at the end of the frame, so a new
                // phase runs on the next frame. Breaking out of the outer switch, as the item-62
                // exit does, skips this copy.
                if (connectStep != nextPhase) {
                    connectStep = nextPhase;
                }
                GameBase.notifySlots(8, frameDelta);
                break;
            case 3:
                drawItems();
                // The drawing order sets the layering: items first, then players, then dead units,
                // with the counter on top.
                for (int p = 0; p < playerCount; p++) {
                    players[p].drawPlayer(GLLib.graphics);
                }
                for (int p = 0; p < deadCount; p++) {
                    deadUnits[p].drawPlayer(GLLib.graphics);
                }
                drawCounter();
                break;
            default:
                break;
        }
    }

/*
 * Menu, statistics, leaderboard and navigation handling.
 */
    private static int itemTimer;
    private static int sequenceTimer;
    private static int poppedIndex;
    private static boolean pendingTransition;
    private static boolean transitionBusy;
    private static int queuedAction;
    private static int selectedTab;
    private static boolean buttonLock;
    private static boolean isReady;
    private static int[] focusIds;
    private static boolean tabEnabled;

    static {
        focusIds = new int[]{5, 38, 28, 29, 13, 20, 14, 27, 15};
        currentScreen = -1;
        nextState = -1;
        lastScreen = -1;
        navHistory = new int[5];
        sprites = new Sprite[30];
        effects = new SoundChannels[5];
        buttons = new Sprite[6];
    }

    /**
     * Four-step sequence driven by itemTimer: 0 bumps a counter and fills the row, 1 waits for
     * screen 72 and starts the animation, 2 holds for just over 3000 time units, and 3 moves on to
     * the next pending index or restores the controls. Nothing runs unless busy is set.
     */
    private static final void updateSequence(int timeStep) {
        if (busy) {
            switch (itemTimer) {
                case 0:
                    resetSlot(72, 2);
                    // Counters are 16-bit values starting at offset 491, two bytes per index, so
                    // index 6 is stored at 503 and 504.
                    int count = readShort((poppedIndex << 1) + 491);
                    writeShortAt((poppedIndex << 1) + 491, count + 1);
                    commonDirty |= true;
                    userDirty |= false;
                    // Rounds down to the start of a group of four, so index 6 redraws indices 4 to
                    // 7.
                    int rowStart = poppedIndex - poppedIndex % 4;

                    for (int k = 0; k < 4; ++k) {
                        int value = readShort(491 + (rowStart + k << 1));
                        GameBase.setText(72, k + 10, String.valueOf(value));
                        boolean empty = value == 0;
                        // A zero count uses the frame 16 further on, so entries never reached get
                        // their own look.
                        GameBase.setFrameIndex(72, k + 6, (rowStart + k) + (empty ? 16 : 0));
                    }

                    itemTimer = 1;
                    GameBase.setItemEnabled(13, 0, false);
                    GameBase.setItemVisible(9, 48, false);
                    GameBase.setItemVisible(62, 0, false);
                    refreshRow(65, false);
                    break;
                case 1:
                    if (GameBase.isLayerDone(72)) {
                        GameBase.setItemEnabled(13, 0, false);
                        GameBase.selectItem(72, poppedIndex % 4 + 2);
                        addShotAnim(GameBase.drawX, GameBase.drawY, GameBase.drawX, GameBase.drawY, sprites[12], 2, -1, 1, null, isHardMode() ? -1 : currentScreen, true, isHardMode() ? 35 : currentScreen);
                        itemTimer = 2;
                    }
                    break;
                case 2:
                    // sequenceTimer keeps adding timeStep until it passes 3000, then it is reset
                    // to 0 for the next run.
                    if (sequenceTimer <= 3000) {
                        sequenceTimer += timeStep;
                    } else {
                        itemTimer = 3;
                        sequenceTimer = 0;
                        GameBase.setItemEnabled(13, 0, true);
                        refreshRow(72, false);
                    }
                    break;
                case 3:
                    if (GameBase.isLayerDone(72)) {
                        // If another index is pending, the sequence starts again at step 0 with
                        // the same screen.
                        busy = popPendingIndex();
                        if (busy) {
                            itemTimer = 0;
                        }

                        // Controls hidden in step 0 come back only when nothing is still selected.
                        if (!hasAnySelection()) {
                            GameBase.setItemEnabled(13, 0, true);
                            GameBase.setItemVisible(9, 48, true);
                            GameBase.setItemVisible(62, 0, true);
                            if (difficulty == 1) {
                                resetSlot(65, 4);
                            }
                        }
                    }
            }

        }
    }

    /**
     * The thresholds are checked from highest to lowest without else, so slot 6 unlocks
     * achievements 13, 12 and 11 together.
     */
    private static final void onTurnAdvanced(int slot) {
        if (slot >= 6) {
            unlockAchievement(13);
        }

        if (slot >= 4) {
            unlockAchievement(12);
        }

        if (slot >= 2) {
            unlockAchievement(11);
        }

        // Big-endian 16-bit total stored in bytes 429 and 430.
        int total = (saveData[429] & 255) << 8 | saveData[430] & 255;
        // New slots are added only while the total is at most 1000, so the stored value stops at
        // 1000 plus the last slot.
        if (total <= 1000) {
            total += slot;
            writeShortAt(429, total);
            applyThresholds(total, winAchievements);
        }

        if (difficulty == 0 || difficulty == 1 && gameType != 2) {
            buyStep += slot;
            // Only an exact match unlocks achievement 14. A step that jumps past cardCount - 1
            // does not.
            if (buyStep == cardCount - 1) {
                unlockAchievement(14);
            }
        }

    }

    /**
     * Searches the active players first, then the removed ones. Returns null when the id is in
     * neither list or when players is null, and in that case removed units are not searched.
     */
    private static Player findSlotById(int id) {
        if (players != null) {
            int index = 0;

            while (true) {
                if (index >= playerCount) {
                    index = -1;
                    break;
                }

                if (id == players[index].seat) {
                    break;
                }

                ++index;
            }

            if (index == -1) {
                // not among the active players, look among the removed ones
                int deadIndex = 0;

                while (true) {
                    if (deadIndex >= deadCount) {
                        deadIndex = -1;
                        break;
                    }

                    if (id == deadUnits[deadIndex].seat) {
                        break;
                    }

                    ++deadIndex;
                }

                return deadIndex == -1 ? null : deadUnits[deadIndex];
            } else {
                return players[index];
            }
        } else {
            return null;
        }
    }

    private static boolean isInFocusList() {
        boolean result;
        for (int k = 0; k < focusIds.length; ++k) {
            if (currentScreen == focusIds[k]) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    /**
     * Only bits 0 to 12 are checked and higher bits are ignored. Mask 0x30 gives 5, and a mask
     * with none of these bits set gives -1.
     */
    private static int highestBitIndex(int mask) {
        int bit;
        for (bit = 12; bit >= 0; --bit) {
            if ((mask >> bit & 1) == 1) {
                return bit;
            }
        }

        bit = -1;
        return bit;
    }

    /**
     * Acts only when a target state is queued. Afterwards nextState is -1 again, so each request
     * is applied once.
     */
    private static void applyPendingNav() {
        if (nextState != -1) {
            boolean pressed = dragEnabled || active;
            if (pressed) {
                if (activeScreen != -1) {
                    GameBase.setItemCheck(activeScreen, selectedItem, false);
                }

                isReady = false;
            }

            // state 0 means "go back" through the history
            if (nextState == 0 && navHistoryCount > 0) {
                // navHistory is a ring of five. Entries are popped, at least one, until either the
                // push count or navHistoryLength reaches zero.
                do {
                    --navHistoryCount;
                    currentScreen = navHistory[navHistoryCount % 5];
                    --navHistoryLength;
                } while (navHistoryCount > 0 && navHistoryLength > 0);
            } else {
                // When transitionReady is false, the screen being left is not pushed, so back
                // navigation skips it.
                if (transitionReady) {
                    // The slot is count mod 5, so a sixth push overwrites the oldest entry. A
                    // count of 7 writes slot 2.
                    navHistory[navHistoryCount % 5] = currentScreen;
                    ++navHistoryCount;
                }

                currentScreen = nextState;
                transitionReady = true;
            }

            nextState = -1;
            // Cleared on every change, so flag 8 stays set only while one of the listed screens is
            // current.
            backgroundFlags = 0;
            switch (currentScreen) {
                case 1:
                case 2:
                case 14:
                case 26:
                case 27:
                case 28:
                case 39:
                case 50:
                    backgroundFlags |= 8;
                default:
            }
        }
    }

    /**
     * Per cell: bit 4 marks the cell with bit 2 so the next flush unloads it. Otherwise bit 1 is
     * cleared.
     */
    private static void decayItemFlags() {
        for (int row = 0; row < cellFlags.length; ++row) {
            for (int col = 0; col < cellFlags[row].length; ++col) {
                if ((cellFlags[row][col] & 4) != 0) {
                    cellFlags[row][col] |= 2;
                } else if ((cellFlags[row][col] & 1) != 0) {
                    cellFlags[row][col] &= -2;
                }
            }
        }
    }

    private static void recordMarker(int marker) {
        // cardIds is written in every mode. activeCount must be below the length of cardIds and
        // betSlots.
        cardIds[activeCount] = (byte) marker;
        if (!isHardMode()) {
            // Low four bits give the first Card value and bits 4 to 5 give the second, so 0x2B
            // becomes 11 and 2. A marker of -1 gives -1 for both.
            CardSlot card = new CardSlot(marker == -1 ? -1 : marker & 15, marker == -1 ? -1 : marker >> 4 & 3);
            betSlots[activeCount] = card;

            for (int k = 0; k < playerCount; ++k) {
                players[k].addHoleCard(card);
            }
        }

        // activeCount advances in hard mode too, which keeps cardIds and betSlots aligned by
        // index.
        ++activeCount;
    }

    private static void loadTextItems() {
        // The pack index is parsed from the resource name, so cellFlags[5] always matches the "/5"
        // pack that gets loaded.
        int pack = Integer.parseInt("/5".substring(1));

        for (int k = 0; k < cellFlags[pack].length; ++k) {
            // Only the low 12 bits of a cell hold these flags. The bits above them are kept as
            // they are.
            int flags = cellFlags[pack][k] & 4095;
            if ((flags & 1) != 0) {
                (new StringBuffer()).append("Load text: ").append(k);
                markCell(pack, k);
                GLLib.loadText("/5", k);
            }
        }

    }

    /**
     * Action 0 sets up leaderboard screen 74, action 1 cancels it, and action 2 runs every update
     * to send queued requests and handle the replies.
     */
    private static void updateLeaderboardScreen(int action) {
        switch (action) {
            case 0:
                resetSlots(false);
                resetSlot(74, 4);
                if (!Connection.isConnected()) {
                    Connection.connect();
                    // Timer 8 gives the connection 30000 ms. It is cleared once a reply arrives
                    // without an error.
                    setTimer(8, 30000L, currentScreen);
                }

                if (lastScreen == 8 || lastScreen == 52) {
                    Connection.resetSession();
                    pendingTransition = true;
                    transitionBusy = true;
                    GameBase.setItemVisible(74, 25, false);
                }

                leaderboardStart = 0;
                tabEnabled = true;
                selectedTab = 0;
                GameBase.focusIndex = -1;
                GameBase.nextFocusIndex = -1;
                GameBase.prevFocusIndex = -1;
                GameBase.viewArrayCount = 0;
                queuedAction = -1;
                if (isHardMode() && bonusEnabled) {
                    focusedIndex = 5;
                    connected = true;
                } else {
                    focusedIndex = 0;
                    connected = false;
                }

                // Each pair sets a button as selected and disables it at the same time, so
                // pressing the current tab or filter again does nothing.
                GameBase.setItemCheck(74, 5, true);
                GameBase.setItemEnabled(74, 5, false);
                GameBase.setItemCheck(74, 6, false);
                GameBase.setItemEnabled(74, 6, true);
                GameBase.setItemCheck(74, 7, false);
                GameBase.setItemEnabled(74, 7, true);
                GameBase.setItemCheck(74, 9, false);
                GameBase.setItemEnabled(74, 9, true);
                GameBase.setItemCheck(74, 8, true);
                GameBase.setItemEnabled(74, 8, false);
                break;
            case 1:
                transitionBusy = false;
                focusedIndex = -1;
                Connection.cancelRequest();
                break;
            case 2:
                applyMenuSelection(-1);
                if (pendingTransition) {
                    setTimer(8, 30000L, currentScreen);
                    applyCountFlags(0, 1);
                    // The request is sent only once per pendingTransition. The flag is cleared
                    // below, so later updates only poll the status.
                    Connection.submitScore(leaderboardIds[selectedTab], ("" + leaderboardStart), "10", tabEnabled, null);
                    GameBase.focusIndex = -1;
                    GameBase.nextFocusIndex = -1;
                    GameBase.prevFocusIndex = -1;
                    GameBase.viewArrayCount = 0;
                    scrollTop = 0;
                    pageFirstRank = 0;
                    pendingTransition = false;
                    GameBase.setItemVisible(74, 26, true);
                    GameBase.setItemVisible(74, 25, false);
                }

                int status = Connection.getState();
                if (status == 31) {
                    buildPromoKeys();
                } else if (status == 28) {
                    transitionBusy = false;
                    if (!Connection.hasError()) {
                        timerActive[8] = false;
                        buttonLock = false;
                        // A choice made while a request was running is applied now, in place of
                        // showing the old result.
                        if (queuedAction != -1) {
                            applyMenuSelection(queuedAction);
                            queuedAction = -1;
                        } else {
                            loadLeaderboard(Connection.getResponse());
                            GameBase.selectItem(74, 18);
                            int handleHeight = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
                            activeWidgetId = 74;
                            activePanelId = 10;
                            sliderVertical = true;
                            GameBase.selectItem(activeWidgetId, activePanelId);
                            // The usable track is the widget height minus the slider handle. The
                            // offset starts at half a handle so the handle centre lines up with
                            // the ends.
                            trackWidth = GameBase.itemH - handleHeight;
                            trackLeft = GameBase.drawY + handleHeight / 2;
                            sliderMin = 0;
                            sliderMax = -GameBase.viewScrollMin;
                            sliderAmount = -GameBase.viewScroll;
                            sliderStep = 1;
                            applySliderToWidget();
                            applyCountFlags(scrollTop, pageFirstRank);
                            GameBase.setItemVisible(74, 26, false);
                        }
                    } else {
                        GameBase.setItemVisible(74, 26, false);
                        if (soundEnabled) {
                            startChannel(17, 1, 7);
                        }

                        // The dialog is shown and the scroll handling below is skipped for this
                        // update.
                        openDialog(GLLib.getString(2624), false, 48, false, false, true, 0);
                        break;
                    }
                }

                // Slider dragging and scroll input are handled only when the list holds entries.
                if (scrollTop > 0) {
                    if (handleTouch(1)) {
                        sliderAmount = -GameBase.viewScroll;
                        applySliderToWidget();
                    }

                    if (handleSliderDrag()) {
                        GameBase.viewScroll = -sliderAmount;
                    }
                }
            default:
        }
    }

    private static void flushItemFlags() {
        int pack = Integer.parseInt("/5".substring(1));

        for (int k = 0; k < cellFlags[pack].length; ++k) {
            int flags = cellFlags[pack][k] & 4095;
            if ((flags & 2) != 0 || flushAll) {
                flags &= -5;
                cellFlags[pack][k] = cellFlags[pack][k] & -4096 | flags & 4095;
                GLLib.unloadText(k);
            }
        }

    }

    /**
     * A selection of -1 reads the choice from the state of widget 74. Any other value replaces it,
     * which is how queued choices are applied again.
     */
    private static void applyMenuSelection(int selection) {
        int choice = getStateValue(74);
        if (selection != -1) {
            choice = selection;
        }

        switch (choice) {
            case 4:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }

                enterMenu(true, true, 1);
                GameBase.focusIndex = -1;
                GameBase.nextFocusIndex = -1;
                GameBase.prevFocusIndex = -1;
                GameBase.viewArrayCount = 0;
                scrollTop = 0;
                break;
            case 5:
            case 6:
            case 7:
                GameBase.setItemCheck(74, 5, choice == 5);
                GameBase.setItemEnabled(74, 5, choice != 5);
                GameBase.setItemCheck(74, 6, choice == 6);
                GameBase.setItemEnabled(74, 6, choice != 6);
                GameBase.setItemCheck(74, 7, choice == 7);
                GameBase.setItemEnabled(74, 7, choice != 7);
                selectedTab = choice - 5;
                tabEnabled = GameBase.isItemChecked(74, 8);
                leaderboardStart = 0;
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;
            case 8:
            case 9:
                GameBase.setItemCheck(74, 8, choice == 8);
                GameBase.setItemEnabled(74, 8, choice != 8);
                GameBase.setItemCheck(74, 9, choice == 9);
                GameBase.setItemEnabled(74, 9, choice != 9);
                tabEnabled = choice == 8;
                leaderboardStart = 0;
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;
            case 19:
            case 20:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }

                if (!transitionBusy) {
                    tabEnabled = false;
                    // page up or down by ten entries, clamped to the list
                    leaderboardStart = Math.max(0, (choice == 19 ? -1 : 1) * 10 + pageFirstRank - 1);
                    leaderboardStart = Math.min(leaderboardStart, scrollTop);
                }
        }

        // Choices 4 and 18 never start a request. During a running request only the latest choice
        // is kept in queuedAction.
        if (choice != -1 && choice != 4 && choice != 18) {
            if (transitionBusy) {
                queuedAction = choice;
            } else {
                pendingTransition = true;
                transitionBusy = true;
            }

            GameBase.resetTouch();
        }

    }

    /**
     * Settings are saved before any sprites or text are released. flushAll makes flushItemFlags
     * unload every text, whatever its flags. System.exit means this method never returns.
     */
    public static void exitGame() {
        GLLib.shutdown();
        frozen = true;
        endBonusRound();
        if (bonusEnabled) {
            resetGameState();
        }

        commonDirty |= true;
        userDirty |= true;
        saveSettings();
        flushAll = true;
        decayItemFlags();
        releaseSprites(Integer.parseInt("/3".substring(1)), sprites, effects);
        releaseSprites(Integer.parseInt("/2".substring(1)), buttons, null);
        flushItemFlags();
        GLLib.currentState = -1;
        System.exit(0);
    }

    private static void buildScreen(int index) {
        switch (index) {
            case 0:
                {
                    resetSlots(false);
                    GameBase.setFrameIndex(17, 31, saveData[103]);
                    GameBase.setText(17, 13, formatValue(readInt(535)));
                    // Games played and games won are big-endian 16-bit values in bytes 5 to 6 and
                    // 7 to 8.
                    int gamesPlayed = (saveData[5] & 255) << 8 | saveData[6] & 255;
                    int gamesWon = (saveData[7] & 255) << 8 | saveData[8] & 255;
                    // Rounded percentage, using half the divisor. Seven wins out of nine gives
                    // (700 + 4) / 9 = 78, and zero games gives 0 with no division.
                    int winRate = gamesPlayed == 0 ? 0 : (gamesWon * 100 + (gamesPlayed >> 1)) / gamesPlayed;
                    int bestValue = 0;

                    for (int k = 0; k < 4; ++k) {
                        // Largest of the four ints at offsets 32, 36, 40 and 44.
                        bestValue = Math.max(readInt(k * 4 + 32), bestValue);
                    }

                    GameBase.selectItem(17, 36);
                    // Bar width scales with the progress percent. At 40 percent a 200-pixel frame
                    // gives 80.
                    GameBase.setItemW(17, 35, sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex) * getProgressPercent() / 100);
                    GameBase.setText(17, 20, String.valueOf(gamesPlayed));
                    GameBase.setText(17, 18, String.valueOf(gamesWon));
                    GameBase.setText(17, 25, formatPercent(winRate));
                    GameBase.setText(17, 22, formatAmount(bestValue, true, Integer.MAX_VALUE));
                    GameBase.setText(17, 15, String.valueOf(saveData[551]));
                    GameBase.setText(17, 26, bonusEnabled && gameType == 2 ? formatValue(Math.max(0, readInt(539) + localPlayer.stack)) : formatValue(Math.max(0, readInt(539))));

                    String progressText;
                    // Below level 100 the text shows current and next-level amounts. At 100 or
                    // more it shows "-".
                    if (saveData[551] < 100) {
                        StringBuffer buffer = (new StringBuffer()).append(formatAmount(readInt(547), false, Integer.MAX_VALUE)).append("/");
                        int level = Math.min(saveData[551], levelCosts.length - 1);
                        progressText = formatKeyText(2631, buffer.append(formatAmount(levelCosts[level], false, Integer.MAX_VALUE)).toString());
                    } else {
                        progressText = "-";
                    }

                    GameBase.setText(17, 39, progressText);
                    boolean showResume = !autoPlay && hasSaved && !bonusEnabled;
                    GameBase.setItemVisible(17, 8, showResume);
                    GameBase.setItemVisible(17, 29, showResume);
                    boolean showSaved = !bonusEnabled && hasSaved;
                    GameBase.setItemVisible(17, 5, showSaved);
                    GameBase.setItemVisible(17, 6, showSaved);
                    GameBase.setItemVisible(17, 12, showSaved);
                    GameBase.setItemVisible(17, 4, hasSaved);
                    GameBase.setItemVisible(17, 27, hasSaved);
                    // The text id chosen here is read back when item 5 is pressed and decides
                    // which screen opens.
                    if (saveData[0] != 0) {
                        GameBase.setTextId(17, 12, 2431);
                    } else {
                        GameBase.setTextId(17, 12, 2635);
                    }

                    resetSlot(17, 4);
                    if (errorShown) {
                        // When an error is pending, its message is shown in place of filling label
                        // 41.
                        openTextInput(inputTitle, inputLayer, inputItem, inputMinLength, inputMaxLength);
                        break;
                    }

                    GameBase.setText(17, 41, readString(104));
                    break;
                }
            case 2:
                // Presses are handled only while screen 17 is the active, pressed one.
                if (activeScreen == 17 && active) {
                    switch (selectedItem) {
                        case 2:
                            if (!fullAccess && soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            break;
                        case 3:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            openTextInput(GLLib.getString(2566), 17, 41, 3, 17);
                            break;
                        case 4:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 9;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 5:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            GameBase.selectItem(17, 12);
                            // Text id 2635 is set only when saveData[0] is zero. In that case item
                            // 5 leads to state 47 and does not open screen 19.
                            if (GameBase.textId == 2635) {
                                chatChannel = 5;
                                lastScreen = currentScreen;
                                nextState = 47;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                break;
                            }
                            openScreen(19, 8, true);
                            break;
                        case 7:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 11;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 8:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            chatChannel = 48;
                            // Without sign-in the same button goes to state 47. chatChannel stays
                            // 48 in both cases.
                            if (isSignedIn()) {
                                lastScreen = currentScreen;
                                nextState = 48;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                break;
                            }
                            lastScreen = currentScreen;
                            nextState = 47;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 30:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 10;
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

    }

    private static void drawTextGroup() {
        // Rows of the current keyboard layer fill consecutive labels starting at 36 on screen 56.
        for (int k = 0; k < keyboardLayouts[keyboardLayer].length; ++k) {
            GameBase.setText(56, k + 36, keyboardLayouts[keyboardLayer][k]);
        }

    }

    /**
     * Info screens 19, 20 and 21 link to each other, and item 2 on any of them goes back to the
     * menu.
     */
    private static void handleNavInput(int action) {
        switch (action) {
            case 0:
                populateInfo(21);
                break;
            case 2:
                if (active) {
                    if (activeScreen == 21) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 4:
                                populateInfo(20);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 5:
                                populateInfo(19);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (activeScreen == 19) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 3:
                                populateInfo(21);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 4:
                                populateInfo(20);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (activeScreen == 20) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 3:
                                populateInfo(21);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 5:
                                populateInfo(19);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                        }
                    }
                }
            default:
        }
    }







    private static boolean syncBalance;














    private static boolean muteSelectSound;







    private static int blindCountdown;





    private static int callCount;






    private static short[] icons;

    private static boolean localWonRound;

    private static int foldedCount;

    private static boolean beatPocketAces;

    private static int contenderCount;

    private static int waitTurns;

    private static int idleTurns;











    private static int eliminatedThisRound;

    private static Player eliminatedPlayer;


    private static int potStatsEnabled;











    private static int[] blindIntervals;


    private static int[] colorArray;



    private static boolean showdownShown;

    private static int winStreak;

    public static boolean raisedThisHand;

    public static boolean allInThisHand;

    private static int handsPlayedCount;

    private static boolean shortStackAtStart;

    private static int sliderKnobX;



    private static final int[] zeroTable = new int[100];





    private static void updateOptionsScreen(int action) {
        switch (action) {
            case 0:
                resetSlots(false);
                resetSlot(34, 4);
                // The link item is enabled only for a non-null linkUrl longer than 10 characters.
                GameBase.setItemVisible(34, 3, linkUrl != null && linkUrl.length() > 10);
                break;
            case 1:
                resetSlots(false);
                break;
            case 2:
                switch (getStateValue(34)) {
                    case 2:
                        if (!muteSelectSound && soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    case 3:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        GLLib.openLink(linkUrl);
                        break;
                    case 4:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // The current screen is saved before nextState is set, so the transition
                        // can return to it. All three pending flags are set together to run the
                        // fade out, fade in and switch.
                        lastScreen = currentScreen;
                        nextState = 14;
                        transitionReady = true;
                        pendingRedraw = true;
                        transitionPending = true;
                        break;
                    case 5:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 6;
                        transitionReady = true;
                        pendingRedraw = true;
                        transitionPending = true;
                        break;
                    case 6:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 7;
                        transitionReady = true;
                        pendingRedraw = true;
                        transitionPending = true;
                        break;
                    case 7:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 18;
                        transitionReady = true;
                        pendingRedraw = true;
                        transitionPending = true;
                        break;
                    case 8:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        openScreen(0, 8, true);
                        break;
                }
        }
    }

    private static int interpolate(int from, int to, int step, int steps, boolean b) {
        // This is a linear step from 'from' toward 'to', step steps out of steps. For example,
        // (0, 100, 1, 4) gives 25. A steps of zero throws ArithmeticException.
        return from + step * (to - from) / steps;
    }

    /**
     * The array must be ascending. The result is the highest index whose threshold is at or below
     * i, or -1 if i is below them all. With {0, 10, 50}, an i of 20 gives 1.
     */
    public static int ordinalOf(int i, int[] array) {
        for (int a = array.length - 1; a >= 0; a--) {
            if (i >= array[a]) {
                return a;
            }
        }
        return -1;
    }

    private static int countActiveUnits(boolean withChipsOnly, boolean b2) {
        int i = 0;
        for (int j = 0; j < playerCount; j++) {
            // Only seated, non-null seats are counted. When withChipsOnly is true, seats with no
            // chips are also left out.
            if (players[j] != null && (players[j].isPhase2() || players[j].isPhase3()) && (!withChipsOnly || players[j].stack > 0)) {
                ++i;
            }
        }
        return i;
    }

    private static PacketBuffer buildChatMessage(int id, String message) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeInt(42);
        packet.writeInt(0);
        packet.writeString(message, false);
        // Only the low 8 bits of id are kept, so an id of 300 is sent as 44.
        packet.writeByte((byte) id);
        return packet;
    }

    private static void sendPacketBatch(PacketBuffer packet) {
        // The status is read and recorded three times before the round starts.
        for (int i = 0; i < 3; i++) {
            recordMarker(readCard(packet));
        }
        startRound();
    }

    private static void sendUnitUpdate(Player unit) {
        if (difficulty == 0) {
            unit.settleToChipsLeft();
        } else {
            if (unit.isLocal) {
                refreshRow(11, true);
                refreshRow(12, true);
                refreshRow(14, true);
            }
            if (unit.isCalled()) {
                PacketBuffer buf = new PacketBuffer();
                buf.writeInt(20);
                buf.writeInt(0);
                buf.writeByte((byte) 0);
                if (connection != null) {
                    // The length is written only once the payload is complete and a connection
                    // exists. Without a connection, nothing is sent.
                    buf.writeLength();
                    connection.send(buf.toByteArray());
                }
            } else {
                // The delta is chips plus the current bet minus chipsLeft. For example, 800 + 200
                // - 1000 = 0.
                int delta = unit.stack + unit.bet - chipsLeft;
                PacketBuffer buf = new PacketBuffer();
                buf.writeInt(22);
                buf.writeInt(0);
                buf.writeInt(delta);
                if (connection != null) {
                    buf.writeLength();
                    connection.send(buf.toByteArray());
                }
            }
        }
    }

    private static void fillPattern(int[] arr) {
        int i = 0;
        // The array is filled from zeroTable in blocks of 100, then the remainder. An array of 250
        // takes two full blocks plus 50. Full blocks require zeroTable to hold at least 100
        // entries.
        while (i + 100 <= arr.length) {
            System.arraycopy(zeroTable, 0, arr, i, 100);
            i += 100;
        }
        if (i < arr.length) {
            System.arraycopy(zeroTable, 0, arr, i, arr.length - i);
        }
    }

    /**
     * Level 2 costs 500 and level 3 costs 2000. With commit false, the balance is only checked and
     * never charged. Any other level returns true without a charge. bonusRewardAmount is set even
     * when nothing is committed.
     */
    private static final boolean tryUpgradeLevel(int level, boolean commit) {
        switch (level) {
            case 2:
                if (readInt(535) < 500) {
                    return false;
                }
                if (commit) {
                    addToTotals(-500, false);
                    if (isConnected() && syncBalance && localPlayer != null) {
                        // The snapshot is re-read after the deduction, so it holds the reduced
                        // balance.
                        localPlayer.bankroll = readInt(535);
                    }
                }
                bonusRewardAmount = 500;
                break;
            case 3:
                if (readInt(535) < 2000) {
                    return false;
                }
                if (commit) {
                    addToTotals(-2000, false);
                    if (isConnected() && syncBalance && localPlayer != null) {
                        localPlayer.bankroll = readInt(535);
                    }
                }
                bonusRewardAmount = 2000;
                break;
        }
        commonDirty |= true;
        userDirty |= true;
        return true;
    }

    private static boolean hitTestRect(short[] rect, int direction) {
        return GLLib.isPointerInArea(0, 1, rect[0], rect[1], rect[2], rect[3]);
    }

    private static void invalidate() {
        localWonRound = false;
        foldedCount = 0;
        beatPocketAces = false;
        contenderCount = difficulty == 0 ? playerCount : countActiveUnits(false, true);
        // Seat 0 is skipped, so only opponents are counted as folded or compared against the local
        // score. In network mode, empty or unseated seats are ignored.
        for (int i = 1; i < playerCount; ++i) {
            if (difficulty == 0) {
                if (players[i].folded) {
                    ++foldedCount;
                }
                if (!players[i].folded && (players[i].cardBytes[0] == -1 ? -1 : (players[i].cardBytes[0] & 0xF)) == 12 && (players[i].cardBytes[1] == -1 ? -1 : (players[i].cardBytes[1] & 0xF)) == 12 && players[i].getWinnings() < localPlayer.getWinnings()) {
                    beatPocketAces = true;
                }
            } else {
                if (players[i] != null && (players[i].isPhase2() || players[i].isPhase3()) && players[i].folded) {
                    ++foldedCount;
                }
                if (players[i] != null && (players[i].isPhase2() || players[i].isPhase3()) && !players[i].folded && (players[i].cardBytes[0] == -1 ? -1 : (players[i].cardBytes[0] & 0xF)) == 12 && (players[i].cardBytes[1] == -1 ? -1 : (players[i].cardBytes[1] & 0xF)) == 12 && players[i].getWinnings() < localPlayer.getWinnings()) {
                    beatPocketAces = true;
                }
            }
        }
        // The local player counts as having won the round when every other contender has folded.
        // With 4 contenders, that takes 3 folds.
        localWonRound = localPlayer.announced && foldedCount >= contenderCount - 1;
        // handsPlayedCount is only incremented in mode 2. The short-stack check therefore runs on
        // the fourth hand only, and only with more than one contender.
        if (gameType == 2 && ++handsPlayedCount == 4 && contenderCount > 1) {
            boolean shortest = true;
            for (int j = 1; j < playerCount; ++j) {
                if (difficulty == 0) {
                    if (localPlayer.stack >= players[j].stack) {
                        shortest = false;
                    }
                } else if (players[j] != null && (players[j].isPhase2() || players[j].isPhase3()) && players[0].stack >= players[j].stack) {
                    shortest = false;
                }
            }
            shortStackAtStart = shortest;
        }
    }

    private static void showRoundResults() {
        // The hand counter is a big-endian 16-bit value stored at bytes 427 and 428. For example,
        // 0x01 and 0x2C read as 300. Counting stops after 1001, so the value fits in the two
        // bytes.
        int handsPlayed = (saveData[427] & 0xFF) << 8 | (saveData[428] & 0xFF);
        if (handsPlayed <= 1000) {
            writeShortAt(427, handsPlayed + 1);
            handsPlayed++;
            applyThresholds(handsPlayed, tournamentAchievements);
        }
        if (activeCount == 3) {
            unlockAchievement(26);
        }
        if (activeCount == 4) {
            unlockAchievement(28);
        }
        if (activeCount == 5) {
            unlockAchievement(25);
        }
        if (activeCount == 0) {
            unlockAchievement(27);
        }
        // card ranks are kept in the low nibble, -1 means no card
        int first = localPlayer.cardBytes[0] == -1 ? -1 : (localPlayer.cardBytes[0] & 0xF);
        int second = localPlayer.cardBytes[1] == -1 ? -1 : (localPlayer.cardBytes[1] & 0xF);
        if (first == 5 && second == 0 || first == 0 && second == 5) {
            unlockAchievement(10);
        }
        applyThresholds(++winStreak, friendAchievements);
        if (localWonRound) {
            if (advanceCursor) {
                unlockAchievement(31);
            }
            if (allInThisHand) {
                unlockAchievement(24);
            }
            if (activeCount > 3) {
                unlockAchievement(59);
            }
        }
        if (beatPocketAces) {
            unlockAchievement(32);
        }
        if (localPlayer.getWinnings() >= 0 && localPlayer.getWinnings() < 100000000 && !localWonRound && contenderCount == 2) {
            unlockAchievement(30);
        }
        if (!raisedThisHand) {
            unlockAchievement(29);
        }
        raisedThisHand = false;
        if (gameType == 2) {
            applyThresholds(readInt(539) + localPlayer.stack, expThresholds);
        }
    }

    private static void checkSpecialPattern() {
        // This check is true only when both cards hold rank 12.
        if ((localPlayer.cardBytes[0] == -1 ? -1 : (localPlayer.cardBytes[0] & 0xF)) == 12 && (localPlayer.cardBytes[1] == -1 ? -1 : (localPlayer.cardBytes[1] & 0xF)) == 12) {
            unlockAchievement(42);
        }
    }

    private static void checkComboHints() {
        if (!localPlayer.folded && localPlayer.getWinnings() >= 0 && localPlayer.getWinnings() < 100000000 && allInThisHand) {
            switch (foldedCount) {
                case 1: {
                    unlockAchievement(55);
                    break;
                }
                case 2: {
                    unlockAchievement(56);
                    break;
                }
                case 3: {
                    unlockAchievement(57);
                    break;
                }
            }
        }

        int first = localPlayer.cardBytes[0] == -1 ? -1 : (localPlayer.cardBytes[0] & 0xF);
        int second = localPlayer.cardBytes[1] == -1 ? -1 : (localPlayer.cardBytes[1] & 0xF);
        // counts consecutive hands made of the two highest ranks
        if ((first == 12 || first == 11) && (second == 12 || second == 11)) {
            // saveData[526] is a byte counter that resets on any other hand. The achievement fires
            // only when the counter is exactly 2.
            saveData[526]++;
        } else {
            saveData[526] = 0;
        }
        if (saveData[526] == 2) {
            unlockAchievement(43);
        }
        if (allInThisHand && foldedCount > 0 && !localPlayer.folded) {
            if (first == 5 && second == 0 || first == 0 && second == 5) {
                unlockAchievement(58);
            }
        }
    }

    private static void runTurn() {
        showdownShown = false;
        boolean pickLeader = countPlayersInHand(false) > 1;
        final boolean lastStanding = isLastPlayerStanding();
        final byte[] winners = new byte[playerCount];
        int localWinnings = 0;
        int bestIndex = -1;
        int bestScore = 0;
        // Pots are settled from the highest side pot down to the main pot at index 0. A player can
        // win a pot only if not folded and their turnIndex is at least that pot's index.
        while (actionCount >= 0) {
            int eligible = 0;
            int max = 0;
            for (int i = 0; i < playerCount; ++i) {
                if (!players[i].folded && players[i].turnIndex >= actionCount) {
                    ++eligible;
                    max = Math.max(max, players[i].getWinnings());
                }
            }
            int winnerCount = 0;
            for (int j = 0; j < playerCount; ++j) {
                if (!players[j].folded) {
                    if (!lastStanding) {
                        players[j].setShowCards(true);
                    }
                    if (players[j].getWinnings() == max && players[j].turnIndex >= actionCount) {
                        winners[winnerCount++] = (byte) j;
                    }
                    // bestIndex follows the highest score among all unfolded players, across every
                    // pot. Because the test is <=, a tie goes to the later seat.
                    if (bestScore <= players[j].getWinnings()) {
                        bestScore = players[j].getWinnings();
                        bestIndex = j;
                    }
                }
            }
            if (winnerCount != 0) {
                // The share uses integer division, so the split remainder is not paid out here. A
                // pot of 100 shared by 3 winners pays 33 each.
                final int share = bettingLevels[actionCount] / winnerCount;
                for (int k = 0; k < winnerCount; ++k) {
                    final Player winner = players[winners[k]];
                    winner.addWinnings(share);
                    // A winner is marked done only when the pot was contested and not split among
                    // every eligible player, or when it is the main pot.
                    if ((eligible > 1 && winnerCount < eligible) || actionCount == 0) {
                        if (!winner.announced && winner.isLocal) {
                            applyBonus(4, 1);
                        }
                        winner.announceResult();
                    }
                    if (share > 0) {
                        showUnitInfo(winner);
                    }
                    if (winner.isLocal) {
                        localWinnings += share;
                        if (potStatsEnabled > 0) {
                            applyThresholds(share, colorArray);
                        }
                    }
                }
                // pickLeader is cleared after the first pot that has winners, so prepareUnit runs
                // at most once per call.
                if (pickLeader) {
                    prepareUnit(players[bestIndex]);
                }
                advanceCursor = localPlayer.announced;
                pickLeader = false;
            }
            --actionCount;
        }
        if (localPlayer.announced) {
            applyBonus(1, localWinnings);
        }
        difficultyLevel = 0;
        callCount = 0;
        comboCount = 0;
        if (players[0].isLocal) {
            invalidate();
            checkComboHints();
            if (localPlayer.announced) {
                showRoundResults();
            } else {
                if (!players[0].folded) {
                    advanceFrame(10);
                    checkSpecialPattern();
                } else {
                    scheduleEvent(14, 250L, 1, currentScreen, true);
                }
                winStreak = 0;
            }
        }
        eliminatedThisRound = 0;
        boolean removed;
        // Each pass removes at most one player, then shifts the later seats left and starts over,
        // because the indices have moved. The loop ends after a full pass that removes nobody. A
        // player stays while holding chips, or in mode 4 while still inGame.
        do {
            removed = false;
            int l = 0;
            while (l < playerCount) {
                if (players[l].stack > 0 || players[l].isLocal && gameType == 4) {
                    ++l;
                    continue;
                }
                eliminatedPlayer = players[l];
                deadUnits[deadCount++] = eliminatedPlayer;
                messageLog[messageCount++] = eliminatedPlayer.displayName();
                players[l] = null;
                for (; l < playerCount - 1; ++l) {
                    players[l] = players[l + 1];
                    players[l + 1] = null;
                }
                // playerCount falls before updateButtonStates, so that call already sees the
                // shorter table.
                --playerCount;
                if (eliminatedPlayer.isReserve && localPlayer == players[0] && localPlayer.announced) {
                    --reserveCount;
                }
                updateButtonStates();
                ++eliminatedThisRound;
                removed = true;
                break;
            }
        } while (removed);
        GameBase.setItemVisible(9, 13, false);
        if (players[0].isLocal && players[0].announced) {
            advanceFrame(30);
            onTurnAdvanced(eliminatedThisRound);
        }
        setTimer(1, 3000L, currentScreen);
        timerPaused[1] = true;
        // When the countdown runs out and bonusSkip is not -1, the countdown reloads from
        // blindIntervals. baseBet then rises to the first icons entry larger than it; if no entry
        // is larger, baseBet stays the same.
        if (--blindCountdown <= 0 && bonusSkip != -1) {
            blindCountdown = blindIntervals[bonusSkip];
            for (int step = 0; step < icons.length; ++step) {
                if (baseBet < icons[step]) {
                    baseBet = icons[step];
                    showCounter();
                    break;
                }
            }
        }
        advanceTargets();
        boolean decided = false;
        switch (gameType) {
            case 0: {
                if (playerCount == 1 && players[0].isLocal) {
                    cursorIndex = 0;
                    addToTotals(prizeAmounts[cursorIndex], true);
                    nextPhase = 9;
                    decided = true;
                    break;
                }
                if (!players[0].isLocal) {
                    if (cardCount > 2) {
                        cursorIndex = playerCount;
                        if (playerCount < prizeAmounts.length) {
                            addToTotals(prizeAmounts[cursorIndex], true);
                        }
                        nextPhase = ((playerCount > 2) ? 10 : 9);
                    } else {
                        nextPhase = 10;
                    }
                    decided = true;
                }
                break;
            }
            case 1: {
                if (!players[0].isLocal || (playerCount == 1 && players[0].isLocal)) {
                    // If the local player is still in, they are subtracted from the remaining
                    // count. With 3 players left and the local player out, the finish position is
                    // 3.
                    cursorIndex = playerCount - (players[0].isLocal ? 1 : 0);
                    if (playerCount >= prizeAmounts.length || bonusTier != 1) {
                        nextPhase = 10;
                        decided = true;
                        break;
                    }
                    addToTotals(prizeAmounts[cursorIndex], true);
                    if (cursorIndex < 3) {
                        nextPhase = 9;
                        decided = true;
                        break;
                    }
                    nextPhase = 10;
                    decided = true;
                    break;
                }
                break;
            }
            case 2: {
                if (!players[0].isLocal) {
                    ++idleTurns;
                    nextPhase = 10;
                    decided = true;
                    break;
                }
                if (playerCount == 1) {
                    ++waitTurns;
                    cursorIndex = 0;
                    nextPhase = 9;
                    decided = true;
                    break;
                }
                break;
            }
            case 3: {
                if (players[0].isLocal) {
                    int reserves = reserveCount;
                    int seatedReserves = 0;
                    for (int m = 0; m < playerCount; ++m) {
                        if (players[m].isReserve) {
                            ++seatedReserves;
                        }
                    }
                    // Nothing is decided while fewer reserves are counted than are seated, unless
                    // reserveCount has reached zero.
                    if (reserves <= seatedReserves || !players[0].isLocal) {
                        if (reserveCount <= 0) {
                            nextPhase = 9;
                            cursorIndex = 0;
                            addToTotals(prizeAmounts[cursorIndex], true);
                            decided = true;
                        }
                        break;
                    }
                }
                nextPhase = 10;
                decided = true;
                break;
            }
            case 4: {
                if (playerCount == 1) {
                    cursorIndex = 0;
                    nextPhase = 9;
                    addToTotals(prizeAmounts[cursorIndex], true);
                    decided = true;
                    break;
                }
                if (!canAct(localPlayer)) {
                    // This compares the stored value at 535, times bigBlindAmount, against twice
                    // baseBet. If it is large enough, state 13 is taken with a 5-second timer
                    // instead of a finishing place.
                    if (readInt(535) * bigBlindAmount >= baseBet << 1) {
                        setTimer(1, 5000L, currentScreen);
                        nextPhase = 13;
                        decided = true;
                        break;
                    }
                    cursorIndex = playerCount - 1;
                    if (cursorIndex < prizeAmounts.length) {
                        addToTotals(prizeAmounts[cursorIndex], true);
                        nextPhase = 9;
                        if (connectStep != nextPhase) {
                            connectStep = nextPhase;
                        }
                    } else {
                        nextPhase = 10;
                        if (connectStep != nextPhase) {
                            connectStep = nextPhase;
                        }
                    }
                    decided = true;
                }
                break;
            }
            case 5: {
                if (playerCount != 1) {
                    break;
                }
                if (players[0].isLocal) {
                    cursorIndex = 0;
                    nextPhase = 9;
                    addToTotals(prizeAmounts[cursorIndex], true);
                } else {
                    nextPhase = 10;
                }
                decided = true;
                break;
            }
        }
        // Phase 8 is the fallback when no game mode above decided the outcome.
        if (!decided) {
            nextPhase = 8;
        }
    }

    private static void advanceTargets() {
        final Player next = findNextPlayer(dealer, 0);
        // With two players, smallBlindPlayer is the same unit as dealer. Otherwise it is one unit
        // further on. bigBlindPlayer follows smallBlindPlayer.
        smallBlindPlayer = (playerCount == 2) ? next : findNextPlayer(next, 0);
        dealer = next;
        bigBlindPlayer = findNextPlayer(smallBlindPlayer, 0);
    }

    private static boolean handleState() {
        if (!active) {
            return false;
        }
        // Returns false when inactive, when the menu is neither 11 nor 14, and for items that keep
        // the menu open. Returns true once an action has been issued.
        if (activeScreen == 11) {
            switch (selectedItem) {
                case 2:
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    refreshRow(11, false);
                    resetSlot(14, 2);
                    setupLayout();
                    return false;
                case 0: {
                    final Player selected = actingPlayer;
                    if (difficulty == 0) {
                        selected.fold();
                    } else {
                        pendingAction = 0;
                        if (selected.isLocal) {
                            refreshRow(11, true);
                            refreshRow(12, true);
                            refreshRow(14, true);
                        }
                        sendJoinRequest();
                    }
                    return true;
                }
                case 1:
                    sendUnitUpdate(actingPlayer);
                    return true;
                case 3: {
                    final Player selected = actingPlayer;
                    if (difficulty == 0) {
                        selected.commitTarget();
                    } else {
                        if (selected.isLocal) {
                            refreshRow(11, true);
                            refreshRow(12, true);
                            refreshRow(14, true);
                        }
                        sendCommand(selected.stack, 0);
                    }
                    return true;
                }
            }
            return true;
        } else {
            if (activeScreen != 14) {
                return false;
            }
            switch (selectedItem) {
                case 2: {
                    if (soundEnabled) {
                        startChannel(2, 1, 7);
                    }
                    sliderStep = 1;
                    // The slider step is a tenth of twice baseBet, but never less than 1. A
                    // baseBet of 25 steps by 5, and a baseBet of 2 steps by 1, since 4 / 10 is 0.
                    sliderAmount -= Math.max(1, (baseBet << 1) / 10);
                    applySliderToWidget();
                    return false;
                }
                case 3: {
                    if (soundEnabled) {
                        startChannel(5, 1, 7);
                    }
                    sliderStep = 1;
                    sliderAmount += Math.max(1, (baseBet << 1) / 10);
                    applySliderToWidget();
                    return false;
                }
                case 5:
                    refreshRow(14, false);
                    applyBet(actingPlayer, sliderAmount);
                    return true;
                case 6:
                    if (soundEnabled) {
                        startChannel(12, 1, 7);
                    }
                    refreshRow(14, false);
                    resetSlot(11, 4);
                    return false;
            }
            return true;
        }
    }

    private static void setupLayout() {
        final int half = sprites[6].getFrameWidth(10) / 2;
        activeWidgetId = 14;
        activePanelId = 7;
        GameBase.selectItem(activeWidgetId, activePanelId);
        final int left = GameBase.drawX;
        // The track width is the item width minus one knob width. The knob starts half a knob
        // right of the item's left edge.
        trackWidth = GameBase.itemW - (half << 1);
        sliderKnobX = trackLeft = half + left;
        sliderMin = Math.min(actingPlayer.targetBet, actingPlayer.limit);
        sliderMax = actingPlayer.limit;
        // The slider starts at the smaller card dimension, and its range is set from twice
        // baseBet.
        sliderAmount = sliderMin;
        sliderStep = baseBet << 1;
        sliderVertical = false;
        applySliderToWidget();
    }


    private static int potAmount;
    public static int cardsDealt;
    private static int consecutiveWins;
    private static String logText;
    private static String labelStrings[];
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int scrollVelocity;
    private static int listScrollY;
    private static int contentHeight;
    private static int listDragY;
    private static int dragStartTime;
    private static Sprite listFont;
    private static int menuOpacity;
    private static int selectedRow;
    private static boolean logVisible;
    private static int maxScroll;
    private static int scrollLimit;
    private static int listFlingY;

    // Runs the first pending script block once its trigger condition holds.
    private static boolean runCommandQueue() {
        // eventQueue holds pairs: a trigger at each even index and its script at the next odd
        // index. A trigger's first short picks the condition, and type 8 also reads a layer from
        // its second short. Entries whose trigger is null are skipped. At most one block runs per
        // call, and the method always returns false.
        for (int entry = 0; entry < eventQueue.length; entry += 2) {
            if (eventQueue[entry] == null) {
                continue;
            }

            boolean triggered = false;

            switch (eventQueue[entry][0]) {
            default:
            break;

            case 0:
                triggered = true;
                break;

            case 1:
                triggered = active && (activeScreen == 22 || activeScreen == 23);
                if (triggered && soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;

            case 2:
                triggered = timerFired[3];
                break;

            case 3:
                triggered = active && activeScreen == 11 && selectedItem == 0;
                break;

            case 4:
                triggered = active && activeScreen == 11 && selectedItem == 1;
                break;

            case 5:
                triggered = active && activeScreen == 11 && selectedItem == 3;
                break;

            case 6:
                triggered = active && activeScreen == 11 && selectedItem == 2;
                if (triggered && soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;

            case 7:
                triggered = active && activeScreen == 14 && selectedItem == 5;
                break;

            case 8:
                triggered = isLayerDone(eventQueue[entry][1]);
                break;
            }
            // Blocks run strictly in order: an unmet trigger stops the scan, so no later block can
            // fire before this one.
            if (!triggered) {
                return false;
            }
            // The trigger is cleared before its script runs, so the block can never fire twice,
            // even if the script bails out early.
            eventQueue[entry] = null;
            short battleScript[] = eventQueue[entry + 1];
            // Each opcode consumes its operands through pos++. Opcodes with no case (such as 32)
            // consume none, so the operand layout must match each case exactly.
            for (int pos = 0; pos < battleScript.length;) {
                switch (battleScript[pos++]) {
                default:
                break;

                case 0:
                    short slotId = battleScript[pos++];
                    Player player = new Player(slotId, slotId - 1);
                    player.setChipsValue(tableLimit, false);
                    addSlot(player);
                    updateButtonStates();
                    break;

                case 1:
                {
                    // Java evaluates arguments left to right, so the first operand after the
                    // opcode becomes packCard's first argument.
                    recordMarker(packCard(battleScript[pos++], battleScript[pos++]));
                    selectItem(9, dealer.seat + 14);
                    int fromX = drawX;
                    int fromY = drawY;
                    selectItem(9, animFrame + 42);
                    addShotAnim(fromX, fromY, drawX, drawY, sprites[2],
                            baseY + 5, 350, -1, cardIds, currentScreen, false, currentScreen);
                    animFrame++;
                    break;
                }

                case 2:
                {
                    int pid = battleScript[pos++];
                    short rank = battleScript[pos++];
                    short suit = battleScript[pos++];
                    player = findSlotById(pid);
                    if (player != null) {
                        player.addCard(packCard(rank, suit));
                        selectItem(9, dealer.seat + 14);
                        int fromX = drawX;
                        int fromY = drawY;
                        selectItem(9, 14 + pid);
                        addShotAnim(fromX, fromY, drawX, drawY, sprites[2], baseY, 400, -1, player, currentScreen, false, currentScreen);
                        break;
                    }
                    // If the slot id is not found, the rest of this script is dropped. Its trigger
                    // is already null, so the block is gone for good.
                    eventQueue[entry + 1] = null;
                    return false;
                }

                case 3:
                {
                    short x = battleScript[pos++];
                    short y = battleScript[pos++];
                    short layer = battleScript[pos++];
                    addShotAnim(x, y, x, y, sprites[9], layer, -1, -1, null, currentScreen, false, currentScreen);
                    break;
                }

                case 4:
                {
                    releaseSprite(sprites[9]);
                    break;
                }

                case 5:
                    int rowX = battleScript[pos++];
                    int rowY = battleScript[pos++];
                    menuOpacity = battleScript[pos++];
                    // Row 23 is used only when currentScreen is 23; every other state uses row 22.
                    selectedRow = currentScreen != 23 ? 22 : 23;
                    setLayerOrigin(selectedRow, rowX, rowY);
                    String line = formatKeyText(menuOpacity, readString(104));
                    setText(selectedRow, 1, line);
                    resetSlot(selectedRow, 2);
                    break;

                case 6:
                    dealer = findSlotById(battleScript[pos++]);
                    lastAggressor = dealer;
                    smallBlindPlayer = findNextPlayer(dealer, isHardMode() ? 3 : 1);
                    break;

                case 7:
                    tableLimit = battleScript[pos++];
                    break;

                case 8:
                    int slot = battleScript[pos++];
                    queueSlotMode(3, slot, currentScreen);
                    smallBlindPlayer = findNextPlayer(dealer, isHardMode() ? 3 : 1);
                    break;

                case 9:
                {
                    animFrame = 0;
                    cardsDealt = 0;
                    syncedCardCount = 0;
                    releaseSprite(sprites[2]);
                    break;
                }

                case 10:
                {
                    players[0].startTurn(0);
                    drawHud(players[0]);
                    break;
                }

                case 11:
                {
                    refreshRow(11, false);
                    break;
                }

                case 12:
                {
                    refreshRow(22, false);
                    break;
                }

                case 13:
                {
                    actingPlayer = findSlotById(battleScript[pos++]);
                    if (actingPlayer != null) {
                        actingPlayer.startTurn(0);
                    }
                    break;
                }

                case 14:
                {
                    int seatId = battleScript[pos++];
                    short bet = battleScript[pos++];

                    Player target = findSlotById(seatId);
                    if (target == null) {
                        break;
                    }
                    // chipsLeft keeps the highest bet so far, and gainedExp records the raise over
                    // it. For example, with chipsLeft 50 and a bet of 80, gainedExp becomes 30 and
                    // chipsLeft becomes 80. A bet that is not higher leaves both unchanged,
                    // including the stale gainedExp. The player is charged the full bet either
                    // way.
                    if (bet > chipsLeft) {
                        gainedExp = bet - chipsLeft;
                        chipsLeft = bet;
                    }
                    target.setStack(target.stack - bet);
                    target.setBet(bet);
                    break;
                }

                case 15:
                {
                    settleRound();
                    chipsLeft = 0;
                    break;
                }

                case 16:
                {
                    int seatId = battleScript[pos++];
                    int cardIndex = battleScript[pos++];
                    boolean val = battleScript[pos++] != 0;
                    Player target = findSlotById(seatId);
                    if (target != null) {
                        // sets or clears the high bit of the flag byte
                        byte cardByte = target.cardBytes[cardIndex];
                        target.cardBytes[cardIndex] = val ? (byte) (cardByte | 0x80) : (byte) (cardByte & ~0x80);
                    }
                    break;
                }

                case 17:
                {
                    int cardIndex = battleScript[pos++];
                    boolean val = battleScript[pos++] != 0;
                    // sets or clears the high bit of the card byte
                    byte cardByte = cardIds[cardIndex];
                    cardIds[cardIndex] = val ? (byte) (cardByte | 0x80) : (byte) (cardByte & ~0x80);
                    break;
                }

                case 18:
                {
                    Player target = findSlotById(battleScript[pos++]);
                    if (target != null) {
                        if (soundEnabled) {
                            startChannel(10, 1, 7);
                        }
                        prepareUnit(target);
                        target.resetTurn();
                        // The player receives bonusCount before it is zeroed, so this order must
                        // stay.
                        target.setStack(potAmount);
                        showUnitInfo(target);
                        potAmount = 0;
                        comboCount = 0;
                    }
                    break;
                }

                case 19:
                {
                    Player target = findSlotById(battleScript[pos++]);
                    boolean noValue = battleScript[pos++] != 0;
                    if (target != null) {
                        target.setShowCards(noValue);
                    }
                    break;
                }

                case 20:
                {
                    openScreen(7, 4, true);
                    setFlagBit(523, currentMenu, true);
                    // This only ever sets userDirty; it never clears it.
                    userDirty |= true;
                    break;
                }

                case 21:
                {
                    int seatId = battleScript[pos++];
                    short point = battleScript[pos++];

                    Player target = findSlotById(seatId);
                    if (target == null) {
                        break;
                    }
                    applyBet(target, point);
                    break;
                }

                case 22:
                {
                    Player target = findSlotById(battleScript[pos++]);
                    if (target != null) {
                        sendUnitUpdate(target);
                    }
                    break;
                }

                case 23:
                {
                    Player target = findSlotById(battleScript[pos++]);

                    if (target != null) {
                        if (difficulty == 0) {
                            target.fold();
                        } else {
                            consecutiveWins = 0;

                            if (target.isLocal) {
                                refreshRow(11, true);
                                refreshRow(12, true);
                                refreshRow(14, true);
                            }
                            sendJoinRequest();
                        }
                    }
                    break;
                }

                case 24:
                {
                    final int DYNAMIC = 2;
                    int value = battleScript[pos++];
                    resetSlot(14, DYNAMIC);
                    // setupLayout sees players[0] as actingPlayer only for this call. actingPlayer is
                    // null again afterwards.
                    actingPlayer = players[0];
                    setupLayout();
                    actingPlayer = null;
                    sliderValue = value;
                    applySliderToWidget();
                    break;
                }

                case 25:
                {
                    refreshRow(14, false);
                    break;
                }

                case 26:
                {
                    boolean btn = battleScript[pos++] != 0;
                    setItemVisible(22, 3, btn);
                    break;
                }

                case 27:
                {
                    scheduleEvent(battleScript[pos++], 0, 0, 4, false);
                    break;
                }

                case 28:
                {
                    int menuId = battleScript[pos++];
                    refreshRow(menuId, false);
                    break;
                }

                case 29:
                {
                    setFlagBit(523, currentMenu, true);
                    userDirty |= true;
                    queueData(13, connectHeader, false);
                    break;
                }

                case 30:
                {
                    int layer = battleScript[pos++];
                    int item = battleScript[pos++];
                    boolean enabled = battleScript[pos++] != 0;
                    setItemEnabled(layer, item, enabled);
                    break;
                }

                case 31:
                {
                    int layer = battleScript[pos++];
                    int item = battleScript[pos++];
                    boolean enable = battleScript[pos++] != 0;
                    setItemVisible(layer, item, enable);
                    break;
                }

                case 33:
                {
                    int skipBlocks = battleScript[pos++];

                    if (autoPlay) {
                        for (int start = 0; start < eventQueue.length; start++) {
                            if (eventQueue[start] != null) {
                                // This clears the 2*n entries after the first non-null slot. The
                                // running script's own slot at entry + 1 is still set here, so the
                                // scan stops there at the latest. With n = 1, two entries go: one
                                // trigger and its script.
                                for (int offset = 1; offset <= (skipBlocks << 1); offset++) {
                                    eventQueue[start + offset] = null;
                                }

                                break;
                            }
                        }

                    }
                    break;
                }

                case 34:
                {
                    int skipBlocks = battleScript[pos++];

                    if (!hasSaved) {
                        for (int start = 0; start < eventQueue.length; start++) {
                            if (eventQueue[start] != null) {
                                for (int offset = 1; offset <= (skipBlocks << 1); offset++) {
                                    eventQueue[start + offset] = null;
                                }

                                break;
                            }
                        }

                    }
                    break;
                }
                }
            }
            eventQueue[entry + 1] = null;
            return false;
        }
        return false;
    }

    private static void initMessageLog() {
        logHead = 0;
        logCount = 0;
        logLines = new String[20];
        logPlayers = new Player[20];
        logText = "";
        logVisible = true;
        setItemEnabled(13, 0, true);
        resetMessageLog();
    }

    private static void resetMessageLog() {
        logHead = 0;
        logCount = 0;
        logText = "";
        refreshMessageLog();
    }

    private static void refreshMessageLog() {
        setItemVisible(13, 2, logVisible);
        setItemVisible(13, 3, !logVisible);
        setFrameIndex(13, 0, logVisible ? 27 : 172);
        if (logVisible) {
            logBuilder.setLength(0);
            // This is the index of the oldest entry in the 20-slot ring. Adding 20 keeps the %
            // result non-negative. For example, logHead 3 and logCount 5 give 18, and the loop
            // visits 18, 19, 0, 1, 2. It assumes logCount never exceeds 20.
            int slot = ((logHead - logCount) + 20) % 20;
            for (int i = 0; i < logCount; i++) {
                if (logPlayers[slot] != null) {
                    // Entries with a unit get a backslash code chosen by ready (3 or 2) before the
                    // name, and code 0 after it.
                    logBuilder.append("\\");
                    logBuilder.append(logPlayers[slot].isLocal ? 3 : 2);

                    String name = logPlayers[slot].displayName();
                    // Names longer than 10 characters are cut to 10 and followed by "...".
                    if (name.length() > 10) {
                        logBuilder.append(name.substring(0, 10));
                        logBuilder.append("...");
                    } else {
                        logBuilder.append(name);
                    }

                    logBuilder.append(" \\");
                    logBuilder.append(0);
                }
                logBuilder.append(logLines[slot]);
                logBuilder.append("\n");
                slot++;
                slot %= 20;
            }
            logText = logBuilder.toString();
            // Layout uses item 2's width, but the visible area comes from item 1's drawY and
            // itemH, so the two selectItem calls must stay in this order.
            selectItem(13, 2);
            buttons[sheetIndex].reset();
            short[] wrapped = buttons[sheetIndex].wrapText(logText, itemW, false);
            int textHeight = (wrapped[0] - 1) * (buttons[sheetIndex].getLineHeight() + buttons[sheetIndex].getLineSpacing());
            selectItem(13, 1);
            // If the text fits, it stays top-aligned. Otherwise it is shifted up so the last line
            // sits at the bottom. For example, drawY 20, itemH 100 and textHeight 160 give
            // 20 + 100 - 160 = -40.
            setDrawY(13, 2, textHeight < itemH ? drawY : ((drawY + itemH) - textHeight));
            setText(13, 2, logText);
        }
    }

    private static void toggleMessageLog() {
        logVisible = !logVisible;
        refreshMessageLog();
        // The toggle sound is never played in gameType 6.
        if (gameType != 6) {
            int sound = logVisible ? 29 : 28;
            if (soundEnabled) {
                startChannel(sound, 1, 7);
            }

        }
    }

    private static boolean isInputBlocked() {
        // Input is blocked by any one of three things: a non-zero saveData[532], forceFlag, or a
        // zero saveData[0].
        return saveData[532] != 0 || forceFlag || saveData[0] == 0;
    }

    private static void initPanelButtons() {
        // Each paired item gets opposite values, so exactly one of items 5 and 6 is checked. Items
        // 10, 13, 20, 25 and 31 are enabled only outside gameType 2.
        boolean flag = gameType == 2;
        setItemCheck(25, 6, flag);
        setItemCheck(25, 5, !flag);
        setItemEnabled(25, 6, !flag);
        setItemEnabled(25, 5, flag);
        setItemVisible(25, 13, !flag);
        setItemVisible(25, 10, !flag);
        setItemVisible(25, 20, !flag);
        setItemVisible(25, 25, !flag);
        setItemVisible(25, 31, !flag);
        bonusCount = 8;
        difficultyOffset = flag ? 0 : 1;
        costLimit = getRowValue(2);
        prizeAmounts = getFrameData();
        tableLimit = getRowValue(4);
        setTextId(25, 33, getRowValue(1));
        setText(25, 24, getRowText(3));
        setText(25, 22, getRowText(2));
    }

    private static void setScreen(int index) {
        // The list view's focus moves to cell index: the previous one is kept in prevFocusIndex,
        // and any pending nextFocusIndex is cancelled.
        prevFocusIndex = focusIndex;
        focusIndex = index;
        nextFocusIndex = -1;
        redrawFlag = true;
    }

    private static void addScrollDelta(int delta) {
        // scrollBase adds up total travel regardless of direction. Once it exceeds 10, the move
        // counts as a scroll and the pending nextMenu is dropped.
        scrollBase += Math.abs(delta);
        viewScroll += delta;
        if (scrollBase > 10) {
            nextFocusIndex = -1;
        }
        clampScroll();
    }

    private static boolean hasAnySelection() {
        for (int i = 0; i < 96; i++) {
            if (cardHeld[i]) {
                return true;
            }
        }

        return false;
    }

    private static void clearSelection() {
        for (int i = 0; i < 96; i++) {
            cardHeld[i] = false;
        }

    }

    /**
     * Modes are 0 to build the list, 1 to free the strings, 2 to update scrolling and 3 to draw.
     */
    private static void updatePanel(int mode) {
        switch (mode) {
        case 0:
            listFont = buttons[0];
            // The list starts out moving at scrollLimit per update, with no touch needed.
            scrollVelocity = scrollLimit;
            selectItem(49, 3);
            listX = drawX;
            listY = drawY;
            listWidth = itemW;
            listHeight = itemH;
            listScrollY = listY + listHeight;
            contentHeight = 0;
            // There are 146 slots: strings 214 to 321 fill indices 0 to 107, and strings 375 to
            // 412 fill 108 to 145.
            labelStrings = new String[146];
            for (int stringId = 214, slot = 0; stringId < 322; stringId++, slot++) {
                // String 220 is replaced by string 372 in its slot.
                if (stringId != 220) {
                    labelStrings[slot] = GLLib.getString(stringId);
                } else {
                    labelStrings[slot] = GLLib.getString(372);
                }
                // A missing string becomes "" so that layout and drawing never see null.
                if (labelStrings[slot] == null) {
                    labelStrings[slot] = "";
                }
                if (stringId == 216) {
                    StringBuffer stringbuffer = new StringBuffer();
                    labelStrings[slot] = stringbuffer.append(labelStrings[slot]).append(" ").append(GloftT3MF.instance.getAppProperty("MIDlet-Version")).toString();
                }
                short wrapped[] = listFont.wrapText(labelStrings[slot], itemW, false);
                // contentHeight is the sum over entries of line count times (line height + char
                // spacing). The wrap in mode 2 depends on it.
                contentHeight += wrapped[0] * (listFont.getLineHeight() + listFont.getLineSpacing());
            }

            for (int stringId = 375, slot = 108; stringId < 413; stringId++, slot++) {
                labelStrings[slot] = GLLib.getString(stringId);
                if (labelStrings[slot] == null) {
                    labelStrings[slot] = "";
                }
                short wrapped[] = listFont.wrapText(labelStrings[slot], itemW, false);
                contentHeight += wrapped[0] * (listFont.getLineHeight() + listFont.getLineSpacing());
            }

            setItemVisible(49, 5, cheatFlag);
            setItemVisible(49, 4, !cheatFlag);
            resetSlot(49, 4);
            // listDragY == -1 means no drag is in progress.
            listDragY = -1;
            break;

        case 1:
            labelStrings = null;
            break;

        case 2:
            // The list wraps around. Once it has moved wholly below the view, it restarts just
            // above it. Once it has moved wholly above, it restarts at the bottom edge.
            if (listScrollY > listY + listHeight) {
                listScrollY = (listY - contentHeight);
            } else if (listScrollY + contentHeight < listY) {
                listScrollY = listY + listHeight;
            }
            computeBounds(49, 3, boardCorners, 0, 0);
            if (hitTestRect(boardCorners, 0)) {
                listDragY = GLLib.pointerY;
                listFlingY = GLLib.pointerY;
                scrollVelocity = 0;
                dragStartTime = GLLib.frameCounter;
                dragDirection = 0;
            } else if (GLLib.isPointerReleased(0) && listDragY != -1) {
                // Fling speed is distance divided by the time since the stroke's reference point,
                // clamped to ±maxScroll. For example, 60 over 20 gives 3.
                scrollVelocity = (listFlingY - GLLib.pointerY) / (GLLib.frameCounter - dragStartTime);
                if (scrollVelocity > maxScroll) {
                    scrollVelocity = maxScroll;
                } else if (scrollVelocity < -maxScroll) {
                    scrollVelocity = -maxScroll;
                }
                listDragY = listFlingY = -1;
            } else if (GLLib.isPointerDown(0) && listDragY != -1 && listDragY != GLLib.pointerY) {
                listScrollY -= listDragY - GLLib.pointerY;
                if (dragDirection == 0) {
                    dragDirection = listDragY > GLLib.pointerY ? 1 : -1;
                } else if (dragDirection == 1 && listDragY < GLLib.pointerY || dragDirection == -1 && listDragY > GLLib.pointerY) {
                    dragDirection = -dragDirection;
                    listFlingY = GLLib.pointerY;
                    dragStartTime = GLLib.frameCounter;
                }
                listDragY = GLLib.pointerY;
            }
            // The velocity is applied on every update and is not decayed here.
            listScrollY -= scrollVelocity;
            if (active) {
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                // With cheatFlag set, the sound with code 0 is stopped first. Then a confirm press
                // opens dialog 213, and anything else schedules screen 5 with a return to the
                // current state.
                if (cheatFlag) {
                    int channel = findIndexByCode(0);
                    if (channel != -1) {
                        SoundChannels.queueStop(channel);
                        SoundChannels.processQueue();
                    }
                    if (Input.isConfirmed()) {
                        openDialog(GLLib.getString(213), false, 38, false, true, true, 8);
                    } else {
                        pendingMenu = -1;
                        lastScreen = currentScreen;
                        nextState = 5;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                    confirmPending = false;
                } else {
                    enterMenu(true, true, 1);
                }
                // cheatFlag is cleared whichever branch ran.
                cheatFlag = false;
            }
            break;

        case 3:
            pushClip();
            GLLib.setClip(GLLib.graphics, listX, listY, listWidth, listHeight, true);
            int entryY = listScrollY;
            int entryHeight = 0;
            listFont.setRowBase(0);
            int slot = 0;
            // Only entries that overlap the clip are drawn, and the loop ends once an entry starts
            // below the list. The second loop continues from the same entryY, so its entries
            // follow the first group.
            for (int stringId = 214; stringId < 322 && entryY <= listY + listHeight; stringId++) {
                short wrapped[] = listFont.wrapText(labelStrings[slot], listWidth, false);
                entryHeight = wrapped[0] * (listFont.getLineHeight() + listFont.getLineSpacing());
                if (listHeight + entryY > listY && entryY + entryHeight + listFont.getLineHeight() >= listY) {
                    listFont.drawWrapped(GLLib.graphics, labelStrings[slot], wrapped, 427, entryY, 0, -1, 1, -1);
                }
                slot++;
                entryY += entryHeight;
            }

            for (int extraSlot = 108, stringId = 375; stringId < 413 && entryY <= listY + listHeight; stringId++, extraSlot++) {
                short wrapped[] = listFont.wrapText(labelStrings[extraSlot], listWidth, false);
                entryHeight = wrapped[0] * (listFont.getLineHeight() + listFont.getLineSpacing());
                if (listHeight + entryY > listY && entryY + entryHeight + listFont.getLineHeight() >= listY) {
                    listFont.drawWrapped(GLLib.graphics, labelStrings[extraSlot], wrapped, 427, entryY, 0, -1, 1, -1);
                }
                entryY += entryHeight;
            }

            popClip();
            break;
        }
    }

    static String formatValue(int value) {
        return formatAmount(value, true, 10000);
    }

    private static void handleSelection() {
        // Only the first held card is handled. clearSelection drops any others.
        for (int card = 0; card < 96; card++) {
            if (cardHeld[card]) {
                if (difficulty == 1) {
                    setTimer(4, 3000L, 35);
                }

                if (soundEnabled) {
                    startChannel(1, 1, 0);
                }

                clearSelection();
                setTextId(73, 3, 2406);
                // Text and frame follow the card index. For example, card 5 uses text 2315 and
                // frame 5.
                setTextId(73, 2, card + 2310);
                setFrameIndex(73, 4, card);
                setTextId(73, 5, difficulty == 0 ? 1109 : 1110);
                // Slot 73,2 is reset only on the first selection after start.
                if (cardRowClosed) {
                    resetSlot(73, 2);
                    cardRowClosed = false;
                    dirtyFlag2 = false;
                }
                setItemEnabled(13, 0, false);
                setItemVisible(9, 48, false);
                setItemVisible(62, 0, false);
                refreshRow(65, false);
                break;
            }
        }
    }

    private static String formatPercent(int percent) {
        // When the locale rule is 11, the sign goes before the number, so 25 becomes "%25".
        // Otherwise it gives "25%".
        return (formatRules[localeIndex] == 11 ? "%" : "")
                + percent
                + (formatRules[localeIndex] == 11 ? "" : "%");
    }

    private static int menuDepth;
    private static int listItem;
    private static int currentRow;
    private static String[] deadNames;
    private static int deadNameCount;
    private static int auxCounter;
    private static short[][] layout;
    private static String requestText;
    private static int shownValue;
    private static int oldTab = 0;
    private static int fakeConstant = 1;
    private static int[] expThresholds;
    private static int[] itemPool;
    private static int selectionRow;
    private static byte[] randomIds;
    private static String simCountry;
    private static String simOperator;
    private static String simOperatorName;

    /**
     * Returns false after resetting the state of screens 7, 45, 41 or 43. menuDepth steps back by
     * one but never goes below 0. Any other screen returns true with nothing reset.
     */
    private static final boolean isIdleState() {
        switch (currentScreen) {
            case 7:
            case 45:
                currentRow = 0;
                menuDepth = Math.max(menuDepth - 1, 0);
                return false;
            case 41:
                listIndex = 0;
                fakeConstant = 1;
                return false;
            case 43:
                currentTab = 47;
                oldTab = 0;
                listItem = 0;
                fakeConstant = 1;
                return false;
            default:
                return true;
        }
    }

    private static void drawStatusPanel() {
        setItemVisible(76, 8, isBusy());
        setText(76, 10, formatAmount(readInt(535), true, Integer.MAX_VALUE));
        setText(76, 11, formatKeyText(2559, String.valueOf(saveData[551])));
        setText(76, 14, readString(104));
        setFrameIndex(76, 1, saveData[103] + 19);
        selectItem(76, 17);
        // The bar width scales the frame width by the progress, so 200 px at 45 percent gives 90.
        setItemW(76, 16, sprites[sheetIndex].getFrameWidth(frameIndex) * getProgressPercent() / 100);
        clearScreen();
    }

    /**
     * Larger sizes get a higher tier, so 6 gives 4 and 8 gives 5. Sizes below 2 schedule nothing.
     * The sound is picked at random from randomIds, or is -1 when randomIds is null or empty.
     */
    private static void playSoundByTier(int size) {
        if (size > 7) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 5, currentScreen, false);
        } else if (size > 5) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 4, currentScreen, false);
        } else if (size > 2) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 3, currentScreen, false);
        } else if (size == 2) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 2, currentScreen, false);
        }
    }

    /**
     * Gives the percent of the way from the current level's cost to the next one. With costs of
     * 1000 and 2000 and 1500 stored, it returns 50. Level 100 and the table's last level (no next
     * cost) always report 100. Any other level reads levelCosts[level - 1] and levelCosts[level],
     * so it must be at least 1.
     */
    private static int getProgressPercent() {
        int level = Math.min(saveData[551], levelCosts.length);
        return level == 100 || level == levelCosts.length ? 100 : (readInt(547) - levelCosts[level - 1]) * 100 / (levelCosts[level] - levelCosts[level - 1]);
    }

    private static int findIndexByCode(int code) {
        for (int i = 0; i < SoundChannels.channelCount; i++) {
            if (SoundChannels.isPlaying(i) && SoundChannels.getSampleIndex(i) == code) {
                return i;
            }
        }

        return -1;
    }

    private static void resetCursor(int item) {
        playSample(0, 0);
    }

    private static boolean hasAnyFlag() {
        for (int i = 0; i < entryCount; i++) {
            if (pendingAchievements[i])
                return true;
        }
        return false;
    }

    /**
     * Shows only the first flagged entry per call and clears its flag. The entry number on screen
     * is 1-based.
     */
    private static void processFlagQueue() {
        for (int i = 0; i < entryCount; i++) {
            if (pendingAchievements[i]) {
                if (difficulty == 1) {
                    setTimer(4, 3000L, 35);
                }

                if (soundEnabled) {
                    startChannel(1, 1, 0);
                }

                pendingAchievements[i] = false;
                setText(73, 3, formatKeyText(2632, String.valueOf(i + 1)));
                setText(73, 2, formatKeyText(2633, formatAmount(bonusAmount, true, Integer.MAX_VALUE)));
                setFrameIndex(73, 4, 96);
                setTextId(73, 5, difficulty == 0 ? 1109 : 1110);
                if (isSubmitted) {
                    resetSlot(73, 2);
                    isSubmitted = false;
                }
                break;
            }
        }
    }

    private static void openMenu(int menu) {
        startChannel(menu, 1, 7);
    }

    /**
     * When flags are pending, a submitted record 73 that no longer matches moves on to the next
     * flagged entry.
     */
    private static boolean isPopupPending() {
        if (hasAnySelection()) {
            return true;
        } else if (hasAnyFlag()) {
            if (isSubmitted && !isRecordMatch(73)) {
                processFlagQueue();
            }
            return true;
        } else {
            return isRecordMatch(73);
        }
    }

    /**
     * Seats spread over 0 to 8, so 4 seats get 0, 2, 4 and 6. The second argument starts at -1.
     */
    private static void buildSlots() {
        for (int i = 0; i < sitCount; i++) {
            addSlot(new Player(i * 9 / sitCount, i - 1));
        }

        updateButtonStates();
    }

    /**
     * Codes come in pairs, so only even indices are drawn. A code is rejected when its string
     * matches a current player's name or, if deadNames is set, one of the first deadNameCount dead
     * names. The loop retries until an unused code turns up, so at least one must exist.
     */
    public static final int pickUnusedShortCode() {
        short code;
        do {
            int slot = GLLib.random(0, codes.length / 2);
            code = codes[slot << 1];

            for (int i = 0; i < playerCount; ++i) {
                if (GLLib.getString(code).equals(players[i].name)) {
                    code = -1;
                    break;
                }
            }

            if (code != -1 && deadNames != null) {
                for (int i = 0; i < deadNameCount; ++i) {
                    if (GLLib.getString(code).equals(deadNames[i])) {
                        code = -1;
                        break;
                    }
                }
            }
        } while (code == -1);

        return code;
    }

    /**
     * Draws slots until reservePlayerCount players are newly marked. An already marked player is
     * drawn again without counting, so the range must hold enough unmarked players.
     */
    private static void markRandomSlotsReady() {
        int marked = 0;
        while (marked < reservePlayerCount) {
            int slot = GLLib.random(1, playerCount);
            if (!players[slot].isReserve) {
                players[slot].isReserve = true;
                ++marked;
            }
        }
    }

    public static int getStage() {
        return baseBet;
    }

    public static int getStageDoubled() {
        return baseBet << 1;
    }

    public static boolean isHardMode() {
        return difficulty == 1;
    }

    private static void initArrays() {
        blindTable = new int[7];
        betSlots = new CardSlot[5];
    }

    /**
     * Shows the base bet over twice the base, such as "50/100".
     */
    private static void showCounter() {
        setText(87, 1, formatAmount(baseBet, true, 10000) + "/" + formatAmount(getStageDoubled(), true, 10000));
        clearScreen();
    }

    /**
     * Checks only on a pointer press, and never while dragging or active.
     */
    private static boolean tryOpenPurchase() {
        boolean openMenu = false;
        if (GLLib.isPointerPressed(0) && !dragEnabled && !active) {
            selectItem(9, 47);
            openMenu = GLLib.isPointerInRect(drawX, drawY, itemW, itemH);
        }

        return openMenu;
    }

    /**
     * Skipped when the bonus is off, and in mode 6 on menu 3.
     */
    private static void updateSelectedLabel() {
        if (bonusEnabled && (gameType != 6 || currentMenu != 3)) {
            localPlayer.nameCode = saveData[103];
            localPlayer.setName(readString(104));
            if (selectedRow != -1) {
                String text = formatKeyText(selectedRow, readString(104));
                setText(selectionRow, 1, text);
            }

        }
    }

    /**
     * Takes the last pending entry, not the first, and sets its cell to -1. Returns false when
     * every cell is -1.
     */
    private static final boolean popPendingIndex() {
        for (int index = itemPool.length - 1; index >= 0; --index) {
            if (itemPool[index] != -1) {
                poppedIndex = itemPool[index];
                itemPool[index] = -1;
                return true;
            }
        }
        return false;
    }

    private static void handleInputState2() {
        // The unlock part runs once, until roundEnded is cleared. The part below it runs on
        // every call.
        if (!roundEnded) {
            if (connectStep == 9) {
                unlockAchievement(34);

                selectItem(9, localPlayer.seat + 14);
                int x = drawX;
                int y = drawY;
                Sprite sprite = sprites[24];
                int screen = currentScreen;
                addShotAnim(x, y, x, y, sprite, 0, -1, 1, null, screen, false, screen);
            }

            roundEnded = true;
            if (autoContinue) {
                if (connectStep == 9) {
                    if (gameType != 2) {
                        unlockAchievement(layout[bonusCount][cursorIndex]);
                    }
                    // Stores cursorIndex + 2 for this stage and offset, so cursor 1 stores 3.
                    setByteAt(bonusCount, difficultyOffset, cursorIndex + 2);
                    boolean allTwo = true;
                    boolean allAtLeastTwo = true;
                    for (int slot = 0; slot < 4; slot++) {
                        if (slot != 1) {
                            int state = getStateByte(bonusCount, slot);
                            if (state < 2)
                                allAtLeastTwo = false;
                            if (state != 2)
                                allTwo = false;
                        }
                    }
                    if (allTwo) {
                        // Achievements come in pairs per stage. Stage 3 gives 76 when every
                        // checked slot is exactly 2, and 77 when all are at least 2. Slot 1 is
                        // never checked.
                        unlockAchievement((bonusCount << 1) + 70);
                    }
                    if (allAtLeastTwo) {
                        unlockAchievement((bonusCount << 1) + 71);
                    }

                    switch (difficultyOffset) {
                        case 0:
                            ensureStateSet(bonusCount, 1);
                            ensureStateSet(bonusCount, 2);
                            break;
                        case 2:
                            ensureStateSet(bonusCount, 3);
                            break;
                        case 3:
                            // Moves to the next stage only below stage 7, and only while that
                            // stage's first byte is still 0. levelPromptPending makes the career
                            // map announce the new stage.
                            if (bonusCount < 7 && getStateByte(bonusCount + 1, 0) == 0) {
                                ensureStateSet(++bonusCount, 0);
                                levelPromptPending = true;
                            }
                            break;
                        default:
                            break;
                    }
                    commonDirty |= true;
                    userDirty |= true;
                    if (gameType == 1) {
                        boolean evenAtLeastTwo = true;
                        boolean evenTwo = true;
                        // Checks the first bytes of the even stages 0, 2, 4 and 6 only.
                        for (int stage = 0; stage <= 6; stage += 2) {
                            if (getStateByte(stage, 0) < 2)
                                evenAtLeastTwo = false;
                            if (getStateByte(stage, 0) != 2)
                                evenTwo = false;
                        }
                        if (evenAtLeastTwo)
                            unlockAchievement(87);
                        if (evenTwo)
                            unlockAchievement(86);
                    }
                } else if (gameType == 1 && cursorIndex < layout[bonusCount].length) {
                    unlockAchievement(layout[bonusCount][cursorIndex]);
                }
            } else if (connectStep == 9) {
                if (gameType == 0) {
                    unlockAchievement(layout[layout.length - 2][cursorIndex]);
                    switch (cursorIndex) {
                        case 0:
                            unlockAchievement(50);
                            break;
                        case 1:
                            unlockAchievement(51);
                            break;
                        case 2:
                            unlockAchievement(52);
                            break;
                        default:
                            break;
                    }
                }

                if (gameType == 2) {
                    unlockAchievement(50);
                }

                if (buyConfirmed) {
                    unlockAchievement(54);
                    unlockAchievement(53);
                }

            } else if (connectStep == 10) {
                if (gameType == 2) {
                    if (playerCount == 1) {
                        unlockAchievement(51);
                    }

                    if (playerCount == 2) {
                        unlockAchievement(52);
                    }
                }

                if (buyConfirmed && playerCount < 3) {
                    unlockAchievement(53);
                }
            }
        }
        if (!hasSprite(sprites[12], 1) && !busy) {
            boolean hasFrag;
            if (hasAnySelection()) {
                if (cardRowClosed) {
                    handleSelection();
                }
                hasFrag = true;
            } else {
                hasFrag = isRecordMatch(73);
            }
            if (!hasFrag && !isPopupPending()) {
                setTextId(9, 13, 1038);
                setItemVisible(9, 13, true);
                timerPaused[1] = false;
                // The prompt on item 13 closes either when cooldown 1 ends or when the player taps
                // item 47.
                if (isCooldownDone(1) || tryOpenPurchase()) {
                    setItemVisible(9, 13, false);
                    refreshStatus(false);
                }
            }
        }
    }

    private static void drawItems() {
        for (int i = 0; i < activeCount; ++i) {
            selectItem(9, 42 + i);
            drawCard(GLLib.graphics, cardIds[i], drawX, drawY);
        }
    }

    /**
     * Nothing is drawn while settledPot is 0. The text is reformatted only when the value changed
     * and no sprite 7 animation runs, so it can lag behind settledPot until that animation ends.
     */
    private static void drawCounter() {
        if (settledPot != 0) {
            if (shownValue != settledPot && !hasSprite(sprites[7], -1)) {
                requestText = formatAmount(shownValue = settledPot, true, 10000);
            }

            if (shownValue != 0 || activeCount > 0) {
                setFrameIndex(10, 0, ordinalOf(settledPot, chipDenominations) + 11);
                setText(10, 1, requestText);
                selectItem(9, 41);
                draw(GLLib.graphics, 10, drawX, drawY);
            }
        }
    }

    /**
     * Sends one card per firing of timer 2, 350 ms apart. Returns true only after activeCount cards
     * were sent and no sprite 2 animation is left. Hard mode passes -1 and 35 instead of the
     * current screen.
     */
    private static boolean updateQueuedEntries() {
        if (isCooldownDone(2)) {
            if (animFrame == activeCount) {
                return !hasSprite(sprites[2], -1);
            }
            selectItem(9, dealer.seat + 14);
            int startX = drawX;
            int startY = drawY;
            selectItem(9, 42 + animFrame);
            addShotAnim(startX, startY, drawX, drawY, sprites[2],
                    baseY + 5, 350, -1, cardIds, isHardMode() ? -1 : currentScreen,
                    false, isHardMode() ? 35 : currentScreen);
            setTimer(2, 350L, -1);
            ++animFrame;
        }

        return false;
    }

    /**
     * In hard mode this finishes at once when there is no current slot or fewer than two active
     * units. Each step moves to the next unit, 3 ahead in hard mode and 2 otherwise, and gives it
     * one more deal. It finishes when that unit already has two deals.
     */
    private static boolean updateUpgradeEntries() {
        if (isHardMode() && (dealer == null || countActiveUnits(false, true) < 2)) {
            return true;
        } else {
            selectItem(9, dealer.seat + 14);
            int startX = drawX;
            int startY = drawY;
            if (isCooldownDone(2)) {
                if ((lastWinner = findNextPlayer(lastWinner, isHardMode() ? 3 : 2)).dealtCards >= 2) {
                    return true;
                }

                ++lastWinner.dealtCards;
                selectItem(9, lastWinner.seat + 14);
                int endX = drawX;
                int endY = drawY;
                // The animation to the own slot takes 20 ms instead of 400.
                int time = lastWinner == dealer ? 20 : 400;
                addShotAnim(startX, startY, endX, endY, sprites[2],
                        baseY, time, -1, lastWinner, isHardMode() ? -1 : currentScreen,
                        false, isHardMode() ? 35 : currentScreen);
                setTimer(2, 100L, -1);
            }

            return false;
        }
    }

    /**
     * Joins single digits into a decimal number; -1 for an empty array or a value above 9.
     */
    private static int parseDecimal(int[] digits) {
        int value = 0;
        if (digits.length != 0) {
            for (int pos = 0; pos < digits.length; ++pos) {
                if (digits[pos] > 9) {
                    return -1;
                }

                int digit = digits[pos];
                int scale;
                if (digits.length - pos == 1) {
                    scale = 1;
                } else {
                    int exponent = digits.length - pos - 1;
                    scale = 10;

                    for (int k = 1; k < exponent; ++k) {
                        scale *= 10;
                    }
                }

                // Each digit is weighted by ten to the power of the digits after it, so {1, 2, 3}
                // gives 100 + 20 + 3 = 123.
                value += digit * scale;
            }

            return value;
        }

        return -1;
    }

    /**
     * The total at 535 always grows. The total at 539 and the threshold check change only for
     * counted amounts, and 543 only when the game is also in hard mode.
     */
    private static void addToTotals(int amount, boolean counted) {
        writeIntAt(535, readInt(535) + amount);
        if (counted) {
            writeIntAt(539, readInt(539) + amount);
            if (isHardMode()) {
                writeIntAt(543, readInt(543) + amount);
            }

            applyThresholds(readInt(539), expThresholds);
        }

        drawStatusPanel();
        userDirty |= true;
    }

    /**
     * Reads the own seat byte, the entry count byte, that many seat entries and then the base bet
     * int. The reads must stay in this order to match the packet.
     */
    private static void readHandStart(PacketBuffer in) {
        byte ownSeat = in.readByte();
        byte count = in.readByte();

        for (int i = 0; i < count; ++i) {
            byte seat = in.readByte();
            readPlayerState(in, players[seat], false);
            players[seat].reset();
        }

        dealer = players[ownSeat];
        Player left;
        // With exactly two entries the left slot is the own slot itself, so the right slot becomes
        // the next unit after it.
        if (count == 2) {
            left = dealer;
        } else {
            left = findNextPlayer(dealer, isHardMode() ? 3 : 1);
        }

        smallBlindPlayer = left;
        bigBlindPlayer = findNextPlayer(left, isHardMode() ? 3 : 1);
        lastWinner = dealer;
        // Both gainedExp and chipsLeft start at twice the base bet, so a base of 50 gives 100.
        gainedExp = chipsLeft = (baseBet = in.getInt()) << 1;
        showCounter();
        setSlotActive(1, false);
        setSlotActive(2, false);
        setSlotActive(3, false);
        setSlotActive(0, false);
        nextPhase = 6;
    }

    /**
     * The new player moves left only past higher seats, so players with equal seats keep the order
     * they were added. The array needs room for one more player.
     */
    private static void addSlot(Player player) {
        players[playerCount++] = player;

        // keep the list ordered by seat
        for (int i = playerCount - 1; i > 0 && players[i].seat < players[i - 1].seat; --i) {
            Player swap = players[i - 1];
            players[i - 1] = players[i];
            players[i] = swap;
        }

    }

    /**
     * Four shorts per entry, so entry 2 reads rect[8] to rect[11].
     */
    private static boolean intersectsRect(short[] rect, int base) {
        int offset = base << 2;
        return GLLib.isPointerInArea(0, 3, rect[offset], rect[offset + 1], rect[offset + 2], rect[offset + 3]);
    }

    /**
     * Clears bits 2 and 4 in the low 12 bits of each bank 7 entry, and releases that sample. This
     * happens only for entries with bit 2 set, or for every entry when flushAll is set. Bits above
     * the low 12 are kept, and any exception ends the pass silently.
     */
    private static void clearFlags() {
        try {
            int bank = Integer.parseInt("/7".substring(1));

            for (int i = 0; i < cellFlags[bank].length; ++i) {
                int flags = cellFlags[bank][i] & 0xfff;
                if ((flags & 2) != 0 || flushAll) {
                    // For example 0x5006 becomes 0x5000, because the low bits 0x006 become 0x000.
                    int cleared = flags & ~4 & ~2;
                    cellFlags[bank][i] = cleared & 0xfff | cellFlags[bank][i] & ~0xfff;
                    SoundChannels.releaseSample(i);
                }
            }
        } catch (Exception ex) {
        }

    }

    public static boolean isPlaying() {
        return bonusEnabled && difficulty == 1 && currentScreen != 35;
    }

    /**
     * Stays pending while a request is queued or activeId still plays on some channel.
     */
    private static boolean isPending() {
        return scheduleActive || activeId != -1 && findIndexByCode(activeId) != -1;
    }

    private static void clearPending() {
        scheduleActive = false;
    }

    /**
     * Replays activeId until scheduleTicks reaches schedulePlays. A pending schedule with no ticks
     * plays once right away unless scheduleDeferred is set, then arms timer 9 with scheduleTime. Each
     * firing of timer 9 plays again and rearms it on the next call. Sound is skipped while
     * isPlaying() is true or sound is off, but the tick still counts.
     */
    private static void updateTimers() {
        if (scheduleActive) {
            if (schedulePending) {
                if (!scheduleDeferred && scheduleTicks == 0) {
                    if (!isPlaying()) {
                        if (soundEnabled) {
                            startChannel(activeId, 1, 0);
                        }
                    }

                    ++scheduleTicks;
                }

                setTimer(9, scheduleTime, scheduleScreen);
                schedulePending = false;
            }

            if (timerFired[9]) {
                if (!isPlaying()) {
                    if (soundEnabled) {
                        startChannel(activeId, 1, 0);
                    }
                }

                schedulePending = true;
                ++scheduleTicks;
            }

            // With schedulePlays at 3 and scheduleDeferred clear, this gives one immediate play and two
            // timer plays before the request ends.
            if (scheduleTicks == schedulePlays) {
                scheduleActive = false;
                scheduleTicks = 0;
            }
        }

    }

    private static String getSimCountry() {
        return GloftT3MF.platform.getString("telephonymanager.getsimcountryiso");
    }

    private static String getSimOperator() {
        return GloftT3MF.platform.getString("telephonymanager.getsimoperator");
    }

    private static String getSimOperatorName() {
        return GloftT3MF.platform.getString("telephonymanager.getsimoperatorname");
    }

    private static void storeSimInfo() {
        if (isBusy()) {
            simCountry = getSimCountry();
            simOperator = getSimOperator();
            simOperatorName = getSimOperatorName();
            writePackedString(123, simCountry, 99);
            writePackedString(223, simOperator, 99);
            writePackedString(323, simOperatorName, 99);
            commonDirty |= true;
        }
    }

    /**
     * Asks the platform whether a SIM card is available; false on any error.
     */
    private static boolean isSimAvailable() {
        boolean available = false;

        try {
            available = GloftT3MF.platform.getBoolean("telephonymanager.issimavailable");
        } catch (Exception ex) {
        }

        return available;
    }

    public static boolean isFirmwareLarger4() {
        boolean larger = false;

        try {
            larger = GloftT3MF.platform.getBoolean("firmware.larger4");
        } catch (Exception ex) {
        }

        return larger;
    }

    /**
     * Returns 0 while the request is still running, 1 once a response arrived and 2 on failure.
     * State 0 counts as a failure only when the response text is "Failed".
     */
    private static int handleNameResponse() {
        int result = 0;
        JsonNode node;
        switch (Connection.getState()) {
            case 0:
                if ("Failed".equals(Connection.getResponse())) {
                    Connection.reset();
                    result = 2;
                }
                break;
            case 6:
                String response = Connection.getResponse();
                if (response == null) {
                    result = 2;
                } else {
                    node = new JsonNode(response);
                    // A parse error here is only logged. The account id and token are still stored
                    // and the result is still 1. If the name was written before the error, it
                    // stays written.
                    try {
                        String name = node.getString("name");
                        writePackedString(104, name, 17);
                        String country = node.getString("country");
                        // A country of "null" in any letter case is replaced by the country for
                        // the current locale.
                        writePackedString(527, "null".equals(country.toLowerCase()) ? countries[localeIndex] : country, 2);
                        drawStatusPanel();
                    } catch (Exception ex) {
                        GLLib.log("Error save name");
                        GLLib.log(node.toString());
                        GLLib.flushLog();
                    }

                    writePackedString(552, Connection.getUserId(), 17);
                    writePackedString(570, Connection.getAccountToken(), 17);
                    commonDirty |= true;
                    userDirty |= true;
                    result = 1;
                }
                break;
            default:
                break;
        }

        return result;
    }

    private static boolean isSpecialState() {
        return lastScreen == 1;
    }

    private static void resetSlotFlags() {
        for (int i = 0; i < 12; ++i) {
            setItemEnabled(90, i + 3, true);
            int locale = localeIndex;
            setFrameIndex(90, i + 3, 7);
        }
    }

    /**
     * With format rule 15 the buttons load into slots 3 to 5 from pack data 9 to 11, and slots 0
     * to 2 then point at the same sprites. Otherwise slots 0 to 2 load from 6 to 8. Either way,
     * slots 0 to 2 end up holding loaded buttons. The pack is closed before the pages are set up.
     */
    private static void loadPackages() {
        if (formatRules[localeIndex] == 15) {
            GLLib.openPack("/2");
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 3, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 4, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 5, 0, -1);
            buttons[3].setData((short[]) GLLib.readPackData(9));
            buttons[4].setData((short[]) GLLib.readPackData(10));
            buttons[5].setData((short[]) GLLib.readPackData(11));
            GLLib.closePack();
            buttons[0] = buttons[3];
            buttons[1] = buttons[4];
            buttons[2] = buttons[5];
            setupPackPage(0);
            setupPackPage(1);
            setupPackPage(2);
        } else {
            GLLib.openPack("/2");
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 0, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 1, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 2, 0, -1);
            buttons[0].setData((short[]) GLLib.readPackData(6));
            buttons[1].setData((short[]) GLLib.readPackData(7));
            buttons[2].setData((short[]) GLLib.readPackData(8));
            GLLib.closePack();
            setupPackPage(0);
            setupPackPage(1);
            setupPackPage(2);
        }
    }

    /**
     * Follows the pointer while it is held, clamped to sliderMin..sliderMax. The lower bound
     * is applied last, so it wins if the bounds cross.
     */
    private static void updateScrollPos() {
        if (!GLLib.isPointerReleased(0)) {
            sliderAmount += GLLib.pointerY - GLLib.pointerLastY;
            sliderAmount = Math.max(Math.min(sliderAmount, sliderMax), sliderMin);
        }
    }


    // number of seats from the starting player to the given one
    public static final int findPlayerIndex(Player player) {
        int turn = 0;
        while (true) {
            if (turn >= playerCount) { turn = -1; break; }
            if (smallBlindPlayer == players[turn]) { break; }
            ++turn;
        }
        int seats = 0;
        while (players[turn] != player) {
            ++seats;
            turn = (turn + 1) % playerCount;
        }
        return seats;
    }

    // scores the player's best five cards and stores them in packedLevelData
    private static void buildHand(Player player) {
        byte[] holeCards = player.cardBytes;
        int cardCount = holeCards.length + activeCount;
        for (int i = 0; i < handBuffer.length; i++) {
            handBuffer[i] = -1;
        }
        System.arraycopy(holeCards, 0, handBuffer, 0, holeCards.length);
        System.arraycopy(cardIds, 0, handBuffer, holeCards.length, activeCount);
        packedLimit = 0;

        // sort by rank, highest first; empty slots (-1) go last
        for (int i = 0; i < handBuffer.length; i++) {
            for (int j = 0; j <= handBuffer.length - 2 - i; j++) {
                if (((handBuffer[j] == -1) ? -1 : (handBuffer[j] & 15)) < ((handBuffer[(j + 1)] == -1) ? -1 : (handBuffer[(j + 1)] & 15))) {
                    byte b = handBuffer[j];
                    handBuffer[j] = handBuffer[(j + 1)];
                    handBuffer[(j + 1)] = b;
                }
            }
        }
        int pairCount = 0;
        clearBytes(rankCounts);
        clearBytes(suitCounts);
        for (int i = 0; i < cardCount; i++) {
            int rank = ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15));
            int suit = ((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3));
            rankCounts[rank] = (byte) (rankCounts[rank] + 1);
            suitCounts[suit] = (byte) (suitCounts[suit] + 1);
        }
        int flushSuit = -1;
        boolean flush = false;
        for (int suit = 0; suit < 4; suit++) {
            if (suitCounts[suit] >= 5) {
                flushSuit = suit;
                flush = true;
                break;
            }
        }
        // check straight; an ace also counts below the two
        int span = rankCounts[12] > 0 ? 1 : 0;
        boolean straight = false;
        boolean gap = false;
        boolean fourOfAKind = false;
        int run = span;
        int fourRank = 0;
        int straightHigh = -1;
        int tripleCount = 0;
        for (int rank = 0; rank < 13; rank++) {
            switch (rankCounts[rank]) {
                case 2:
                    pairRanks[pairCount++] = (byte) rank;
                    break;
                case 3:
                    tripleRanks[tripleCount++] = (byte) rank;
                    break;
                case 4:
                    fourOfAKind = true;
                    fourRank = rank;
                    break;
                default:
                    break;
            }
            if (rankCounts[rank] > 0) {
                run++;
                span++;
                if (run >= 5) {
                    straight = true;
                    straightHigh = rank;
                }
            } else {
                run = 0;
                if (gap) {
                    span = 0;
                    gap = false;
                } else {
                    gap = true;
                }
            }
        }
        // a straight flush needs five suited cards inside the straight
        if (flush && straight) {
            int suitedCount = 0;
            for (int i = 0; i < cardCount; i++) {
                if ((((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh) || (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == 12 && straightHigh == 3)) {
                    if (flushSuit == ((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3))) {
                        suitedCount++;
                    }
                }
            }

            if (suitedCount < 5) {
                straight = false;
            }
        }
        // the category sits in the hundred-millions, the ranks below it
        int score;
        if (straight && flush && straightHigh == 12) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > 7) {
                    if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit) {
                        if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                            continue;
                        }
                        packedLevelData[packedLimit++] = handBuffer[i];
                    }
                }
            }
            score = 900000000;
        } else if (straight && flush) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit) {
                    if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                        continue;
                    }
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 800000000 + (1 << ((straightHigh == -1) ? -1 : (straightHigh & 15)) << 13);
        } else if (fourOfAKind) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == fourRank) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 700000000 + (1 << ((fourRank == -1) ? -1 : (fourRank & 15)) << 13);
        } else if ((tripleCount == 1 && pairCount > 0) || tripleCount == 2) {
            byte tripleRank;
            byte pairRank;
            if (tripleCount == 2) {
                tripleRank = tripleRanks[1];
                pairRank = tripleRanks[0];
            } else {
                tripleRank = tripleRanks[0];
                pairRank = pairRanks[pairCount - 1];
            }
            int pairTaken = 0;
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == tripleRank) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                } else if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == pairRank && pairTaken < 2) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                    pairTaken++;
                }
            }

            score = (1 << ((pairRank == -1) ? -1 : (pairRank & 15)) << 13) + ((1 << ((tripleRank == -1) ? -1 : (tripleRank & 15)) << 14) + 600000000);
        } else if (flush) {
            int flushValue = 0;
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit && packedLimit < 5) {
                    int rank = ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15));
                    int power = 5 - packedLimit;
                    int weight = rank;
                    for (int p = 1; p < power; p++) {
                        weight *= rank;
                    }
                    flushValue += weight;
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 500000000 + flushValue;
        } else if (straight) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh) {
                    if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                        continue;
                    }
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }

            score = 400000000 + (1 << ((straightHigh == -1) ? -1 : (straightHigh & 15)) << 13);
        } else if (tripleCount == 1) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == tripleRanks[0]) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            byte tripleRank = tripleRanks[0];
            score = 300000000 + (1 << ((tripleRank == -1) ? -1 : (tripleRank & 15)) << 13);
        } else if (pairCount >= 2) {
            byte highPair = pairRanks[pairCount - 1];
            byte lowPair = pairRanks[pairCount - 2];
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == lowPair || ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == highPair) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }

            score = (1 << ((highPair == -1) ? -1 : (highPair & 15)) << 14) + 200000000 + (1 << ((lowPair == -1) ? -1 : (lowPair & 15)) << 13);
        } else if (pairCount == 1) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == pairRanks[0]) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            byte pairRank = pairRanks[0];
            score = 100000000 + (1 << ((pairRank == -1) ? -1 : (pairRank & 15)) << 13);
        } else {
            score = 0;
        }
        int holeUsed = 0;
        int firstHole = holeCards[0] & 0xff;
        int secondHole = holeCards[1] & 0xff;
        for (int i = 0; i < packedLimit; i++) {
            int card = packedLevelData[i] & 0xff;
            if (card == firstHole || card == secondHole) {
                holeUsed++;
            }
        }

        // fill up to five cards with the highest unused kickers
        int kickers = 0;
        while (packedLimit < cardCount && packedLimit < 5) {
            int best = -1;
            for (int i = 0; i < cardCount; i++) {
                boolean used = false;
                for (int k = 0; k < packedLimit; k++) {
                    if ((packedLevelData[k] & 0xff) == (handBuffer[i] & 0xff)) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    if (best == -1 || (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > ((handBuffer[best] == -1) ? -1 : (handBuffer[best] & 15)))) {
                        best = i;
                    }
                }
            }

            packedLevelData[packedLimit++] = handBuffer[best];
            kickers += 1 << ((handBuffer[best] == -1) ? -1 : (handBuffer[best] & 15));
        }

        score = kickers + score;
        if (isBonusEnabled() && player.isLocal) {
            applyBonus(6, score);
        }
        player.prize = score;
    }

    private static void drawMarker(int minItem, int maxItem, int x, int layer) {
        if (markerCount < 3) {
            GameBase.selectItem(layer, GLLib.random(minItem, maxItem));
            int x2 = GameBase.drawX;
            int y2 = GameBase.drawY;
            Sprite sprite = sprites[24];
            int animID = GLLib.random(2, 6);
            int screen = currentScreen;
            addShotAnim(x2, y2, x2, y2, sprite, animID, -1, 1, null, screen, false, screen);
            markerCount++;
        }
    }

    private static void setCellHighlight(int layer, int item, boolean on) {
        if (on) {
            if (lastMenuId >= 0) {
                int previousSub = lastSubId;
                int previousMenu = lastMenuId;
                if (previousSub != -1) {
                    GameBase.setItemCheck(previousSub, previousMenu, false);
                }
            }

            GameBase.setItemCheck(layer, item, true);
            short x = cellStartX[layer];
            short y = cellStartY[layer];
            lastMenuId = item;
            lastSubId = layer;
            cursorBounds = computeBounds(layer, item, cursorBounds, x, y);
        } else if (layer != -1) {
            GameBase.setItemCheck(layer, item, false);
        }
    }

    private static void showMessage(int textId, boolean y) {
        int focus;
        if (focusedIndex != -1) {
            focus = focusedIndex;
        } else {
            focus = 0;
        }
        int subId = focus == 0 && lastScreen == 39 ? 5 : focus;

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }

        if (soundEnabled) {
            startChannel(17, 1, 7);
        }
        openDialog(GLLib.lookup(textId), connected, subId, false, true, true, 9);
        Connection.close();
        Connection.reset();
    }

    private static void readPlayers(PacketBuffer buffer) {
        byte numUsers = buffer.readByte();
        lastBet = 0;
        doubleRequested = false;
        advanceCursor = false;
        for (int user = 0; user < numUsers; user++) {

            byte seat = buffer.readByte();
            if (seat < 0 || seat >= players.length) {
                break;
            }

            Player player = players[seat];
            player.clearCards();

            for (int i = 0; i < 2; i++) {
                byte b = readCard(buffer);
                if (b != -1) player.addCard(b);
            }
            readPlayerState(buffer, player, true);
            player.setShowCards(true);

            buildHand(player);

            if (player.isLocal) {
                doubleRequested = true;
            } else if (player.stack <= 0 || player.isFolded()) {
                lastBet++;
            }
        }
        refreshRow(11, true);
        refreshRow(12, true);
        refreshRow(14, true);
        nextPhase = 3;
    }

    // marks with 0x80 every card that is not part of the best hand
    private static void prepareUnit(Player unit) {
        buildHand(unit);
        for (int i = 0; i < unit.cardBytes.length; i++) {
            if (!containsByte(unit.cardBytes[i], packedLevelData, packedLevelData.length)) {
                unit.cardBytes[i] = (byte) (unit.cardBytes[i] | 128);
            }
        }
        for (int i = 0; i < activeCount; i++) {
            if (!containsByte(cardIds[i], packedLevelData, packedLevelData.length)) {
                cardIds[i] = (byte) (cardIds[i] | 128);
            }
        }
    }

    private static void clearBytes(byte[] output) {
        int i = 0;
        while (i + 100 <= output.length) {
            System.arraycopy(padBlock, 0, output, i, 100);
            i += 100;
        }
        if (i < output.length) {
            System.arraycopy(padBlock, 0, output, i, output.length - i);
        }
    }

    private static String format(String sourceString, Object[] args) {
        logBuilder.setLength(0);
        int length = sourceString.length();
        int replacementCount = 0;
        for (int i = 0; i < length; i++) {
            char c = sourceString.charAt(i);
            if (c == '%' && i != length - 1) {
                if (replacementCount >= args.length && (sourceString.charAt(i + 1) == 'd' || sourceString.charAt(i + 1) == 's')) {
                    throw new RuntimeException("In format string more pointer to arguments than elements in arguments array");
                }
                switch (sourceString.charAt(i + 1)) {
                    case 'd':
                    case 's':
                        logBuilder.append(args[replacementCount]);
                        replacementCount++;
                        i++;
                        break;
                    default:
                        logBuilder.append(c);
                        break;
                }
            } else {
                logBuilder.append(c);
            }
        }
        return logBuilder.toString();
    }

    private static byte readCard(PacketBuffer buffer) {
        byte suit = buffer.readByte();
        byte rank = buffer.readByte();
        if (suit == 5 || rank == 14) {
            return (byte) -1;
        }
        return packCard(rank, suit);
    }

    private static int markerCount;
    private static int lastBet;
    private static boolean doubleRequested;

    private static final byte[] padBlock = new byte[100];

  private static int purchaseMode;
  private static int menuIndex = 0;
    /**
     * Indexed by stake level minus one, so stake levels 1 to 4 map to the four prices. Level 2,
     * for example, costs 250000.
     */
  private static int[] priceTable = { 250000, 250000, 650000, 18000000 };
  private static boolean busyFlag;
  private static int channelId;
  
  /**
   * Sets up the given screen (either a prompt or a layout of screen items), remembers backScreen,
   * then schedules a transition to state 28. ready only reaches transitionReady.
   */
  private static void openScreen(int screen, int backScreen, boolean ready)
  {
    pendingScreen = screen;lastArg = backScreen;
    // Snapshots the live savedState into the slot for the screen being left; commitInput copies it
    // back when that screen returns. currentScreen must be a valid index here, so the initial -1
    // cannot reach this line.
    System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
    int k;
    String str;
    switch (screen)
    {
    default: 
      break;
    case 10: 
      showPrompt(-1, 151, null, new int[] { 1, 2 }, new int[] { 16, 17 });
      break;
    case 17: 
      showPrompt(-1, 2565, null, new int[] { 1, 2 }, new int[] { 24, -1 });
      break;
    case 11: 
      showPrompt(-1, isBusy() ? 374 : 152, isBusy() ? new String[] { formatAmount(5000, true, Integer.MAX_VALUE) } : null, new int[] { 1, 2 }, new int[] { 18, -1 });
      break;
    case 9: 
      showPrompt(-1, purchaseMode == 6 ? 2563 : 2204, new String[] { GLLib.getString(labelKeys[GameBase.focusIndex]), itemNames[GameBase.focusIndex] }, new int[] { 1, 2 }, new int[] { 15, -1 });
      break;
    case 16: 
      showPrompt(-1, 2204, new String[] { GLLib.getString(bonusIndex + 2188), formatAmount(costValues[0], true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 23, -1 });
      break;
    case 21: 
      // focusIndex must be at least 1, because itemCounts is read at focusIndex - 1.
      showPrompt(-1, 2563, new String[] { GLLib.getString(GameBase.focusIndex + 2526 - 1), formatAmount(itemCounts[(GameBase.focusIndex - 1)], true, Integer.MAX_VALUE) }, new int[] { 2, 1 }, new int[] { -1, 29 });
      break;
    case 6: 
      showPrompt(1065, 1064, null, new int[] { 1, 2 }, new int[] { 8, 9 });
      break;
    case 12: 
      showPrompt(-1, 2522, new String[] { formatAmount(1000, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 19, -1 });
      break;
    case 7: 
      showPrompt(-1, 110, null, new int[] { 1, 2 }, new int[] { 12, 13 });
      break;
    case 25: 
      currentScreenId = 52;
      GameBase.setText(52, 4, "");
      GameBase.setTextId(currentScreenId, 3, 2645);
      GameBase.setItemVisible(currentScreenId, 2, true);
      GameBase.setItemVisible(currentScreenId, 5, false);
      GameBase.setSheetIndex(currentScreenId, 1, 18);
      GameBase.setSheetIndex(currentScreenId, 3, 0);
      GameBase.setSheetIndex(currentScreenId, 5, 0);
      GameBase.setFrameIndex(currentScreenId, 1, 1);
      GameBase.setFrameIndex(currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      GameBase.selectItem(currentScreenId, 1);
      itemTargets = new int[] { 34 };
      GameBase.sheetIndex = 18;
      GameBase.entryIndex = -1;
      GameBase.writeItem(currentScreenId, 1);
      break;
    case 14: 
      if (isLoading())
      {
        showPrompt(-1, 2524, null, new int[] { 1, 2 }, new int[] { 22, -1 });
      }
      else
      {
        currentScreenId = 81;
        GameBase.setTextId(81, 3, 2568);
        GameBase.setText(currentScreenId, 2, formatKeyText(2569, formatAmount(pendingCost, true, Integer.MAX_VALUE)));
        itemIds = new int[] { 1 };
        itemTargets = new int[] { 34 };
      }
      break;
    case 15: 
      if (isLoading())
      {
        showPrompt(-1, 2524, null, new int[] { 1, 2 }, new int[] { 32, 21 });
      }
      else
      {
        currentScreenId = 81;
        GameBase.setTextId(81, 3, 2568);
        GameBase.setText(currentScreenId, 2, formatKeyText(2569, formatAmount(pendingCost, true, Integer.MAX_VALUE)));
        itemIds = new int[] { 1 };
        itemTargets = new int[] { 21 };
      }
      break;
    case 18: 
      // The amount offered in the prompt is also stored as pendingCost, so screens 14 and 15 later
      // display this same value.
      pendingCost = costLimit;
      showPrompt(-1, 1100, new String[] { formatAmount(costLimit, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 25, 26 });
      break;
    case 13: 
      showPrompt(-1, gameType == 6 ? 2557 : 1070, null, new int[] { 1, 2 }, new int[] { 21, -1 });
      break;
    case 5: 
      currentScreenId = 58;
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      GameBase.setText(currentScreenId, 1, "");
      GameBase.setTextId(currentScreenId, 2, 2067);
      GameBase.setTextId(currentScreenId, 8, 2068);
      GameBase.setTextId(currentScreenId, 6, 2069);
      GameBase.setTextId(currentScreenId, 7, 2060);
      GameBase.setFrameIndex(58, 9, 25);
      itemIds = new int[] { 4, 5 };
      itemTargets = new int[] { -1, 7 };
      break;
    case 22: 
      currentScreenId = 52;
      // The scan has no upper bound: at least one entry of cashLabels must be non-null and neither
      // " " nor "". Otherwise the index runs off the array.
      for (k = 0; (cashLabels[k] == null) || (cashLabels[k].equals(" ")) || (cashLabels[k].equals("")); k++) {}
      // Frame to show. A free slot wins unless gameMode is 8 and none is free. Example: gameMode
      // 3, findFreeSlot() returns 2, so the frame is 2. No free slot, cashCount 1 and the first
      // label at index 0, so the frame is 1.
      k = gameMode == 8 ? (findFreeSlot() < 0 ? cashCount == 1 ? k + 1 : GLLib.getItemCount() - 2 + 1 : findFreeSlot() + 0) : findFreeSlot() >= 0 ? findFreeSlot() + 0 : cashCount == 1 ? k + 1 : lastCursor + 1;
      int n = gameMode == 8 ? findFreeSlot() >= 0 ? 2630 : 2065 : findFreeSlot() >= 0 ? 2630 : 2065;
      // A cash label equal to "http_2d" takes precedence over the network type and the game mode.
      int m = "http_2d".equals(getCashLabel()) ? 2641 : GLLib.getNetworkType() == -1 ? 2624 : gameMode == 8 ? 2584 : 2583;
      GameBase.setTextId(currentScreenId, 4, n);
      GameBase.setTextId(currentScreenId, 3, m);
      GameBase.setItemVisible(currentScreenId, 2, true);
      GameBase.setItemVisible(currentScreenId, 5, false);
      GameBase.setSheetIndex(currentScreenId, 1, n == 2065 ? 18 : 28);
      GameBase.setSheetIndex(currentScreenId, 3, 0);
      GameBase.setSheetIndex(currentScreenId, 5, 0);
      GameBase.setFrameIndex(currentScreenId, 1, k);
      GameBase.setFrameIndex(currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      GameBase.selectItem(currentScreenId, 1);
      itemTargets = new int[] { 30 };
      GameBase.sheetIndex = (n == 2065 ? 18 : 28);
      GameBase.entryIndex = -1;
      GameBase.writeItem(currentScreenId, 1);
      gameStarted = false;busyFlag = false;
      break;
    case 23: 
      // Integer halving, e.g. a page value of 25 is shown as 12.
      showPrompt(-1, 2590, new String[] { GLLib.getString(listTextIds[GameBase.focusIndex]), formatAmount(getPageItem(pageCount) / 2, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 31, -1 });
      break;
    case 24: 
      currentScreenId = 57;
      // Starts at index 1 when cashCount is not 1 and focusIndex is at most 2. The scan skips null
      // and " " labels but not "", and it is unbounded like the one above.
      int j = (cashCount != 1) && (GameBase.focusIndex <= 2) ? 1 : 0;
      for (; (cashLabels[j] == null) || (cashLabels[j].equals(" ")); j++) {}
      GameBase.setText(currentScreenId, 5, formatKeyArgs(2204, new String[] { GLLib.getString(GameBase.focusIndex + 2592), cashLabels[j] }));
      GameBase.setTextId(currentScreenId, 1, 2630);
      GameBase.setSheetIndex(currentScreenId, 6, 28);
      GameBase.setFrameIndex(currentScreenId, 6, GameBase.focusIndex + 0);
      itemIds = new int[] { 3, 4 };
      itemTargets = new int[] { 2, 3 };
      break;
    case 0: 
      showPrompt(-1, 2091, null, new int[] { 1, 2 }, new int[] { 0, currentScreen == 28 ? 1 : -1 });
      break;
    case 1: 
      currentScreenId = 57;
      // Skips only null labels, starting at focusIndex. A non-null label must exist at or after
      // it.
      for (k = GameBase.focusIndex; cashLabels[k] == null; k++) {}
      GameBase.setTextId(currentScreenId, 1, 2065);
      GameBase.setText(currentScreenId, 5, formatKeyText(k == 0 ? 2071 : 2070, cashLabels[k]));
      GameBase.setSheetIndex(currentScreenId, 6, 18);
      GameBase.setFrameIndex(currentScreenId, 6, k + 1);
      itemIds = new int[] { 3, 4 };
      itemTargets = new int[] { 2, 3 };
      break;
    case 2: 
      showFlag = true;
      currentScreenId = 52;
      GameBase.setTextId(currentScreenId, 3, gameMode != 9 ? 2562 : 2644);
      GameBase.setTextId(currentScreenId, 4, 2699);
      GameBase.setSheetIndex(currentScreenId, 1, 18);
      GameBase.setSheetIndex(currentScreenId, 3, 1);
      GameBase.setSheetIndex(currentScreenId, 5, 1);
      GameBase.setItemVisible(currentScreenId, 5, false);
      GameBase.setItemVisible(currentScreenId, 2, false);
      GameBase.setFrameIndex(currentScreenId, 2, 125);
      GameBase.selectItem(currentScreenId, 1);
      GameBase.sheetIndex = 8;
      GameBase.entryIndex = 0;
      GameBase.writeItem(currentScreenId, 1);
      itemIds = new int[] { 2 };
      itemTargets = new int[] { 5 };
      break;
    case 27: 
      currentScreenId = 53;
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      GameBase.setTextId(currentScreenId, 4, 2701);
      GameBase.setTextId(currentScreenId, 5, 2106);
      GameBase.setTextId(currentScreenId, 3, 2693);
      itemIds = new int[] { 2 };
      itemTargets = new int[] { 34 };
      gameStarted = false;
      break;
    case 26: 
      showPrompt(-1, 2648, null, new int[] { 1, 2 }, new int[] { 33, -1 });
      break;
    case 19: 
      showPrompt(-1, 2639, null, new int[] { 1, 2 }, new int[] { 27, -1 });
      break;
    case 20: 
      showPrompt(-1, gameType == 2 ? 1101 : 1102, null, new int[] { 1, 2 }, new int[] { 28, -1 });
      break;
    case 3: 
      currentScreenId = 58;
      k = findFreeSlot() <= 2 ? 1 : 0;
      str = formatTitle(2110, findFreeSlot() < 0 ? 2695 : k != 0 ? 2696 : 2697);
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      GameBase.setTextId(currentScreenId, 1, 2701);
      GameBase.setText(currentScreenId, 2, "");
      GameBase.setText(currentScreenId, 8, gameStarted ? GLLib.getString(2107) : str);
      GameBase.setTextId(currentScreenId, 6, 2108);
      GameBase.setTextId(currentScreenId, 7, 2109);
      GameBase.setFrameIndex(58, 9, 26);
      itemIds = new int[] { 10, 4, 5 };
      itemTargets = new int[] { -1, 20, 6 };
      gameStarted = false;
      break;
    case 4: 
      currentScreenId = 52;
      boolean hasFreeSlot = pendingMessage == 2630;
      GameBase.setTextId(currentScreenId, 4, 2456);
      // In the price branch menuIndex must be 1..4, since priceTable has four entries and is read
      // at menuIndex - 1. For example, menuIndex 3 gives 650000.
      GameBase.setText(currentScreenId, 3, formatKeyText(2066, hasFreeSlot ? GLLib.getString(menuIndex + 2592) : formatAmount(priceTable[(menuIndex - 1)], true, Integer.MAX_VALUE)));
      GameBase.setItemVisible(currentScreenId, 2, true);
      GameBase.setItemVisible(currentScreenId, 5, false);
      GameBase.setSheetIndex(currentScreenId, 1, hasFreeSlot ? 28 : 18);
      GameBase.setSheetIndex(currentScreenId, 3, 0);
      GameBase.setSheetIndex(currentScreenId, 5, 0);
      // The price branch shows frame menuIndex - 1, e.g. menuIndex 3 gives frame 2. The 2630
      // branch shows frame menuIndex itself.
      GameBase.setFrameIndex(currentScreenId, 1, hasFreeSlot ? menuIndex + 0 : menuIndex - 2 + 1);
      GameBase.setFrameIndex(currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      GameBase.selectItem(currentScreenId, 1);
      itemTargets = new int[] { 14 };
      GameBase.sheetIndex = (hasFreeSlot ? 28 : 18);
      GameBase.entryIndex = -1;
      GameBase.writeItem(currentScreenId, 1);
      break;
    case 8: 
      k = (gameStage != 1 & gameStage != 0 ? 1 : 0) != 0 ? 1 : 0;
      // Label precedence: locked text, then selectedId, then selectedAlt, then the gold amount.
      str = lockedFlag ? GLLib.getString(2555) : selectedId >= 0 ? GLLib.getString(selectedId + 2188) : selectedAlt >= 0 ? GLLib.getString(selectedAlt + 2172) : formatAmount(gold, true, Integer.MAX_VALUE);
      markerCount = 0;
      currentScreenId = 51;
      GameBase.setTextId(51, 8, 154);
      GameBase.setText(currentScreenId, 7, (gameStage == 0) | (gameStage == 1) ? GLLib.getString(2089) : gameStage == 3 ? GLLib.getString(2433) : GLLib.getString(2434));
      GameBase.setText(currentScreenId, 10, str);
      GameBase.setSheetIndex(51, 4, lockedFlag ? 10 : 20);
      if (selectedId >= 0) {
        GameBase.setFrameIndex(51, 4, selectedId + 0);
      }
      if (selectedAlt >= 0) {
        GameBase.setFrameIndex(51, 5, selectedAlt + 8);
      }
      // Runs after the selectedId frame is set, so a locked state always overrides that frame.
      if (lockedFlag) {
        GameBase.setFrameIndex(51, 4, 15);
      }
      // Items 4, 6 and 5 are mutually exclusive. When both selectedId and selectedAlt are set and
      // the screen is not locked, none of them is shown.
      GameBase.setItemVisible(51, 4, lockedFlag ? true : (selectedId >= 0) && (selectedAlt < 0));
      GameBase.setItemVisible(51, 6, (!lockedFlag) && (selectedId < 0) && (selectedAlt < 0));
      GameBase.setItemVisible(51, 5, (!lockedFlag) && (selectedId < 0) && (selectedAlt >= 0));
      GameBase.setText(currentScreenId, 11, formatKeyText(2572, formatAmount(bonusRewardAmount, true, Integer.MAX_VALUE)));
      GameBase.setItemVisible(51, 12, k != 0);
      GameBase.setItemVisible(51, 2, k != 0);
      GameBase.setItemVisible(51, 11, k != 0);
      itemIds = new int[] { 2, 3 };
      itemTargets = new int[] { 10, 11 };
      break;
    }
    // Screens 27 and 28 are not recorded, so leaving a prompt keeps the last non-prompt screen in
    // lastKeyCode.
    if ((currentScreen != 28) && (currentScreen != 27)) {
      lastKeyCode = currentScreen;
    }
    lastScreen = currentScreen;
    nextState = 28;transitionReady = ready;transitionPending = true;pendingRedraw = true;
  }
  
  /**
   * With reset, every saved snapshot keeps getRecordHigh(slot) in its upper 16 bits
   * with the lower 16 zeroed, and the slot state goes to 0. Without it, only a low value of 4
   * advances to 5.
   */
  private static void refreshRow(int slot, boolean reset)
  {
    if (reset)
    {
      for (int i = 0; i < savedStates.length; i++) {
        savedStates[i][slot] = (getRecordHigh(slot) << 16);
      }
      updateSlotState(slot, 0);
    }
    else if (getRecordLow(slot) == 4)
    {
      updateSlotState(slot, 5);
    }
    if (GameBase.isLayerAnimated(slot)) {
      GameBase.clearScreen();
    }
  }
  
  /**
   * Highest baseY + stackHeight among the other non-removed players (in hard mode only those on
   * the board), capped by the given player's own sum. Example: own 10 + 5 = 15, others at most 12,
   * so the result is 12. With no qualifying others it is min(own, 0).
   */
  public static final int getStackedHeight(Player player)
  {
    int i = 0;
    for (int j = 0; j < playerCount; j++) {
      if ((players[j] != player) && (!players[j].folded) && ((!isHardMode()) || (players[j].isPhase3())))
      {
        int k = players[j].bet + players[j].stack;
        if (k > i) {
          i = k;
        }
      }
    }
    return Math.min(player.bet + player.stack, i);
  }
  
  // Sets or clears the given bit of the flag bytes starting at the given offset.
  private static void setFlagBit(int offset, int bit, boolean set)
  {
    // Example: offset 100 and bit 11 give byte 101, bit 3. bit must be non-negative, because
    // % keeps the sign.
    offset += (bit >> 3);
    int i = bit % 8;
    // -1 - (1 << i) equals ~(1 << i), the mask that clears only bit i.
    saveData[offset] = (set ? (byte)((1 << i) | saveData[offset]) : (byte)(-1 - (1 << i) & saveData[offset]));
  }
  
  /**
   * False without a snapshot, or when the low value is 0 or 8. Otherwise filter tests bit
   * 0x2 of the high value, and false tests bit 0x4.
   */
  private static boolean hasFlag(int slot, boolean filter)
  {
    if (savedState == null) {
      return false;
    }
    return (getRecordLow(slot) != 0) && (getRecordLow(slot) != 8) && (((filter) && ((getRecordHigh(slot) & 0x2) != 0)) || ((!filter) && ((getRecordHigh(slot) & 0x4) != 0)));
  }
  
  /**
   * Checks screen-12 items in the order 1, 2, 3, 0. The first one whose frame is 35 or 36 is
   * handled, its slot is deactivated and true is returned. Otherwise input rows are refreshed and
   * the result is false.
   */
  private static boolean handleUnitAction(Player player)
  {
    if (player.isLocal)
    {
      GameBase.selectItem(12, 1);
      if ((GameBase.frameIndex == 35) || (GameBase.frameIndex == 36))
      {
        if (player.isCalled()) {
          sendUnitUpdate(player);
        } else if (difficulty == 0) {
          player.fold();
        } else {
          consecutiveWins = 0;
          if (player.isLocal)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendJoinRequest();
        }
        setSlotActive(1, false);
        refreshRow(12, true);
        return true;
      }
      GameBase.selectItem(12, 2);
      if ((GameBase.frameIndex == 35) || (GameBase.frameIndex == 36))
      {
        sendUnitUpdate(player);
        setSlotActive(2, false);
        refreshRow(12, true);
        return true;
      }
      GameBase.selectItem(12, 3);
      if ((GameBase.frameIndex == 35) || (GameBase.frameIndex == 36))
      {
        if (!player.canRaise()) {
          sendUnitUpdate(player);
        } else if (difficulty == 0) {
          player.commitTarget();
        } else {
          if (player.isLocal)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendCommand(player.stack, 0);
        }
        setSlotActive(3, false);
        refreshRow(12, true);
        return true;
      }
      GameBase.selectItem(12, 0);
      if ((GameBase.frameIndex == 35) || (GameBase.frameIndex == 36))
      {
        if (difficulty == 0) {
          player.fold();
        } else {
          consecutiveWins = 0;
          if (player.isLocal)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendJoinRequest();
        }
        setSlotActive(0, false);
        refreshRow(12, true);
        return true;
      }
      if (isRecordMatch(56))
      {
        if (currentScreen == 35) {
          commitInput(false);
        } else {
          refreshRow(56, true);
        }
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      else if (isRecordMatch(64))
      {
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      if (currentScreen == 35) {
        drawHud(player);
      } else {
        lastScreen = currentScreen;
        // Switches to screen 35 instead of redrawing the HUD when it is not already showing.
        nextState = 35;transitionReady = true;transitionPending = true;pendingRedraw = true;
      }
      // A non-zero saveData[1] enables the 300 ms vibration.
      if (saveData[1] != 0) {
        GLLib.vibrate(300);
      }
      refreshRow(12, true);
      return false;
    }
    drawHud(player);
    return false;
  }
  
  private static void endUnitTurn(Player player)
  {
    animateBet(player, true, true);
    addMessage(player, GLLib.getString(1061));
    if (player.isLocal)
    {
      // Assumes actors, actorTargets and actorDone hold at least 25 entries.
      for (int i = 0; i < 25; i++) {
        if ((!actorDone[i]) && (actors[i] != null) && (actorTargets[i] == player)) {
          actorDone[i] = true;
        }
      }
      blockInput = false;
      refreshRow(64, true);
      refreshRow(65, true);
      refreshRow(11, true);
      refreshRow(12, true);
      refreshRow(14, true);
      if ((gameType == 2) && (currentScreen == 35)) {
        resetSlot(63, 4);
      }
      if (gameType == 2)
      {
        addToTotals(player.stack, true);
        player.setChipsValue(0, false);
      }
      else
      {
        refreshStatus(true);
      }
    }
    // The state becomes 4 whether or not the player was active.
    player.phase = 4;
    // A dead player hands dealer to the next unit found from it.
    if (player.isCurrentPlayer()) {
      dealer = findNextPlayer(player, 4);
    }
    updateButtonStates();
  }
  
  // One byte per (goldTier, unlockStage) pair, four per row, starting at offset 431.
  private static void setByteAt(int goldTier, int unlockStage, int value)
  {
    // Reads the old byte before the write below. cheatFlag is set only when row 7, column 3 goes
    // from 1 to 2.
    if ((goldTier == 7) && (unlockStage == 3) && (getStateByte(goldTier, unlockStage) == 1) && (value == 2)) {
      cheatFlag = true;
    }
    // Example: row 7, column 3 gives 28 + 431 + 3 = 462. unlockStage must be 0..3, or it lands in
    // the next row.
    goldTier = (goldTier << 2) + 431 + unlockStage;
    saveData[goldTier] = ((byte)value);
  }
  
  private static void showUnitInfo(Player player)
  {
    if (player == null) {
      return;
    }
    GameBase.selectItem(9, 41);
    // The start position must be read before the next selectItem call, which replaces drawX and
    // drawY with the target's position.
    int startX = GameBase.drawX;
    int startY = GameBase.drawY;
    GameBase.selectItem(9, player.seat + 14);
    addShotAnim(startX, startY, GameBase.drawX, GameBase.drawY, sprites[7], ordinalOf(settledPot, chipDenominations) + 1, 650, -1, null, isHardMode() ? -1 : currentScreen, false, isHardMode() ? 35 : currentScreen);
  }
  
  /**
   * confirm confirms the edit, false cancels it. On confirm, text shorter than inputMinLength
   * is rejected with a dialog for a few known fields, and the method returns before the screen
   * state is restored.
   */
  private static void commitInput(boolean confirm)
  {
    if (confirm)
    {
      // The length test uses trimmed text, so "ab " counts as 2.
      if ((inputMinLength != -1) && (inputText.trim().length() < inputMinLength))
      {
        if (inputLayer == 60) {
          switch (inputItem)
          {
          case 22: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
            break;
          case 8: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2588), false, 0, true, false, true, 10);
          }
        }
        if (inputLayer == 17) {
          switch (inputItem)
          {
          case 41: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
          }
        }
        if (inputLayer == 61) {
          switch (inputItem)
          {
          case 12: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
          }
        }
        errorShown = true;
        return;
      }
      if ((inputLayer != -1) && (inputItem != -1))
      {
        if (inputLayer == 60)
        {
          // Field 8 stores the text in defaultTitle and displays it masked. Field 22 stores it in
          // statusText and echoes it back unmasked.
          if (inputItem == 8) {
            defaultTitle = inputText.trim();
          }
          if (inputItem == 22) {
            statusText = inputText.trim();
          }
          logBuilder.setLength(0);
          // Builds the displayed text one character per input character, e.g. "abc" becomes "***"
          // for any field other than 22.
          for (int i = 0; i < inputText.trim().length(); i++) {
            logBuilder.append(inputItem == 22 ? String.valueOf(statusText.charAt(i)) : "*");
          }
          inputText = logBuilder.toString();
        }
        GameBase.setText(inputLayer, inputItem, inputText);
      }
    }
    if (confirm)
    {
      if (soundEnabled) {
        startChannel(13, 1, 7);
      }
    }
    else if (soundEnabled) {
      startChannel(12, 1, 7);
    }
    // Restores the snapshot taken when this screen was opened, so savedStates[currentScreen] must
    // already hold it.
    System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
    GameBase.clearScreen();
    String name;
    switch (currentScreen)
    {
    case 8: 
      if (confirm)
      {
        name = GameBase.getText(17, 41).trim();
        // Writes and broadcasts the name only when it differs from the stored one.
        if (!name.equals(readString(104)))
        {
          writePackedString(104, name, 17);
          commonDirty |= true;userDirty |= false;
          updateSelectedLabel();
          sendPlayerInfo();
          drawStatusPanel();
        }
      }
      break;
    case 35: 
      if (confirm)
      {
        if (inputText.length() > 0)
        {
          // Packet layout: two zero ints followed by the string. The length is only written when a
          // connection exists, and nothing is sent otherwise.
          PacketBuffer packet = new PacketBuffer();
          packet.writeInt(0);
          packet.writeInt(0);
          packet.writeString(inputText, true);
          if (connection != null)
          {
            packet.writeLength();
            connection.send(packet.toByteArray());
          }
        }
        // Cleared after confirming. The cancel branch calls inputText.trim(), so inputText must be
        // non-null whenever this screen is cancelled.
        inputText = null;
        GameBase.setTextId(64, 9, 1085);
        GameBase.setDrawFlags(64, 9, 1);
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      else if (inputText.trim().length() == 0)
      {
        GameBase.setTextId(64, 9, 1085);
        GameBase.setDrawFlags(64, 9, 1);
      }
      else
      {
        GameBase.setText(64, 9, inputText);
        GameBase.setDrawFlags(64, 9, 4);
      }
      break;
    }
    backPressed = false;
  }
  
  public static void startChannel(int sound, int loops, int volume)
  {
    // Use the first idle channel; if all three are busy, stop one other than findIndexByCode(0).
    int i = -1;
    for (int j = 0; j < SoundChannels.channelCount; j++) {
      if (!SoundChannels.isPlaying(j))
      {
        i = j;
        break;
      }
    }
    // All three channels are busy. This stops channel 0, or channel 1 when findIndexByCode(0)
    // returns 0.
    if (i == -1)
    {
      int k = findIndexByCode(0);
      for (int m = 0; m < SoundChannels.channelCount; m++) {
        if (m != k)
        {
          SoundChannels.queueStop(m);SoundChannels.processQueue();
          break;
        }
      }
    }
    else
    {
      // An idle channel still gets a stop queued and processed before the new sound is enqueued.
      SoundChannels.queueStop(i);SoundChannels.processQueue();
    }
    SoundChannels.enqueue(sound, loops, channelId, volume, true);SoundChannels.processQueue();
  }

// Round results, menu actions, network packet handling and save initialisation of BoardScreen.

	private static int retryCount;
	private static int pendingStep;
	private static boolean wasWinner;
	private static int previousAction;
	private static Player turnPlayer;
	private static int timeLeft;
	public static int connectionState;
	private static int lobbyState;
	private static boolean reconnecting;
	private static byte[] matchPackWeights = {0, 0, 10, 75, 0, 5, 5, 5};
	private static int pendingAction = -1;
	private static boolean timeoutBlocked;
	private static boolean autoAdvance;
	private static int prizeTier;
	private static String blockedRooms = "";

	private static void refreshStatus(boolean winner) {
		wasWinner = winner;
		int total = readInt(535);
		autoAdvance = false;
		int prize;
		if (isHardMode()) {
			if (gameType != 2) {
				cursorIndex = 0;
				if (wasWinner) {
					// A winner's place is one less than the number of active units, not 0.
					cursorIndex = countActiveUnits(false, true) - 1;
				}
				else if (localPlayer.stack <= 0) {
					// rank the local player among those still in the round
					for (int i = 0; i < playerCount; i++) {
						// The local player ranks one lower for every other player still in the
						// round who has winnings, or who has none but a higher agent id.
						if (players[i] != null && players[i] != localPlayer && (players[i].isPhase3() || players[i].isPhase2())) {
							if (players[i].stack > 0)
								cursorIndex++;
							else if (players[i].seat > localPlayer.seat)
								cursorIndex++;
						}
					}
				}
			}

			if (gameType == 2) {
				prize = localPlayer.stack;
				cursorIndex = countActiveUnits(false, true) - 1;
				autoAdvance = prize > 0;
			}
			else if (gameType == 1) {
				int tier = saveData[423];
				applyBonus(7, cursorIndex);

				if (cursorIndex < layout[layout.length - 1].length) {
					advanceFrame(layout[layout.length - 1][cursorIndex]);
				}

				// Column 0 of a tierPrizes row is never used as a prize: place 0 reads column 1, and
				// a place at or past the last column pays 0.
				if (cursorIndex < tierPrizes[tier].length - 1) {
					prize = tierPrizes[tier][cursorIndex + 1];
				}
				else {
					prize = 0;
				}

				if (cursorIndex == 0) {
					autoAdvance = true;
					tier++;
					// The tier advances only on a win and wraps, so with three tierPrizes rows tier 2
					// goes back to 0; any other placing resets it to 0.
					saveData[423] = (byte)(tier % tierPrizes.length);
				}
				else {
					saveData[423] = 0;
				}
			}
			else if (gameType == 0 && cursorIndex < 3) {
				if (cursorIndex == 0)
					applyBonus(5, 1);

				// Only places 0 to 2 reach this line, so the levelPrizes row for prizeTier must have
				// at least four entries.
				prize = levelPrizes[prizeTier][cursorIndex + 1];
				autoAdvance = true;
			}
			else {
				prize = 0;
			}
			total += prize;
			addToTotals(prize, false);
			if (isHardMode() && bonusEnabled && localPlayer != null) {
				// Read from offset 535 again after addToTotals rather than taken from total.
				localPlayer.bankroll = readInt(535);
			}
			if (autoAdvance)
				unlockAchievement(34);
		}
		else {
			autoAdvance = connectStep == 9;
			if (gameType == 2) {
				prize = localPlayer.stack;
				total += prize;
				cursorIndex = autoAdvance ? 0 : playerCount;
				addToTotals(localPlayer.stack, true);
				localPlayer.setChipsValue(0, false);
				// cursorIndex above was set from the connectStep test, but the result flag shown
				// to the player is replaced here by whether the winnings beat costLimit.
				autoAdvance = prize > costLimit;
			}
			else if (cursorIndex != -1 && cursorIndex < prizeAmounts.length && prizeAmounts[cursorIndex] != -1) {
				prize = prizeAmounts[cursorIndex];
			}
			else {
				prize = 0;
			}
		}

		GameBase.setText(84, 4, formatAmount(costLimit, false, Integer.MAX_VALUE));
		GameBase.setText(84, 12, formatValue(total));
		GameBase.setText(84, 11, formatValue(lastScore));
		GameBase.setText(84, 8, formatValue(prize));
		// A cursorIndex of -1 shows "-"; any other place shows string cursorIndex + 1091.
		GameBase.setText(84, 6, cursorIndex != -1 ? GLLib.getString(cursorIndex + 1091) : "-");
		GameBase.setTextId(84, 2, autoAdvance ? 1066 : 1067);
		drawStatusPanel();
		lastScreen = currentScreen;
		nextState = 50;
		transitionReady = true;
		transitionPending = true;
		pendingRedraw = true;
	}

	// The shop state (gameMode, as the store and code-entry screens poll it) picks the step.
	private static final void runStateMachine(boolean refresh) {
		// Actions 7 and 2 keep their value, while any other action is replaced by the current menu
		// result.
		if (refresh && gameMode != 7 & gameMode != 2) {
			gameMode = GLLib.getMenuResult();
		}
		switch (gameMode) {
		case 0:
			try {
				GLLib.setLanguage(countries[localeIndex] == "vi" ? "vs" : countries[localeIndex]);
				GLLib.loadStrings();
				if (needsReload()) {
					reload();
				}
			} catch (Exception e) {}
			// The menu result is read again even when loading strings or reloading threw an
			// exception.
			gameMode = GLLib.getMenuResult();
			break;

		case 1:
			previousAction = gameMode;
			openScreen(2, 13, true);
			break;

		case 2:
			if (!"http_2d".equals(getCashLabel())) {
				setFlagBit(531, 0, true);
				commonDirty |= true;
				userDirty = userDirty;
			}
			break;

		case 3:
			openScreen(22, 13, true);
			if (!"http_2d".equals(getCashLabel())) {
				GLLib.setLanguage(countries[localeIndex] == "vi" ? "vs" : countries[localeIndex]);
				GLLib.loadStrings();
				try {
					if (needsReload()) {
						reload();
					}
				} catch (Exception e) {}
			}
			break;

		case 6:
			resetLobbyState();
			break;

		case 7:
			if (soundEnabled) {
				startChannel(13, 1, 7);
			}
			startMatch();
			openScreen(4, 13, true);
			break;

		case 8:
			openScreen(22, 13, true);
			break;

		case 9:
			openScreen(2, 13, true);
			break;

		case 10:
			resetLobbyState();
			break;

		case 11:
			if (!"http_2d".equals(getCashLabel())) {
				GLLib.loadStrings();
				gameMode = GLLib.getMenuResult();
				try {
					if (needsReload()) {
						reload();
					}
				} catch (Exception e) {}
				openScreen(2, 13, true);
				break;
			}
			// Reached only when the cash label is "http_2d"; the other path breaks after opening
			// screen 2.
			resetLobbyState();
			break;

		case 12:
			if (!"http_2d".equals(getCashLabel())) {
				setFlagBit(531, 0, true);
				commonDirty |= true;
				userDirty = userDirty;
				previousAction = 12;
			}
			break;

		default:
			break;
		}
	}

	private static void rollItemDrop(boolean force) {
		int value = GLLib.random(0, 100);
		// A roll below 10 in mode 2 or below 15 in mode 1 drops an item, and force drops one
		// whatever the roll.
		if ((gameType == 2 && value < 10 || gameType == 1 && value < 15) | force) {
			int item = GLLib.random(0, 16);
			// The item goes into the first free slot, marked -1. When the pool is full it is lost,
			// but itemTimer is still reset.
			for (int i = 0; i < itemPool.length; i++) {
				if (itemPool[i] == -1) {
					itemPool[i] = item;
					break;
				}
			}
			if (!busy)
				busy = popPendingIndex();
			itemTimer = 0;
		}
	}

	private static int countPlayersInHand(boolean skipAllIn) {
		int count = 0;
		for (int i = 0; i < playerCount; i++) {
			// Every players entry below playerCount must be non-null.
			if (!players[i].folded && (!skipAllIn || !players[i].eliminated)) {
				count++;
			}
		}
		return count;
	}

	private static void drawOverlays(boolean loop) {
		if (actors != null && !isRecordMatch(56)) {
			// effectData holds 13 ints per effect: position at 7 and 8, owning screen at 12
			for (int i = 0; i < 25; i++) {
				int base = i * 13;
				if (actorStates[base + 12] == currentScreen && !actorDone[i] && actors[i] != null && loop == slotLoop[i]) {
					int x = actorStates[base + 7];
					int y = actorStates[base + 8];
					SoundChannels effect = actors[i];
					effect.posX = x;
					effect.posY = y;
					actors[i].render();
				}
			}
		}
	}

	private static Player playerAt(int index) {
		// Any index outside the array, including a negative byte, gives null, and callers then
		// drop the rest of that packet.
		if (players == null || index < 0 || index >= players.length) {
			return null;
		}
		return players[index];
	}

	private static void processIncomingPackets(boolean drainAll) {
		if (connection != null) {
			byte[] packet;
			do {
				packet = connection.receive();
				if (packet != null) {
					PacketBuffer buffer = new PacketBuffer();
					buffer.readLimit = packet.length;
					buffer.position = 0;
					System.arraycopy(packet, 0, buffer.buffer, 0, buffer.readLimit);
					// protocol version check
					short version = buffer.getShort();
					if (version != 4) {
						openDialog(formatKeyArgs(2665, new String[]{String.valueOf(4), String.valueOf(version)}), true, 5, true, true, true, 11);
						connection.disconnect();
					}
					else {
						short command = buffer.getShort();
						buffer.getInt();
						switch (command) {
						case 1: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							String text = player.chatText = buffer.readString(true);
							player.chatTimer = 3000;
							GameBase.setText(64, 4,
									new StringBuffer().append(GameBase.getText(64, 4)).append(player.isLocal ? "\n\\2" : "\n\\3")
									.append(player.displayName()).append(":\\0 ").append(text).toString());
							break;
						}
						case 3:
							loadGameState(buffer);
							break;

						case 5: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							readPlayerState(buffer, player, false);
							updateButtonStates();
							break;
						}

						case 6: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							(turnPlayer = player).startTurn(0);
							turnStarted = true;
							if (handleUnitAction(turnPlayer)) {
								pendingStep = 2;
							}
							else {
								pendingStep = 5;
							}
							if (turnPlayer.isLocal) {
								// On the local player's turn, event 16 is scheduled after 400 ms
								// when the seat moved away from dealer, or on a later turn
								// while sprite 2 is not shown.
								if (turnPlayer != dealer || turnCount > 0 && !hasSprite(sprites[2], -1)) {
									scheduleEvent(16, 400L, 1, currentScreen, true);
								}
								turnCount++;
							}
							break;
						}
						case 7:
							timeLeft = buffer.getInt();
							showCounter();
							break;

						case 8: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							animateBet(player, true, true);
							player.highlightTimer = 0;
							addMessage(player, GLLib.getString(1060));
							if (player.isCurrentPlayer()) {
								dealer = findNextPlayer(player, 4);
							}
							updateButtonStates();
							if (!tournamentStarted && (gameType == 0 || gameType == 1)) {
								Connection.showMessage(roomName);
							}
							break;
						}
						case 10: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player != null) {
								endUnitTurn(player);
							}
							break;
						}
						case 14:
							onRoundStart(buffer);
							break;

						case 15:
							readPlayerUpdate(buffer);
							break;

						case 16: {
							gameType = buffer.readByte();
							buffer.readByte();
							pendingStep = 12;
							break;
						}
						case 19: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							player.fold();
							if (player.isLocal) {
								refreshRow(11, true);
								refreshRow(12, true);
								refreshRow(14, true);
							}
							pendingStep = 2;
							break;
						}
						case 21: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							player.settleToChipsLeft();
							pendingStep = 2;
							break;
						}

						case 23: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							player.settleToChipsLeft();
							pendingStep = 2;
							break;
						}

						case 25: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							int bet = buffer.getInt();
							int stack = buffer.getInt();
							player.setStack(stack);
							// totalBet is the new stack plus the bet from the same packet.
							player.totalBet = stack + bet;
							GLLib.log("=======================");
							if (!player.isLocal) {
								showNotice(2, false);
							}
							pendingStep = 2;
							break;
						}
						case 26:
							readHandStart(buffer);
							break;

						case 27:
							sendPacketBatch(buffer);
							break;

						case 28:
							recordMarker(readCard(buffer));
							startRound();
							break;

						case 29:
							recordMarker(readCard(buffer));
							startRound();
							break;

						case 30:
							readPlayers(buffer);
							break;

						case 33: {
							// The fields of this command are read and then discarded.
							buffer.getInt();
							buffer.readByte();
							buffer.readByte();
							break;
						}
						case 43:
							connectionState = 1;
							bonusCount = 0;
							queueData(25, matchPackWeights, false);
							connected = true;
							lobbyState = 5;
							GLLib.log("Connected successfully");
							timerActive[8] = false;
							reconnecting = false;
							Connection.clearMessages();
							retryCount = 0;
							break;

						case 45: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							// The old name and level are kept before they are overwritten, so the
							// rename and level-up messages appear only when a value really
							// changed.
							String oldName = player.displayName();
							int oldLevel = player.level;
							player.level = buffer.readByte();
							player.experience = buffer.getInt();
							player.bankroll = buffer.getInt();
							player.setName(buffer.readString(true));
							readPlayerFlags(buffer, player);
							if (currentScreen == 35) {
								GameBase.clearScreen();
							}
							if (oldName != null && !oldName.equals(player.displayName())) {
								addMessage(null,
										new StringBuffer()
										.append(formatWithArg(new StringBuffer().append(oldName).append(" ")
										.append(GLLib.getString(1059)).toString(), player.displayName())).append("\\0").toString());
							}
							if (oldLevel != player.level) {
								addMessage(null,
										new StringBuffer().append(player.displayName()).append(" ").append(GLLib.getString(1063))
										.toString());
							}
							break;
						}
						case 48:
							switch (buffer.readByte()) {
							case 0:
							case 1:
								GLLib.log("Can't join room");
								lastScreen = currentScreen;
								nextState = 37;
								transitionReady = true;
								transitionPending = true;
								pendingRedraw = true;
								blockedRooms = new StringBuffer().append(blockedRooms).append(",").append(roomName).toString();
								// Inside this do-while, continue skips straight to the loop
								// condition, the same as break here.
								continue;

							default:
								continue;
							}

						default:
							GLLib.log("!! Unknown command !!");
							break;
						}
					}
				}
			} while (packet != null && (connectStep == pendingStep || drainAll));
		}
	}

	private static void resetSlots(boolean reset) {
		if (reset) {
			for (int i = 0; i < savedStates.length; i++) {
				for (int j = 0; j < savedState.length; j++) {
					// Each row gets getRecordHigh(j) in its upper 16 bits with the lower 16 bits
					// zero, so 3 becomes 196608. updateSlotState(j, 0) runs once per row, so
					// savedStates.length times for each j, and every row must be at least
					// savedState.length long.
					savedStates[i][j] = getRecordHigh(j) << 16;
					updateSlotState(j, 0);
				}
			}
		}
		else {
			for (int i = 0; i < savedState.length; i++) {
				updateSlotState(i, 0);
			}
		}
		GameBase.clearScreen();
	}

	private static void fillSlotFlags(boolean active) {
		for (int i = 0; i < cellActive.length; i++) {
			cellActive[i] = active;
		}
	}

	private static void initGameState(boolean badMemCard) throws StoreException {
		soundEnabled = true;
		debugEnabled = true;
		clearBytes(saveData);

		// Offset 535 starts at -1 when badMemCard is set, otherwise at 0.
		writeIntAt(535, !badMemCard ? 0 : -1);
		saveData[463] = -1;
		long time = System.currentTimeMillis();
		// The 64-bit clock value is split across two ints: its high half at offset 464 and its low
		// half at 468.
		writeIntAt(464, (int)(time >> 32));
		writeIntAt(468, (int)time);
		saveData[551] = 1;

		setFlagBit(472, 0, true);
		setFlagBit(488, 0, true);
		setFlagBit(122, 0, false);
		setFlagBit(530, 0, false);
		setFlagBit(531, 0, false);
		setFlagBit(591, 0, false);

		for (int i = 1; i < 16; i++)
			setFlagBit(488, i, false);

		for (int i = 0; i < 8; i++)
			setFlagBit(486, i, false);

		// Sixteen two-byte values, covering offsets 491 to 522.
		for (int i = 0; i < 16; i++)
			writeShortAt((i << 1) + 491, 0);

		for (int i = 0; i < 8; i++)
			setFlagBit(487, i, false);

		for (int i = 0; i < 8; i++)
			setFlagBit(485, i, false);

		for (int i = 0; i < 8; i++) {
			setFlagBit(590, i, false);
			// Of the eight bits at 588, only bit 7 starts set.
			setFlagBit(588, i, i == 7);
		}
		saveData[532] = 1;
		saveData[2] = 1;
		saveData[3] = 1;
		setByteAt(0, 0, 1);

		// Any existing "com" store is deleted so that it does not outlive the fresh save data.
		if (GLLib.findStore("com") != null)
			StoreManager.deleteStore("com");

		commonDirty |= true;
		userDirty |= true;
		saveSettings();
		bonusCount = 0;
		menuIndex = 0;
		prizeTier = 0;
	}

	private static void scheduleTimeout(boolean value) {
		if (!timeoutBlocked) {
			// Nothing is scheduled while timeoutBlocked is set; otherwise event 10 or event 9 fires after
			// 250 ms.
			if (value)
				scheduleEvent(10, 250L, 1, currentScreen, true);
			else
				scheduleEvent(9, 250L, 1, currentScreen, true);
		}
	}


    @Override
    public final void update()
    {
        try
        {
            frameDelta = GLLib.frameTime;
            for(int i = 0; i < 5; i++)
                if(effects != null && effects[i] != null)
                    effects[i].advance(frameDelta);

            if(boardActive)
            {
                // active lasts only one frame after a quick tap, and hasPendingAction clears it
                // too.
                if(active || hasPendingAction)
                    active = false;
                for(int k = 0; k < savedState.length; k++)
                {
                    // Touch selection is allowed only on cells in state 4, and only while all
                    // cells are idle and no tap is pending.
                    if(getRecordLow(k) != 4 || !allCellsIdle || tapPending || !cellActive[k])
                        continue;
                    int itemCount = GameBase.getItemCount(k);
                    short cellX = cellStartX[k];
                    short cellY = cellStartY[k];
                    // Topmost item first, so the first hit wins
                    for(int r = itemCount - 1; r >= 0; r--)
                    {
                        // selectItem loads this item's state into the TileScene statics. visible,
                        // itemEnabled and focused are valid only after it.
                        GameBase.selectItem(k, r);
                        if(!GameBase.visible || !GameBase.itemEnabled)
                            continue;
                        computeBounds(k, r, boardCorners, cellX, cellY);
                        boolean touched = hitTestRect(boardCorners, 0) || intersectsRect(boardCorners, 0);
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
                                GameBase.setItemCheck(prevRow, prevCol, false);
                            GameBase.setItemCheck(k, r, true);
                            activeScreen = k;
                            selectedItem = r;
                            endRow = k;
                            endCol = r;
                            dragEnabled = true;
                            isReady = true;
                            if(lastMenuId != -1)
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
                            GameBase.setItemCheck(prevScreen, prevItem, false);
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
                        GameBase.selectItem(activeScreen, selectedItem);
                        GameBase.focused = !GameBase.focused;
                        // writeItem stores the toggled focused flag back to the item selected
                        // above.
                        GameBase.writeItem(activeScreen, selectedItem);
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
                    GameBase.selectItem(lastSubId, lastMenuId);
                    if(getRecordLow(lastSubId) == 4 && GameBase.visible)
                        setCursor(lastSubId, lastMenuId);
                    break;

                case 18:
                    GameBase.selectItem(0, 0);
                    if(getRecordLow(0) == 4 && GameBase.visible)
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
            // active, not paused and positive. Its timerFired entry is true for exactly one frame. For
            // example, 50 minus 33 leaves 17, then the next step gives -16, which fires and clamps
            // to 0 so it does not fire again.
            for(int i = 0; i < 11; i++)
            {
                timerFired[i] = false;
                if((timerScreens[i] == currentScreen || timerScreens[i] == -1) && timerActive[i] && !timerPaused[i] && timers[i] > 0L)
                {
                    timers[i] = timers[i] - delta;
                    if(timers[i] <= 0L)
                    {
                        timerFired[i] = true;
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
                if(currentScreen == 41 && GameBase.isItemVisible(76, 7))
                    GameBase.setRangeEnabled(76, 7, 7, false);
                else
                if(GameBase.isItemVisible(76, 7))
                    GameBase.setRangeEnabled(76, 7, 7, true);
                if(currentScreen == 43 && GameBase.isItemVisible(76, 8))
                    GameBase.setRangeEnabled(76, 8, 8, false);
                else
                if(GameBase.isItemVisible(76, 8))
                    GameBase.setRangeEnabled(76, 8, 8, true);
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
            // The back key is read before the leave below; screen 35 reads it at the end of its update.
            if(currentScreen != 35)
                runUpdate();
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
                for(int i = 0; i < savedState.length; i++)
                    if(getRecordLow(i) != 0)
                    {
                        GameBase.updateAnimation(i);
                        if(GameBase.isLayerDone(i))
                        {
                            // When a cell's animation finishes it steps 3 to 4, 6 to 7 and 7 to 0.
                            // The 6 to 7 step raises hasPendingAction, which the next frame
                            // consumes by clearing active and isReady.
                            switch(getRecordLow(i))
                            {
                            case 3:
                                updateSlotState(i, 4);
                                break;

                            case 6:
                                updateSlotState(i, 7);
                                hasPendingAction = true;
                                break;

                            case 7:
                                updateSlotState(i, 0);
                                break;
                            }
                        } else
                        if(getRecordLow(i) != 4)
                            allCellsIdle = false;
                    }

                for(int i = 0; i < savedState.length; i++)
                    if(getRecordLow(i) == 4)
                        GameBase.notifySlots(i, frameDelta);

                if(GLLib.isPointerReleased(0))
                    dragEnabled = false;
            }
            if(dragging && !frozen && currentScreen != 4)
                SoundChannels.processQueue();
            applyPendingNav();
            // Hit counts last for one frame only.
            for(int i = 0; i < hitCounts.length; i++)
                if(hitCounts[i] > 0)
                    hitCounts[i] = 0;
            // The frame ends by writing the records that commonDirty / userDirty mark as changed.
            saveSettings();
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
            else
                GLLib.log("Global exception: " + throwable);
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
        for(int i = 0; i < ResourceLoader.defaultCount; i++)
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
        for(int i = 0; i < ResourceLoader.defaultCount; i++)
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

    private static int[] hitCounts = new int[20];
    private static long nowMillis;
    private static long lastPressMillis;
    private static boolean dragging;
    private static boolean allCellsIdle;
    private static boolean tapPending;
    private static long lastTapTime;
    private static int endRow;
    private static int endCol;


	private static int straightTop;
	private static int handFlushSuit;
	private static int flushHigh;
	private static int straightHigh;
	private static int tripRank;
	private static int rankMask;
	private static boolean cursorSet;
	private static int cursorItem;
	private static int cursorFocus;

	/**
	 * Returns true when a member of the first lobby entry has our credential but a session id
	 * other than "S" plus playerId, meaning the same account is present in another session. An
	 * empty list "[]" returns false without parsing.
	 */
	private static boolean hasOtherLobbyMember(String jsonResponse) {
		boolean found = false;

		if (!"[]".equals(jsonResponse)) {
			try {
				JsonNode json = new JsonNode(jsonResponse);
				json = json.getArray("json")[0];

				JsonNode[] members = json.getArray("members");

				for (int i = 0; i < members.length; i++) {
					String credential = Connection.getCredential();
					String memberCredential = members[i].getString("credential");
					String memberSessionId = members[i].getString("session_id");

					if (credential.equals(memberCredential)
							&& !new StringBuffer().append("S").append(playerId).toString().equals(memberSessionId)) {
						return true;
					}
				}
			} catch (Exception e) {
				// a malformed response counts as no other member
			}
		}

		return found;
	}

	private static void markCell(int pack, int entry) {
		// Clears bit 0 and sets bit 2. For example, a cell value of 3 becomes 6.
		cellFlags[pack][entry] &= -2;
		cellFlags[pack][entry] |= 4;
	}

	// picks the first lobby whose id is not listed yet and stores its id and address
	private static boolean loadLobby(String jsonResponse) {
		JsonNode lobby = null;
		try {
			JsonNode json = new JsonNode(jsonResponse);
			JsonNode[] lobbies = json.getArray("json");

			// check for a lobby not used yet
			for (int i = 0; i < lobbies.length; i++) {
				String id = lobbies[i].getString("id");
				// This is a substring match, so an id contained inside a longer listed id also
				// counts as listed.
				if (blockedRooms.indexOf(id) == -1) {
					lobby = lobbies[i];
					break;
				}
			}

			// No lobby available
			if (lobby == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		// Once a lobby is picked the result is true even if reading its fields throws. Any field
		// not yet assigned keeps its previous value.
		try {
			roomName = lobby.getString("id");
			lobbyAddress = Connection.buildAddress(lobby.getString("lobby_host"), lobby.getInt("lobby_port"));
		} catch (Exception e) {

		}
		return true;

	}

	private static void runEventLoop(int layerNo, int layerFlags) {
		int layerEnd = GameBase.selectLayerData(layerNo);
		int itemIdx = 0;
		// Items are read in order until curPos reaches the layer end returned by selectLayerData.
		// Only opcodes 0, 12 and 17 load a resource.
		while (GameBase.curPos < layerEnd) {
			GameBase.readItemHeader(itemIdx);
			GameBase.readItemBody(GameBase.curOpcode);
			switch (GameBase.curOpcode) {
				case 0:
				case 12:
				case 17:
					setSpriteFlag("/3", GameBase.sheetIndex, 12, -1, false);
					break;
				default:
					break;
			}
			itemIdx++;
		}
	}

	private static void setCursor(int itemIdx, int focusIdx) {
		cursorFocus = focusIdx;
		cursorItem = itemIdx;
		cursorSet = true;
		GameBase.selectItem(cursorItem, cursorFocus);
		// Every call flips cursorToggle between selectItem and writeItem, so the new cursor item
		// is written in the flipped state.
		GameBase.visible = !GameBase.visible;
		GameBase.writeItem(cursorItem, cursorFocus);
	}

	private static void beginSlide(int startValue, int endValue) {
		// Item 91 focus 8 is selected only to read the frame height used as the margin. Focus 6
		// then supplies the track position and size.
		GameBase.selectItem(91, 8);
		int margin = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
		activeWidgetId = 91;
		activePanelId = 6;
		GameBase.selectItem(activeWidgetId, activePanelId);
		int top = GameBase.drawY;
		// For example, itemH 200 with margin 12 gives a 176-pixel track starting 12 below the item
		// top.
		trackWidth = GameBase.itemH - 2 * margin;
		trackLeft = top + margin;
		// All slider fields must be set before applySliderToWidget reads them.
		sliderMin = startValue;
		sliderMax = endValue;
		sliderAmount = startValue;
		sliderStep = 1;
		sliderVertical = true;
		applySliderToWidget();
	}

	private static final void clearRange(int flagGroup, int count) {
		int i = 0;
		while (i < count) {
			// The mask bit index is shifted by indexOffset. Each marked slot gets string 2212;
			// its price stays, since a sale refunds half of it.
			if (isFlagSet(flagGroup, indexOffset + i)) {
				itemNames[i] = GLLib.getString(2212);
			}
			i++;
		}
	}

	// reads a per-tier state byte from the save data
	private static int getStateByte(int goldTier, int unlockStage) {
		// Each tier owns 4 bytes from offset 431, so unlockStage must be 0-3. For example, tier 2,
		// stage 1 reads byte 440. The byte is returned signed.
		return saveData[goldTier * 4 + 431 + unlockStage];
	}

	private static void ensureStateSet(int goldTier, int unlockStage) {
		// Writes 1 only when the state is still 0, so a higher stage already reached is kept.
		if (getStateByte(goldTier, unlockStage) == 0) {
			setByteAt(goldTier, unlockStage, 1);
		}
	}

	private static byte packCard(int rank, int suit) {
		// Bits 0-3 hold the rank and bits 4-5 the suit. For example, rank 12, suit 3 packs to 0x3C
		// = 60.
		return (byte) ((suit & 3) << 4 | (rank & 15));
	}

	public static final boolean containsCard(int rank, int suit) {
		for (int i = 0; i < activeCount; i++) {
			// An empty slot (-1) reads as rank -1 and suit -1, so it never matches a real card.
			// Only the first activeCount entries (the board cards dealt) are searched.
			if ((cardIds[i] == -1 ? -1 : cardIds[i] & 15) == rank
					&& (cardIds[i] == -1 ? -1 : cardIds[i] >> 4 & 3) == suit) {
				return true;
			}
		}
		return false;
	}

	public static int compareInts(int a, int b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	private static void applyCountFlags(int totalCount, int usedCount) {
		// Saving needs more than 10 unused. For example, with total 20, used 9 passes and used 10
		// fails.
		boolean canSave = usedCount + 10 < totalCount;
		boolean canOverwrite = usedCount > 1;
		GameBase.setItemVisible(74, 20, canSave);
		GameBase.setItemVisible(74, 19, canOverwrite);
		GameBase.setItemVisible(74, 24, canSave || canOverwrite);
		GameBase.setItemVisible(74, 18, totalCount - usedCount >= 3);
		GameBase.setItemVisible(74, 17, totalCount - usedCount >= 3);
		if (totalCount == 0) {
			GameBase.setItemVisible(74, 25, true);
		}
	}

	private static boolean applyBonus(int type, int value) {
		boolean newRecord = true;

		switch (type) {
			case 0:
				int wonIdx = gameType * 2 + 26;
				// Counters are stored as 16-bit big-endian pairs. For example, bytes 0x01, 0x2C
				// read as 300, and adding value gives the new total written back.
				int totalWon = (saveData[wonIdx] & 255) << 8 | saveData[wonIdx + 1] & 255;
				writeShortAt(wonIdx, totalWon + value);
				break;

			case 1:
				// In hard mode each gameType has its own 4-byte record at 32 + mode*4; otherwise
				// one shared record sits at 44.
				int scoreIdx = isHardMode() ? gameType * 4 + 32 : 44;
				int currentHigh = readInt(scoreIdx);
				if (value > currentHigh) {
					writeIntAt(scoreIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 2:
				int levelIdx = gameType * 4 + 53;
				int currentHighLevel = readInt(levelIdx);
				if (value > currentHighLevel) {
					writeIntAt(levelIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 3:
				int bbIdx = 5;
				int totalBigBlinds = (saveData[bbIdx] & 255) << 8 | saveData[bbIdx + 1] & 255;
				writeShortAt(bbIdx, totalBigBlinds + value);
				break;

			case 4:
				int poolIdx = 7;
				int totalPool = (saveData[poolIdx] & 255) << 8 | saveData[poolIdx + 1] & 255;
				writeShortAt(poolIdx, totalPool + value);
				break;

			case 5:
				int streakIdx = 13;
				int totalStreak = (saveData[streakIdx] & 255) << 8 | saveData[streakIdx + 1] & 255;
				writeShortAt(streakIdx, totalStreak + value);
				break;

			case 6:
				int handIdx = gameType * 4 + 70;
				// Get the current value
				int currentHand = readInt(handIdx);
				if (value > currentHand) {
					writeIntAt(handIdx, value);
					// A new hand record also rewrites the level map at 82 + mode*5.
					unpackLevelMap(gameType * 5 + 82);
				} else {
					newRecord = false;
				}
				break;

			case 7:
				switch (value) {
					case 0:
					case 1:
					case 2:
						// Values 0, 1 and 2 bump the counters at 97, 99 and 101 by one. Other
						// values change nothing but still report a new record.
						int resultIdx = value * 2 + 97;
						int totalResult = (saveData[resultIdx] & 255) << 8 | saveData[resultIdx + 1] & 255;
						writeShortAt(resultIdx, totalResult + 1);
						break;
				}
				break;

			case 8:
				int pointsIdx = 15;
				// The points total is clamped so it never goes below zero.
				writeIntAt(pointsIdx, Math.max(readInt(pointsIdx) + value, 0));
				break;

			case 9:
				int adIdx = 24;
				int totalAds = (saveData[adIdx] & 255) << 8 | saveData[adIdx + 1] & 255;
				writeShortAt(adIdx, totalAds + value);
				break;

			case 10:
				int usIdx = 19;
				int currentUs = readInt(usIdx);
				// This record is kept only while gameType is 2. In any other mode the result is
				// false.
				if (gameType == 2 && value > currentUs) {
					writeIntAt(usIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 11:
				int itIdx = 23;
				int currentIt = saveData[itIdx] & 255;
				if (value > currentIt) {
					// This stat is a single unsigned byte. Values above 255 wrap when cast, since
					// the compare is against 0..255.
					saveData[itIdx] = (byte) value;
				} else {
					newRecord = false;
				}
				break;

			case 12:
				int champIdx = 9;
				int totalChamp = (saveData[champIdx] & 255) << 8 | saveData[champIdx + 1] & 255;
				writeShortAt(champIdx, totalChamp + value);
				break;

			case 13:
				int aiIdx = 11;
				int totalAiTeam = (saveData[aiIdx] & 255) << 8 | saveData[aiIdx + 1] & 255;
				writeShortAt(aiIdx, totalAiTeam + value);
				break;
		}

		// newRecord is false only for a record type whose value did not beat the stored one.
		// Accumulating counters always report true.
		if (newRecord) {
			commonDirty = commonDirty;
			userDirty |= true;
		}

		return newRecord;
	}

	private static void beginSlideAlt(int startValue, int endValue) {
		// Same as beginSlide, but it measures on item 78 focus 15 and tracks focus 14.
		GameBase.selectItem(78, 15);
		int margin = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
		activeWidgetId = 78;
		activePanelId = 14;
		GameBase.selectItem(activeWidgetId, activePanelId);
		int top = GameBase.drawY;
		trackWidth = GameBase.itemH - 2 * margin;
		trackLeft = top + margin;
		sliderMin = startValue;
		sliderMax = endValue;
		sliderAmount = startValue;
		sliderStep = 1;
		sliderVertical = true;
		applySliderToWidget();
	}

	/**
	 * Each suitMasks entry holds one suit's ranks as bits 0 to 12, with bit 12 the Ace (see 4111 =
	 * bits 0-3 plus 12). The result is 10 royal flush, 9 straight flush, 8 four of a kind, 7 full
	 * house, 6 flush, 5 straight, 4 three of a kind, 3 two pair, 2 pair, 1 high card.
	 * partialKickers and firstSuits receive the five cards' ranks and suits.
	 */
	public static byte evaluateHand(int[] suitMasks, int[] partialKickers, int[] firstSuits) {
		straightTop = 0;
		handFlushSuit = 0;
		flushHigh = 0;
		straightHigh = 0;
		tripRank = 0;
		rankMask = 0;
		int found = 0;
		int state = 9;

		// each check falls back to the next lower hand type when it finds nothing
		for (int pass = 0; pass < 6; pass++) {
			switch (state) {
				case 9: // straight and flush detection
				{
					for (int k = 0; k < 4; k++)
						rankMask |= suitMasks[k];

					boolean hasStraight = false;
					// Window j covers bits j to j+4, so straightTop ranges from 4 up to 12
					// (Ace-high). Scanning from the top keeps the highest straight.
					for (int j = 8; j >= 0 && !hasStraight; j--) {
						if ((rankMask >> j & 31) == 31) {
							straightTop = j + 4;
							hasStraight = true;
						}
					}
					// Ace-low straight (A,2,3,4,5)
					if (!hasStraight && (rankMask & 4111) == 4111) {
						straightTop = 3;
						hasStraight = true;
					}
					// flush detection (needs 5+ same suit)
					boolean hasFlush = false;
					for (int j = 0; j < 4 && !hasFlush; j++) {
						if (suitMasks[j] > 0) {
							int cnt = 0;
							for (int k = 0; k < 13; k++) {
								if ((1 << k & suitMasks[j]) != 0)
									cnt++;
								if (cnt == 5) {
									handFlushSuit = j;
									for (int m = 13; m > 4; m--) {
										if ((suitMasks[j] >> m & 1) == 1) {
											flushHigh = m;
											break;
										}
									}
									hasFlush = true;
									break;
								}
							}
						}
					}
					found = 0;
					if (hasStraight && hasFlush) {
						int suitedRanks = rankMask & suitMasks[handFlushSuit];
						for (int top = straightTop; top >= 3; top--) {
							if ((suitedRanks >> top - 4 & 31) == 31) {
								straightHigh = top;
								for (int k = 0; k < 5; k++) {
									partialKickers[k] = straightHigh - k;
									firstSuits[k] = handFlushSuit;
								}
								// check for royal flush (Ten, Jack, Queen, King, Ace)
								if (straightHigh != 12) {
									found = 9;
									break;
								} else {
									found = 10;
									break;
								}
							}
						}
						// The Ace-low straight flush matches when the flush suit holds A-2-3-4-5,
						// whatever other ranks it holds.
						if (found == 0 && (suitedRanks & 4111) == 4111) {
							straightHigh = 3;
							for (int k = 0; k < 4; k++) {
								partialKickers[k] = straightHigh - k;
								firstSuits[k] = findFirstSetBit(suitMasks, partialKickers[k]);
							}
							partialKickers[4] = 12;
							firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
							found = 9;
						}
					}
					if (found == 0 && hasFlush)
						found = 6;
					else if (found == 0 && hasStraight)
						found = 5;

					if (found == 6) { // Flush hand assembly
						straightHigh = flushHigh;
						partialKickers[0] = flushHigh;
						firstSuits[0] = handFlushSuit;

						int flushRanks = suitMasks[handFlushSuit] & ~(1 << flushHigh);

						for (int k = 1; k < 5; k++) {
							partialKickers[k] = highestBitIndex(flushRanks);
							firstSuits[k] = handFlushSuit;
							flushRanks &= ~(1 << partialKickers[k]);
						}
					} else if (found == 5) { // Straight hand assembly
						straightHigh = straightTop;

						partialKickers[0] = straightTop;
						partialKickers[1] = straightTop - 1;
						partialKickers[2] = straightTop - 2;
						partialKickers[3] = straightTop - 3;

						// Ace-low straight: the Ace is rank 12
						if (straightTop == 3)
							partialKickers[4] = 12;
						else
							partialKickers[4] = straightTop - 4;

						firstSuits[0] = findFirstSetBit(suitMasks, straightTop);
						firstSuits[1] = findFirstSetBit(suitMasks, straightTop - 1);
						firstSuits[2] = findFirstSetBit(suitMasks, straightTop - 2);
						firstSuits[3] = findFirstSetBit(suitMasks, straightTop - 3);

						if (straightTop == 3)
							firstSuits[4] = findFirstSetBit(suitMasks, 12);
						else
							firstSuits[4] = findFirstSetBit(suitMasks, straightTop - 4);
					} else if (found == 0) {
						state = 8;
					}
					break;
				}

				case 3: // Two Pair check
				{
					// A rank held in at least two suits sets its bit here. For example, a 9 of
					// suit 0 and a 9 of suit 3 set bit 7.
					int bits = suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3] | suitMasks[2] & suitMasks[1]
							| suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1];

					int pair1 = highestBitIndex(bits);
					if (pair1 != -1 && (bits &= ~(1 << pair1)) != 0) {
						int pair2 = highestBitIndex(bits);

						int remaining = (suitMasks[2] | suitMasks[0] | suitMasks[3] | suitMasks[1]) & ~(1 << pair1)
								& ~(1 << pair2);

						int kicker = highestBitIndex(remaining);

						partialKickers[0] = pair1;
						partialKickers[1] = pair1;
						partialKickers[2] = pair2;
						partialKickers[3] = pair2;
						partialKickers[4] = kicker;

						// Picks the two suits that hold pair1, trying the pairs of absent suits in
						// order. When no test matches, suits 2 and 0 are used.
						if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[0] & (1 << pair1)) == 0) {
							firstSuits[0] = 3;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[3] & (1 << pair1)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[1] & (1 << pair1)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
						} else if ((suitMasks[0] & (1 << pair1)) == 0 && (suitMasks[3] & (1 << pair1)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 1;
						} else if ((suitMasks[0] & (1 << pair1)) == 0 && (suitMasks[1] & (1 << pair1)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
						} else {
							firstSuits[0] = 2;
							firstSuits[1] = 0;
						}

						if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[0] & (1 << pair2)) == 0) {
							firstSuits[2] = 3;
							firstSuits[3] = 1;
						} else if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[3] & (1 << pair2)) == 0) {
							firstSuits[2] = 0;
							firstSuits[3] = 1;
						} else if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[1] & (1 << pair2)) == 0) {
							firstSuits[2] = 0;
							firstSuits[3] = 3;
						} else if ((suitMasks[0] & (1 << pair2)) == 0 && (suitMasks[3] & (1 << pair2)) == 0) {
							firstSuits[2] = 2;
							firstSuits[3] = 1;
						} else if ((suitMasks[0] & (1 << pair2)) == 0 && (suitMasks[1] & (1 << pair2)) == 0) {
							firstSuits[2] = 2;
							firstSuits[3] = 3;
						} else {
							firstSuits[2] = 2;
							firstSuits[3] = 0;
						}

						firstSuits[4] = findFirstSetBit(suitMasks, kicker);
						found = 3;
					} else {
						found = 0;
					}
					if (found == 0) // fall back to pair detection
						state = 2;
					break;
				}

				case 7: // Three of a kind check
				{
					boolean hasTrips = false;
					// A rank held in at least three suits sets its bit here.
					int tripBits = suitMasks[2] & suitMasks[0] & suitMasks[3] | suitMasks[2] & suitMasks[3] & suitMasks[1]
							| suitMasks[2] & suitMasks[0] & suitMasks[1] | suitMasks[0] & suitMasks[3] & suitMasks[1];
					if (tripBits != 0) {
						tripRank = highestBitIndex(tripBits);
						hasTrips = true;
					}

					if (hasTrips) {
						partialKickers[0] = tripRank;
						partialKickers[1] = tripRank;
						partialKickers[2] = tripRank;

						// The first suit found missing the trip rank is left out, and the other
						// three are stored.
						if ((suitMasks[2] & (1 << tripRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
							firstSuits[2] = 1;
						} else if ((suitMasks[0] & (1 << tripRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
							firstSuits[2] = 1;
						} else if ((suitMasks[3] & (1 << tripRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 2;
							firstSuits[2] = 1;
						} else {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
							firstSuits[2] = 2;
						}

						// This mask still holds any second three-of-a-kind rank, so two sets of
						// trips also count as a full house.
						int bits = (suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3]
								| suitMasks[2] & suitMasks[1] | suitMasks[0] & suitMasks[3]
								| suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1]) & ~(1 << tripRank);

						// another pair next to the trips makes a full house
						if (bits != 0) {
							int pairRank = highestBitIndex(bits);
							partialKickers[3] = pairRank;
							partialKickers[4] = pairRank;

							if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[0] & (1 << pairRank)) == 0) {
								firstSuits[3] = 3;
								firstSuits[4] = 1;
							} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
								firstSuits[3] = 0;
								firstSuits[4] = 1;
							} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
								firstSuits[3] = 0;
								firstSuits[4] = 3;
							} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
								firstSuits[3] = 2;
								firstSuits[4] = 1;
							} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
								firstSuits[3] = 2;
								firstSuits[4] = 3;
							} else {
								firstSuits[3] = 2;
								firstSuits[4] = 0;
							}
							found = 7;
						} else {
							// Without a pair, the two highest other ranks fill the last two cards.
							int otherRanks = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << tripRank);

							partialKickers[3] = highestBitIndex(otherRanks);
							partialKickers[4] = highestBitIndex(otherRanks & ~(1 << partialKickers[3]));

							firstSuits[3] = findFirstSetBit(suitMasks, partialKickers[3]);
							firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
							found = 4;
						}
					} else {
						found = 0;
					}
					if (found == 0) // fall back to two pair
						state = 3;
					break;
				}

				case 2: // One Pair check
				{
					int bits = suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3] | suitMasks[2] & suitMasks[1]
							| suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1];

					int pairRank = highestBitIndex(bits);
					if (pairRank != -1) {
						int otherRanks = (suitMasks[2] | suitMasks[0] | suitMasks[3] | suitMasks[1]) & ~(1 << pairRank);

						partialKickers[0] = pairRank;
						partialKickers[1] = pairRank;
						partialKickers[2] = highestBitIndex(otherRanks);
						partialKickers[3] = highestBitIndex(otherRanks & ~(1 << partialKickers[2]));
						partialKickers[4] = highestBitIndex(otherRanks & ~(1 << partialKickers[2]) & ~(1 << partialKickers[3]));

						if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[0] & (1 << pairRank)) == 0) {
							firstSuits[0] = 3;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
						} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 1;
						} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
						} else {
							firstSuits[0] = 2;
							firstSuits[1] = 0;
						}

						firstSuits[2] = findFirstSetBit(suitMasks, partialKickers[2]);
						firstSuits[3] = findFirstSetBit(suitMasks, partialKickers[3]);
						firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
						found = 2;
					} else {
						found = 0;
					}
					if (found == 0)
						state = 1;
					break;
				}

				case 1: // High Card fallback
				{
					int k = suitMasks[0] | suitMasks[2] | suitMasks[1] | suitMasks[3];
					for (int j = 0; j < 5; j++) {
						partialKickers[j] = highestBitIndex(k);
						firstSuits[j] = findFirstSetBit(suitMasks, partialKickers[j]);
						k &= ~(1 << partialKickers[j]);
					}
					found = 1;
					break;
				}

				case 8: // Four of a kind check
				{
					// Only a rank present in all four suits survives the AND.
					int quadBits = suitMasks[0] & suitMasks[3] & suitMasks[2] & suitMasks[1];

					if (quadBits != 0) {
						int fourRank = highestBitIndex(quadBits);

						for (int j = 0; j < 4; j++) {
							partialKickers[j] = fourRank;
							firstSuits[j] = j;
						}

						int k = ~(1 << fourRank) & (suitMasks[0] | suitMasks[3] | suitMasks[2] | suitMasks[1]);
						partialKickers[4] = highestBitIndex(k);
						firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
						found = 8;
					} else {
						found = 0;
					}
					if (found == 0) // fall back to trips
						state = 7;
					break;
				}

				default:
					break;
			}
		}

		return (byte) found;
	}

	/**
	 * There are 25 slots of 13 ints each, with slot i starting at i*13. Entries 7 and 8 start as
	 * copies of from and to, and 5 and 6 both start as waitMode. Returns -1 when every slot is
	 * taken.
	 */
	public static final int addShotAnim(int from, int to, int targetX, int targetY, Sprite fxSprite, int fxIdx,
			int waitMode, int animLoop, Object owner, int itemIdx, boolean loop, int focusIdx) {
		int slot = -1;
		// find a free slot
		for (int i = 0; i < 25; i++) {
			if (actorDone[i]) {
				slot = i;
				break;
			}
		}

		if (slot != -1) {
			actorDone[slot] = false;
			slotLoop[slot] = loop;
			actorTargets[slot] = owner;
			int base = slot * 13;

			actorStates[base + 0] = from;
			actorStates[base + 1] = to;
			actorStates[base + 2] = targetX;
			actorStates[base + 3] = targetY;
			actorStates[base + 7] = from;
			actorStates[base + 8] = to;
			actorStates[base + 5] = waitMode;
			actorStates[base + 6] = waitMode;

			actorStates[base + 9] = fxIdx;
			actorStates[base + 10] = animLoop;
			actorStates[base + 11] = itemIdx;
			actorStates[base + 12] = focusIdx;

			// GameScreen objects are reused across slots and created only the first time a slot is
			// used.
			if (actors[slot] == null) {
				actors[slot] = new SoundChannels();
			}
			actors[slot].setOwner(fxSprite);

			// With waitMode -1 the sequence starts with animLoop right away. Otherwise the loop
			// argument passed is -1.
			if (waitMode == -1)
				actors[slot].setSequence(fxIdx, animLoop);
			else
				actors[slot].setSequence(fxIdx, -1);
		} else
			GLLib.log("No free slots for shot anim. Try to increase SHOTS_MAX_COUNT");
		return slot;
	}

	private static int toDateKey(long time) {
		// Calendar.MONTH is zero-based, so month index 2, day 5 gives year*10000 + 205.
		return getDateField(time, Calendar.YEAR) * 10000 + getDateField(time, Calendar.MONTH) * 100
				+ getDateField(time, Calendar.DAY_OF_MONTH);
	}

	private static int getDateField(long time, int field) {
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}

	private static int daysBetween(long d1, long d2) {
		// The key difference equals the day count only within one month. Day 31 of month index 0
		// to day 1 of month index 1 differs by 70, not 1. Both keys use the default time zone.
		return toDateKey(d1) - toDateKey(d2);
	}


    private static boolean secondarySelectionLocked;
    private static int[] cashTextIds;
    private static int[] cashItemNumbers;
    private static int[] cashSelection;
    private static int[] cashHover;
    private static int[] cashChecked;
    private static int[] currentSelection;
    private static int[] currentHover;
    private static int secondarySelection;
    private static boolean gameModeChanged;
    private static boolean popupShown;
    private static int savedScroll;
    private static int[] listSelection;
    private static int[] listTextIds;
    private static int[] listHover;
    private static int[] listItemIds;
    private static boolean listEmpty;
    private static boolean muteBackSound;
    private static int shopCounter;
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
                    GameBase.setTextId(46, 4, tab == 47 ? 2523 : 2591);
                    GameBase.focusIndex = -1;
                    GameBase.nextFocusIndex = -1;
                    GameBase.prevFocusIndex = -1;
                    GameBase.viewArrayCount = 0;
                    if (tab == 47) {
                        GameBase.setSheetIndex(43, 2, 18);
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
                            GameBase.setupView(currentTab, cashCount == 1 ? 1 : 0, 44, -1, 6, false, false);
                            currentHover = cashHover;
                            currentSelection = cashSelection;
                            GameBase.addViewArray(4, 5, currentSelection);
                            GameBase.addViewArray(4, 7, currentHover);
                            GameBase.addViewArray(5, 5, cashChecked);
                            GameBase.addViewArray(7, 2, cashTextIds);
                            GameBase.addViewArray(2, 0, cashItemNumbers);
                            GameBase.addViewArray(5, 6, cashTitles);
                            GameBase.addViewArray(3, 6, labels);
                            GameBase.addViewArray(8, 6, cashPrices);
                        }
                    } else {
                        GameBase.setSheetIndex(43, 2, 28);
                        if (isLoading()) {
                            setupLabelMenu();
                            int halfWidth = sprites[8].getFrameWidth(78) / 2;
                            activeWidgetId = 48;
                            activePanelId = 3;
                            GameBase.selectItem(activeWidgetId, activePanelId);
                            // Half a knob is trimmed from each end so the knob stays on the track.
                            // For example, a width of 200 and a frame width of 20 give a length of
                            // 180, starting at elementX + 10.
                            trackWidth = GameBase.itemW - (halfWidth << 1);
                            trackLeft = halfWidth + GameBase.drawX;
                            sliderMin = 0;
                            // Slider positions are the negated list scroll values, so the minimum
                            // is -scrollRange and values written back are negated again.
                            sliderMax = -GameBase.viewScrollMin;
                            sliderAmount = -GameBase.viewScroll;
                            sliderStep = 1;
                            sliderVertical = false;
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
                    GameBase.setItemVisible(46, 5, canBuy && isLoading());
                    GameBase.setItemVisible(46, 7, canBuy && isLoading());
                    GameBase.setItemVisible(46, 6, isLoading());
                    GameBase.setItemVisible(48, 2, isLoading());
                    GameBase.setItemVisible(48, 1, isLoading());
                    break;
                }
            case 1:
                clearMenuData();
                break;
            case 2:
                if (isLoading()) {
                    if (currentTab == 47) {
                        handleTouch(1);
                    } else {
                        // Keyboard or list movement runs first and pulls the slider to the new
                        // scroll. After that, a slider drag pushes its position back to the list
                        // and to savedScroll.
                        if (handleTouch(2)) {
                            sliderAmount = -GameBase.viewScroll;
                            applySliderToWidget();
                            savedScroll = GameBase.viewScroll;
                        }
                        if (handleSliderDrag()) {
                            savedScroll = GameBase.viewScroll = -sliderAmount;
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
                        if (GameBase.redrawFlag) {
                            fillPattern(currentSelection);
                            if (currentTab == 48) {
                                if (isItemEquipped(GameBase.focusIndex)) {
                                    // On tab 48 an equipped entry is marked 0 and any other entry
                                    // 1; other tabs always mark 1.
                                    currentSelection[GameBase.focusIndex] = 0;
                                } else {
                                    currentSelection[GameBase.focusIndex] = 1;
                                }
                            } else {
                                currentSelection[GameBase.focusIndex] = 1;
                            }
                            if (cashChecked != null) {
                                fillPattern(cashChecked);
                                cashChecked[GameBase.focusIndex] = 1;
                            }
                            // a second press on the same entry activates it
                            if (GameBase.redrawFlag && GameBase.focusIndex == GameBase.prevFocusIndex) {
                                // Tab 47 leaves the switch and continues to the purchase step
                                // below; tab 48 and every other tab leave handleInput, so they
                                // never reach it.
                                switch (currentTab) {
                                    case 47:
                                        break;
                                    case 48:
                                        if (!isItemEquipped(GameBase.focusIndex)) {
                                            if (isFlagSet(588, GameBase.focusIndex)) {
                                                if (soundEnabled) {
                                                    startChannel(13, 1, 7);
                                                }
                                                equipItem(GameBase.focusIndex);
                                                selectedIndex = GameBase.focusIndex;
                                            } else {
                                                // Leaving only the switch here, not handleInput,
                                                // sends an unowned item on to the purchase step
                                                // below, and that step takes the startPurchase
                                                // branch under this same mode test.
                                                if (gameMode != 1 && gameMode != 2 && gameMode != 8 && !isFlagSet(530, 0)) {
                                                    break;
                                                }
                                                if (soundEnabled) {
                                                    startChannel(13, 1, 7);
                                                }
                                                selectedIndex = GameBase.focusIndex;
                                                openDialog(gameMode == 1 ? GLLib.getString(2649) : GLLib.getString(2643), false, 0, true, false, true,
                                                        13);
                                            }
                                        }
                                        break handleInput;
                                    default:
                                        break handleInput;
                                }
                                if (gameMode != 1 && gameMode != 2 && gameMode != 8 && !isFlagSet(530, 0)) {
                                    if (soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    selectedIndex = GameBase.focusIndex;
                                    startPurchase();
                                    runStateMachine(true);
                                } else {
                                    if (soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    selectedIndex = GameBase.focusIndex;
                                    openDialog(gameMode == 1 ? GLLib.getString(2649) : GLLib.getString(2643), false, 0, true, false, true, 13);
                                }
                            } else if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                        } else {
                            fillPattern(currentHover);
                            // Hover is marked only over the selected entry, and the -1 check keeps
                            // this from indexing with -1.
                            if (GameBase.nextFocusIndex == GameBase.focusIndex && GameBase.focusIndex != -1) {
                                currentHover[GameBase.nextFocusIndex] = 1;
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
                if (getStateValue(47) == 2) {
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    selectedIndex = 0;
                    shopPage = 1;
                    currentTab = 48;
                    // The next screen is the current one, so this change request stays on the
                    // store screen while currentTab switches to 48.
                    int screen = currentScreen;
                    lastScreen = currentScreen;
                    nextState = screen;
                    transitionReady = false;
                    transitionPending = true;
                    pendingRedraw = true;
                }
                switch (getStateValue(46)) {
                    case 3:
                        {
                            if (!muteBackSound && soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            if (currentTab == 47) {
                                enterMenu(true, true, 1);
                                break;
                            }
                            GameBase.focusIndex = 0;
                            selectedIndex = 0;
                            savedScroll = 1;
                            currentTab = 47;
                            // The same self-targeted screen change as above, this time returning
                            // to tab 47.
                            int screen = currentScreen;
                            lastScreen = currentScreen;
                            nextState = screen;
                            transitionReady = false;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        }
                    case 5:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // Unlike the tab switches, changes to screens 45 and 44 set
                        // keepPreviousScreen.
                        lastScreen = currentScreen;
                        nextState = 45;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    case 6:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // The popup flag is cleared before screen 44 is entered.
                        popupShown = false;
                        lastScreen = currentScreen;
                        nextState = 44;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    case 7:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        openScreen(26, 13, true);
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
            updateSelectedLabel();
            primarySelectionChanged |= true;
            secondarySelectionChanged = secondarySelectionChanged;
            drawStatusPanel();
            sendPlayerInfo();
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
        openDialog(formatTitle(2629, item + 2592), false, 0, true, true, true, 13);
    }

    private static final void selectTab(int tab) {
        indexOffset = 0;
        lastState = tab;
        switch (tab) {
            case 3:
                activeSlot = 485;
                GameBase.setSheetIndex(43, 2, 25);
                setupTabList(page3Ids, page3Names, page3Flags, page3Counts, page3Labels, itemIcons, activeSlot);
                break;
            case 4:
                activeSlot = 486;
                GameBase.setSheetIndex(43, 2, 25);
                setupTabList(iconStatesA, iconStatesB, iconPosIds, iconIdsA, iconLabels, tab4Costs, activeSlot);
                break;
            case 5:
                activeSlot = 487;
                GameBase.setSheetIndex(43, 2, 25);
                setupTabList(cellStates, pack5Extra, pack5Flags, cellIds, pack5Labels, tab5Costs, activeSlot);
                break;
            case 6:
                // Only tab 6 (avatars 1..14 at bits 1..14 of 488) shifts the flag bit by 1; each call
                // resets the shift to 0 first.
                indexOffset = 1;
                activeSlot = 488;
                GameBase.setSheetIndex(43, 2, 10);
                setupTabList(itemCountsA, itemCountsB, itemLabelIds, itemStates, itemLabels, itemCounts, activeSlot);
                break;
            case 7:
                activeSlot = 491;
                GameBase.setSheetIndex(43, 2, 20);
                setupTabList(page7Ids, page7Extra, page7Flags, page7Counts, page7Labels, costValues, activeSlot);
                break;
            default:
                break;
        }
        // All tabs are unchecked and tappable first, then only the chosen one is checked and left
        // untappable, as the help and leaderboard tabs check theirs. The other order would undo it.
        for (int tabIndex = 3; tabIndex <= 7; tabIndex++) {
            GameBase.setItemCheck(42, tabIndex, false);
            GameBase.setItemEnabled(42, tabIndex, true);
        }
        GameBase.setItemCheck(42, tab, true);
        GameBase.setItemEnabled(42, tab, false);
        int halfWidth = sprites[8].getFrameWidth(78) / 2;
        activeWidgetId = 42;
        activePanelId = 16;
        GameBase.selectItem(activeWidgetId, activePanelId);
        trackWidth = GameBase.itemW - (halfWidth << 1);
        trackLeft = halfWidth + GameBase.drawX;
        sliderMin = 0;
        sliderMax = -GameBase.viewScrollMin;
        sliderAmount = -GameBase.viewScroll;
        sliderStep = 1;
        sliderVertical = false;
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
                    int ownedCount = readFlagBits(owned);
                    GameBase.focusIndex = -1;
                    GameBase.nextFocusIndex = -1;
                    GameBase.prevFocusIndex = -1;
                    GameBase.viewArrayCount = 0;
                    listEmpty = ownedCount == 0;
                    GameBase.setItemVisible(88, 5, listEmpty);
                    GameBase.setItemVisible(88, 6, !listEmpty);
                    if (!listEmpty) {
                        GameBase.setupView(88, 11, 89, 1, 3, true, false);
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
                        GameBase.addViewArray(2, 0, listItemIds);
                        GameBase.addViewArray(4, 2, listTextIds);
                        GameBase.addViewArray(5, 7, listHover);
                        GameBase.addViewArray(5, 5, listSelection);
                        // The first scroll element supplies the sprite and frame read on the next
                        // line. The slider element is selected only after that, so swapping the
                        // two calls would measure the wrong frame.
                        GameBase.selectItem(88, 10);
                        int halfHeight = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
                        activeWidgetId = 88;
                        activePanelId = 8;
                        sliderVertical = true;
                        GameBase.selectItem(activeWidgetId, activePanelId);
                        // The track is shortened by the full frame height at each end. For
                        // example, a height of 300 and a frame of 20 give a length of 260,
                        // starting 20 below elementY.
                        trackWidth = GameBase.itemH - (halfHeight << 1);
                        trackLeft = halfHeight + GameBase.drawY;
                        sliderMin = 0;
                        sliderMax = -GameBase.viewScrollMin;
                        sliderAmount = -GameBase.viewScroll;
                        sliderStep = 1;
                        applySliderToWidget();
                    }
                    boolean showScroll;
                    // The scroll controls appear only when there is a list and it has something to
                    // scroll.
                    if (!listEmpty && GameBase.viewScrollMin != 0) {
                        showScroll = true;
                    } else {
                        showScroll = false;
                    }
                    GameBase.setItemVisible(88, 3, showScroll);
                    GameBase.setItemVisible(88, 10, showScroll);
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
                if (getStateValue(88) == 7) {
                    if (soundEnabled) {
                        startChannel(12, 1, 7);
                    }
                    enterMenu(true, true, 1);
                    break;
                }
                if (!listEmpty) {
                    if (handleTouch(1)) {
                        sliderAmount = -GameBase.viewScroll;
                        applySliderToWidget();
                    }
                    if (handleSliderDrag()) {
                        GameBase.viewScroll = -sliderAmount;
                    }
                    if (GameBase.redrawFlag) {
                        fillPattern(listSelection);
                        listSelection[GameBase.focusIndex] = 1;
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        if (GameBase.focusIndex == GameBase.prevFocusIndex) {
                            // The popup receives the item id, not the list slot.
                            pageCount = listItemIds[GameBase.focusIndex];
                            openScreen(23, 8, true);
                        }
                        // A confirm ends this update, so the hover marks are not refreshed on the
                        // same update.
                        break;
                    }
                    fillPattern(listHover);
                    if (GameBase.nextFocusIndex == GameBase.focusIndex && GameBase.focusIndex != -1) {
                        listHover[GameBase.nextFocusIndex] = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Indices 0-7 belong to tab 3, 8-15 to tab 4 and 16 on to tab 5. */
    private static int getPageItem(int index) {
        // Indices 0-7 map directly, 8-15 subtract 8, and 16 and above subtract 16. For example,
        // index 17 reads tab5Costs[1].
        return index < 8 ? itemIcons[index] : index < 16 ? tab4Costs[index - 8] : tab5Costs[index - 8 - 8];
    }

/**
 * Table screen logic. All state is static, so only one table exists at a time, and every phase
 * handler reads and writes these fields directly.
 */
    

    private static int chipCount;
    


    
    
    






    private static boolean isDealing;
    

    private static boolean joinRequested;




    

    private static boolean roomFull;




    /**
     * Phase 0 enters the screen, 1 stores its state, 2 runs one update frame and 3 draws.
     */
    private static void runPhaseSetup(int phase) {
        switch (phase) {
            case 0: {
                // Must run before any widget reset below, because those resets work on the
                // restored copy.
                System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                GameBase.clearScreen();
                resetSlot(9, 4);
                resetSlot(76, 4);
                resetSlot(87, 4);
                
                if ((localPlayer.isPhase4() || blockInput) && isRecordMatch(64)) {
                    refreshRow(64, false);
                    refreshRow(65, false);
                } else if (!autoPlay && !localPlayer.isPhase0() && !localPlayer.isPhase4() && 
                    !isRecordMatch(73) && !isRecordMatch(72)) {
                    resetSlot(65, 4);
                }
                
                if (localPlayer.isPhase4() && gameType == 2) {
                    resetSlot(63, 4);
                }
                
                if (connectStep == 5 || nextPhase == 5) {
                    refreshRow(14, true);
                    drawHud(actingPlayer);
                }
                
                resetSlot(13, 4);
                
                showCounter();
                // Arms the 10 s timer that sends message 46 in the update phase. The update
                // re-arms it after each send.
                setTimer(7, 10000L, -1);
                break;
            }
            case 1: {
                System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
                break;
            }
            case 2: {
                // Applies the step requested during the previous frame. Steps set further down in
                // this frame wait until the next one.
                if (connectStep != nextPhase) {
                    connectStep = nextPhase;
                }
                
                if (currentScreen == 35 && !isRecordMatch(56) && !isRecordMatch(64)) {
                    updateSequence(frameDelta);
                }
                
                if (active) {
                    if (isRecordMatch(64)) {
                        if (activeScreen == 64) {
                            switch (selectedItem) {
                                case 6: {
                                    if (soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    String title = GLLib.getString(1085);
                                    // If the text at (64, 9) already equals string 1085, no widget
                                    // reference is passed. Otherwise (64, 9) is handed over.
                                    if (title.equals(getText(64, 9))) {
                                        openTextInput(GLLib.getString(1062), -1, -1, -1, -1);
                                    } else {
                                        openTextInput(GLLib.getString(1062), 64, 9, -1, -1);
                                    }
                                    break;
                                }
                                case 7: {
                                    if (soundEnabled) {
                                        startChannel(28, 1, 7);
                                    }
                                    refreshRow(64, true);
                                    if (currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (activeScreen == 65) {
                        if (soundEnabled) {
                            startChannel(29, 1, 7);
                        }
                        refreshRow(65, false);
                        resetSlot(64, 2);
                    }
                }
                
                if (currentScreen == 35 && getStateValue(9) != -1) {
                    switch (selectedItem) {
                        case 48: {
                            if (soundEnabled) {
                                startChannel(29, 1, 7);
                            }
                            // These five assignments together request a screen change. The same
                            // group is used for every transition in this class.
                            lastScreen = currentScreen;
                            nextState = 51;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        }
                        case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: {
                            // Items 3 to 11 are seats 0 to 8. Item 5, for example, opens seat 2.
                            int idx = selectedItem - 3;
                            Player player = findSlotById(idx);
                            if (player != null && (player.isPhase3() || player.isPhase2())) {
                                setFrameIndex(82, 13, player.nameCode + 0);
                                setText(82, 6, player.displayName());
                                setText(82, 10, String.valueOf(player.level));
                                setText(82, 8, formatAmount(player.bankroll, true, 10000));
                                boolean[] slots = player.cardsSeen;
                                int count = 0;
                                // Only set badges are counted, so the arrays below have exactly
                                // one entry per earned badge.
                                for (int i = 0; i < slots.length; i++) {
                                    if (slots[i]) count++;
                                }
                                listEmpty = count == 0;
                                setItemVisible(82, 5, listEmpty);
                                focusIndex = -1;
                                nextFocusIndex = -1;
                                prevFocusIndex = -1;
                                viewArrayCount = 0;
                                if (!listEmpty) {
                                    int scrollH;
                                    setupView(82, 18, 83, -1, 0, true, false);
                                    int[] codes = new int[count];
                                    int[] vals = new int[count];
                                    int pos = 0;
                                    for (int i = 0; i < slots.length; i++) {
                                        if (slots[i]) {
                                            codes[pos] = i;
                                            // Each badge index is paired with that index plus
                                            // 2164. Badge 3, for example, pairs with 2167.
                                            vals[pos] = i + 2164;
                                            pos++;
                                        }
                                    }
                                    addViewArray(1, 0, codes);
                                    addViewArray(2, 2, vals);
                                    selectItem(82, 17);
                                    // Needs the sheet and frame that selectItem(82, 17) just
                                    // selected.
                                    scrollH = sprites[sheetIndex].getFrameHeight(frameIndex);
                                    activeWidgetId = 82;
                                    activePanelId = 16;
                                    sliderVertical = true;
                                    selectItem(activeWidgetId, activePanelId);
                                    // The slider travel is the item height minus the thumb height.
                                    // Its label sits at the thumb's vertical centre.
                                    trackWidth = (itemH - scrollH);
                                    trackLeft = drawY + scrollH / 2;
                                    sliderMin = 0;
                                    sliderMax = -viewScrollMin;
                                    sliderAmount = -viewScroll;
                                    sliderStep = 1;
                                    applySliderToWidget();
                                }
                                // Scroll controls appear only when there are badges and scrollMin
                                // is non-zero.
                                boolean showScroll = (!listEmpty && viewScrollMin != 0);
                                setItemVisible(82, 15, showScroll);
                                setItemVisible(82, 17, showScroll);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                lastScreen = currentScreen;
                                nextState = 17;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                            }
                            break;
                        }
                    }
                }
                    
                if (active && activeScreen == 12) {
                    int panelId = selectedItem;
                    selectItem(12, selectedItem);
                    // After selectItem, frames 35 and 36 mean the slot is shown as inactive.
                    boolean inactive = frameIndex == 35 || frameIndex == 36;
                    setSlotActive(panelId, !inactive);
                }
                
                if (!hasSprite(sprites[12], 1) && isDirty && 
                    !busy && currentScreen == 35 && 
                    !isRecordMatch(56) && !isRecordMatch(64) && 
                    hasAnySelection() && cardRowClosed) {
                    handleSelection();
                }
                
                if (dirtyFlag2 && currentScreen == 35 
                    && !isRecordMatch(56) && !isRecordMatch(64)) {
                    isPopupPending();
                }
                
                // When the join starts a screen change, the rest of this frame is skipped,
                // including updateTimers and finishUpdate.
                boolean consumed = false;
                
                if (joinRequested && currentScreen == 35) {
                    isPremium = true;
                    
                    if (isRecordMatch(56)) {
                        commitInput(false);
                        refreshRow(64, true);
                        if (currentScreen == 35) {
                            resetSlot(65, 4);
                        }
                    }
                    
                    joinRequested = false;
                    
                    if (!blockInput) {
                        lastScreen = currentScreen;
                        nextState = 36;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        consumed = true;
                    } else {
                        // With input blocked, the turn is ended instead of leaving the table.
                        endUnitTurn(localPlayer);
                    }
                }
                
                if (consumed) {
                    break;
                }
                
                updateTimers();
                
                if (timeoutPending && !isPending()) {
                    timeoutPending = false;
                    // A timeout is scheduled as mandatory only while the local player still holds
                    // a positive share and has not folded.
                    boolean mustAct = localPlayer.isPhase3() && localPlayer.extraWon > 0 && !localPlayer.folded;
                    scheduleTimeout(mustAct);
                }
                
                if (activeScreen == 63 && active) {
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    // readInt(535) is the same stored value startMatch copies into the local
                    // bankroll. When it is below the minimum buy-in, the buy screen opens with
                    // that cost.
                    if (minBuyIn > readInt(535)) {
                        pendingCost = minBuyIn;
                        openScreen(15, 9, true);
                    } else {
                        isPremium = false;
                        lastScreen = currentScreen;
                        nextState = 36;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                    // This frame's update ends here in both branches, without finishUpdate.
                    break;
                }
                
                if (isCurrentScreen(13) && !busy) {
                    toggleMessageLog();
                }
                
                // Cooldown 7 expires every 10 s. When it does, the message is sent only with a
                // live connection, but the timer is re-armed either way.
                if (isCooldownDone(7)) {
                    PacketBuffer buf = new PacketBuffer();
                    buf.writeInt(46);
                    buf.writeInt(0);
                    buf.writeByte((byte) 0);
                    if (connection != null) {
                        buf.writeLength();
                        connection.send(buf.toByteArray());
                    }
                    setTimer(7, 10000L, -1);
                }
                
                // The room is polled every 10 s only while the cash game is finished, the room is
                // not yet full and no tournament has started.
                if (finished && isCashGame() && !roomFull && !tournamentStarted && isCooldownDone(0)) {
                    Connection.requestRoom(roomName);
                    setTimer(0, 10000L, -1);
                }
                
                // Status 21 sets roomFull, which stops the polling above.
                if (Connection.getState() == 20) {
                    try {
                        JsonNode root = new JsonNode(Connection.getResponse());
                        JsonNode room = new JsonNode(root.getString("room"));
                        
                        boolean roomStarted = room.getBoolean("_tournament_started");
                        int slotsLeft = room.getInt("available_slots");
                        
                        // Once the room is full, its owner marks the tournament as started
                        if (!roomStarted && slotsLeft == 0) {
                            JsonNode owner = new JsonNode(room.getString("owner"));
                            String ownerId = owner.getString("credential");
                            String myId = Connection.getCredential();
                            
                            if (myId.equals(ownerId)) {
                                tournamentStarted = true;
                                
                                String[] attrs = new String[] { "_tournament_started", "true" };
                                Connection.updateRoom(roomName, null, attrs);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else if (Connection.getState() == 21) {
                    roomFull = true;
                }
                
                if (isDealing && !hasSprite(sprites[7], -1)) {
                    if (updateQueuedEntries()) {
                        isDealing = false;
                    }
                }
                
                for (int ri = 0; ri < playerCount; ri++) {
                    if (players != null && players[ri] != null) {
                        Player player = players[ri];
                        // Each seat's action timer counts down by the same frame delta.
                        player.actionTimer -= frameDelta;
                        
                        // Displayed chips catch up with real chips only when none of the first 25
                        // actors is still running. This lets chip animations finish before the
                        // counter jumps.
                        if (player.stack != player.lastStack) {
                            boolean queued = false;
                            if (actors != null) {
                                for (int s = 0; s < 25; s++) {
                                    if (!actorDone[s]) {
                                        queued = true;
                                        break;
                                    }
                                }
                            }
                            if (!queued) {
                                player.setChipsValue(player.stack, false);
                            }
                        }
                    }
                }
                
                switch (connectStep) {
                    default:
                        break;
                    case 6: {
                        // Start of a new hand. Every per-hand counter and the message log are
                        // cleared before the blinds are posted.
                        baseY = saveData[490];
                        bonusA = false;
                        bonusB = false;
                        chipCount = 0;
                        playSoundByTier(countActiveUnits(false, true));
                        settledPot = 0;
                        comboCount = 0;
                        animFrame = 0;
                        activeCount = syncedCardCount = 0;
                        releaseSprite(sprites[2]);
                        resetMessageLog();
                        
                        // Post the blinds when the local player sits on one of them
                        if (smallBlindPlayer.isLocal || bigBlindPlayer.isLocal) {
                            PacketBuffer buf = new PacketBuffer();
                            buf.writeInt(17);
                            buf.writeInt(0);
                            buf.writeByte((byte) 0);
                            if (connection != null) {
                                buf.writeLength();
                                connection.send(buf.toByteArray());
                            }
                            
                            if (bigBlindPlayer.isLocal) {
                                // The right slot posts twice the base bet and the left slot posts
                                // the base bet, each capped at the chips the player holds. With a
                                // base bet of 100, that is 200 and 100. A right slot holding only
                                // 150 posts 150.
                                int bet = Math.min(baseBet << 1, bigBlindPlayer.stack);
                                bigBlindPlayer.commitChips(bet);
                            } else if (smallBlindPlayer.isLocal) {
                                int bet = Math.min(baseBet, smallBlindPlayer.stack);
                                smallBlindPlayer.commitChips(bet);
                            }
                        }
                        
                        // The local chip count is sent after the blinds, so it already includes
                        // any blind just posted.
                        PacketBuffer buf = new PacketBuffer();
                        buf.writeInt(31);
                        buf.writeInt(0);
                        buf.writeInt(localPlayer.stack);
                        if (connection != null) {
                            buf.writeLength();
                            connection.send(buf.toByteArray());
                        }
                        
                        nextPhase = 2;
                        break;
                    }
                    case 8: {
                        // Results are processed only after the sprite 7 animation has ended. Until
                        // then this step is retried every frame.
                        if (!hasSprite(sprites[7], -1)) {
                            // Pending winnings are shown once for every seat that still holds a
                            // share, then cleared so they are not shown again.
                            if (settledPot > 0) {
                                for (int q = 0; q < playerCount; q++) {
                                    if (players[q].isPhase3() && !players[q].folded && players[q].extraWon > 0) {
                                        showUnitInfo(players[q]);
                                    }
                                }
                                settledPot = 0;
                                comboCount = 0;
                            }
                            
                            isDirty = true;
                            
                            if (localPlayer.isPhase3()) {
                                invalidate();
                                checkComboHints();
                                if (localPlayer.announced) {
                                    advanceFrame(30);
                                    showRoundResults();
                                    if (syncedCardCount > 0) {
                                        applyThresholds(localPlayer.extraWon, potAchievements);
                                    }
                                } else {
                                    if (!localPlayer.folded) {
                                        advanceFrame(10);
                                        checkSpecialPattern();
                                    } else {
                                        scheduleEvent(14, 250L, 1, currentScreen, true);
                                    }
                                    dataA = 0;
                                }
                                
                                if (gameType == 2 && countActiveUnits(true, true) == 1 && localPlayer.stack > 0) {
                                    unlockAchievement(34);
                                }
                                
                                if (buyConfirmed) {
                                    if (localPlayer.stack > 0) {
                                        if (countActiveUnits(true, true) == 1) {
                                            unlockAchievement(54);
                                        }
                                    } else if (countActiveUnits(true, true) < 3) {
                                        unlockAchievement(53);
                                    }
                                }
                            }
                            
                            // The results stay up for 5 s (timer 6) or until step 7 sees a key
                            // press or a screen change.
                            setTimer(6, 5000L, -1);
                            nextPhase = 7;
                            
                            if (!localPlayer.isPhase4()) {
                                setTextId(9, 13, 1038);
                                setItemVisible(9, 13, true);
                            }
                        }
                        break;
                    }
                    case 7: {
                        if (currentScreen != 35 
                            || GLLib.wasKeyPressed(0) 
                            || isCooldownDone(6)) {
                            setItemVisible(9, 13, false);
                            nextPhase = 2;
                            
                            if (localPlayer.isPhase4()) {
                                if (gameType != 2 && countActiveUnits(true, true) < 2) {
                                    nextPhase = 12;
                                }
                            } else {
                                animFrame = 0;
                                activeCount = syncedCardCount = 0;
                                releaseSprite(sprites[2]);
                                
                                // Out of chips: modes 0 and 1 always leave through step 12. Mode 2
                                // rejoins only if the stored bankroll covers the minimum buy-in.
                                if (localPlayer.stack <= 0) {
                                    switch (gameType) {
                                        case 0: case 1:
                                            nextPhase = 12;
                                            break;
                                        case 2:
                                            if (readInt(535) < minBuyIn) {
                                                nextPhase = 12;
                                            } else {
                                                joinRequested = true;
                                            }
                                            break;
                                    }
                                } else {
                                    if (localPlayer.isPhase3()) {
                                        if (blockInput) {
                                            sendCheckIn();
                                        } else {
                                            PacketBuffer buf = new PacketBuffer();
                                            buf.writeInt(13);
                                            buf.writeInt(0);
                                            buf.writeByte((byte) 0);
                                            if (connection != null) {
                                                buf.writeLength();
                                                connection.send(buf.toByteArray());
                                            }
                                        }
                                    }
                                    
                                    // Only seated, non-spectator players are reset for the next
                                    // hand.
                                    for (int x = 0; x < playerCount; x++) {
                                        if (!players[x].isPhase0() && !players[x].isPhase4()) {
                                            players[x].reset();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Showdown waits until the animations on sprites 7, 12 and 2 have all
                        // finished.
                        if (!hasSprite(sprites[7], -1) 
                            && !hasSprite(sprites[12], -1) 
                            && !hasSprite(sprites[2], -1)) {
                            
                            // Reveal the cards of every player still in the hand
                            for (int z = 0; z < playerCount; z++) {
                                if (players[z].isPhase3() && !players[z].folded && !players[z].mucked) {
                                    for (int w = 0; w < players[z].cardCount; w++) {
                                        // Setting bit 7 (value 128) marks the card as revealed.
                                        // Because it is an OR, repeating it leaves the card
                                        // unchanged.
                                        players[z].cardBytes[w] = (byte)(players[z].cardBytes[w] | 128);
                                    }
                                }
                            }
                            
                            // Award the pots one by one, strongest remaining hand first
                            Player best;
                            // The scan starts at the seat after dealer and wraps around. With
                            // seat 2 current and four players, the order is 3, 0, 1, 2. The
                            // comparison is strict, so on equal ranks the first seat in that order
                            // wins. The loop ends only when no seat qualifies, so each award must
                            // leave its winner failing the test below.
                            do {
                                int curIdx = 0;
                                if (dealer != null) {
                                    curIdx = dealer.seat;
                                }
                                
                                int bestIdx = -1;
                                best = null;
                                
                                for (int i = 0; i < playerCount; i++) {
                                    curIdx++;
                                    curIdx %= playerCount;
                                    
                                    // A seat qualifies only if it is still in the hand, has not
                                    // folded, has a share of at least its bet and has not yet won.
                                    if (players[curIdx].isPhase3() 
                                        && !players[curIdx].folded 
                                        && players[curIdx].extraWon >= players[curIdx].betAmount 
                                        && !players[curIdx].announced) {
                                        
                                        int combo = players[curIdx].getWinnings();
                                        if (combo > bestIdx) {
                                            bestIdx = combo;
                                            best = players[curIdx];
                                        }
                                    }
                                }
                                
                                if (best != null) {
                                    if (best.mucked) {
                                        collectBet(best);
                                    }
                                    
                                    best.announceResult();
                                    
                                    if (best.isLocal) {
                                        advanceCursor = true;
                                        
                                        // A true result from stat 1 also unpacks level map 48.
                                        if (applyBonus(1, best.extraWon)) {
                                            unpackLevelMap(48);
                                        }
                                        
                                        applyBonus(8, best.extraWon);
                                        applyBonus(4, 1);
                                        applyBonus(13, 1);
                                        applyBonus(10, best.stack);
                                        consecutiveWins++;
                                        applyBonus(11, consecutiveWins);
                                        rollItemDrop(false);
                                    }
                                }
                            } while (best != null);
                            
                            if (localPlayer.announced) {
                                onTurnAdvanced(lastBet);
                            }
                            
                            // Stat 12 counts every requested double. Stat 9 or stat 2 is applied
                            // depending on whether the local player won a pot this showdown.
                            if (doubleRequested) {
                                applyBonus(12, 1);
                                
                                if (advanceCursor) {
                                    applyBonus(9, lastBet);
                                } else {
                                    // A lost double resets the consecutive-win counter used by
                                    // stat 11.
                                    consecutiveWins = 0;
                                    
                                    if (applyBonus(2, localPlayer.betAmount)) {
                                        payOut(localPlayer);
                                        unpackLevelMap(65);
                                    }
                                    
                                    applyBonus(8, -localPlayer.betAmount);
                                }
                            }
                            
                            settleRound();
                            // Settlement happens before step 8, so the result display sees the
                            // final chip counts.
                            nextPhase = 8;
                        }
                        break;
                    }
                    case 2: {
                        processIncomingPackets(false);
                        retryIfPending();
                        break;
                    }
                    case 11: {
                        if (currentScreen == 35 && !busy) {
                            boolean wait;
                            // A pending selection is handled first and holds the step. Record 73
                            // also holds it.
                            if (hasAnySelection()) {
                                if (cardRowClosed) {
                                    handleSelection();
                                }
                                wait = true;
                            } else {
                                wait = isRecordMatch(73);
                            }
                            
                            // Leaves after cooldown 1 (5 s, armed by step 12) or on key 0. A
                            // spectator either reopens the buy screen or asks to rejoin. A seated
                            // player disconnects.
                            if (!wait && (isCooldownDone(1) || GLLib.wasKeyPressed(0))) {
                                if (localPlayer.isPhase4()) {
                                    if (readInt(535) < minBuyIn) {
                                        pendingCost = minBuyIn;
                                        openScreen(15, 9, true);
                                        nextPhase = 2;
                                    } else {
                                        queueData(5, connectHeader, false);
                                        nextPhase = 2;
                                    }
                                } else {
                                    refreshStatus(false);
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                    nextPhase = 2;
                                }
                            }
                        }
                        break;
                    }
                    case 12: {
                        if (currentScreen == 35 
                            && !busy 
                            && !hasSprite(sprites[12], -1)) {
                            
                            boolean wait;
                            if (hasAnySelection()) {
                                if (cardRowClosed) {
                                    handleSelection();
                                }
                                wait = true;
                            } else {
                                wait = isRecordMatch(73);
                            }
                            
                            // Closes records 56 and 64 before arming the 5 s wait of step 11.
                            if (!wait) {
                                if (isRecordMatch(56)) {
                                    if (currentScreen == 35) {
                                        commitInput(false);
                                    } else {
                                        refreshRow(56, true);
                                    }
                                    refreshRow(64, true);
                                    if (currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                } else if (isRecordMatch(64)) {
                                    refreshRow(64, true);
                                    if (currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                }
                                
                                setTimer(1, 5000L, -1);
                                nextPhase = 11;
                            }
                        }
                        break;
                    }
                    case 10: {
                        if (updateUpgradeEntries()) {
                            nextPhase = 2;
                        }
                        break;
                    }
                    case 5: {
                        processIncomingPackets(false);
                        retryIfPending();
                        actingPlayer.reduceThinkTime(frameDelta);
                        
                        // Stays in step 5 until handleState reports true, then returns to the idle
                        // step 2.
                        if (!handleState()) {
                            if (!isReady && isRecordMatch(14)) {
                                handleSliderDrag();
                            }
                        } else {
                            nextPhase = 2;
                        }
                        break;
                    }
                }
                runUpdate();
                break;
            }
            case 3: {
                // Nothing is drawn while record 56 matches. Otherwise only seats that are in the
                // hand or sitting out draw themselves.
                if (!isRecordMatch(56)) {
                    drawItems();
                    drawCounter();
                    for (int idx = 0; idx < playerCount; idx++) {
                        if (players != null && players[idx] != null 
                            && (players[idx].isPhase3() || players[idx].isPhase2())) {
                            players[idx].drawPlayer(GLLib.graphics);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * With no free slot, the stake price is charged and the stake-level messages are used.
     * Otherwise the free slot is claimed and the slot messages are used.
     */
    private static void startMatch() {
        if (findFreeSlot() == -1) {
            menuIndex = GLLib.getStakeLevel();
            pendingMessage = 2065;
            levelIndex = menuIndex + 2055;
            
            // Assumes the stake level is between 1 and 4. Any other value falls outside
            // priceTable.
            int price = priceTable[GLLib.getStakeLevel() - 1];
            addToTotals(price, false);
            
            if (isHardMode() && bonusEnabled && localPlayer != null) {
                localPlayer.bankroll = readInt(535);
            }
        } else {
            final int slot = findFreeSlot();
            menuIndex = slot;
            // The claimed slot's bit is set in flag set 588 and cleared in flag set 590.
            setFlagBit(588, slot, true);
            setFlagBit(590, slot, false);
            commonDirty = commonDirty;
            userDirty |= true;
            
            equipItem(menuIndex);
            
            pendingMessage = 2630;
            // levelIndex is the slot plus 2592. Slot 1, for example, gives 2593.
            levelIndex = menuIndex + 2592;
        }
        
        GLLib.beginLoading();
        String tier = (countries[localeIndex] == "vi") 
            ? "vs" : countries[localeIndex];
        GLLib.loadLanguage(tier);
        GLLib.endLoading();
        setFlagBit(530, 0, false);
        gameMode = 9;
        
        // A failure while reading SIM information is ignored, so the match still starts.
        try {
            if (isSimAvailable()) {
                storeSimInfo();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Phase 0 opens the profile view and phase 2 updates it.
     */
    private static void onPhaseEvent(int phase) {
        switch (phase) {
            case 0: {
                resetSlots(false);
                resetSlot(82, 4);
                break;
            }
            case 2: {
                if (!listEmpty) {
                    // Touch scrolling and slider dragging are kept in sync both ways. sliderAmount
                    // is always the negated scrollOffset.
                    if (handleTouch(1)) {
                        sliderAmount = -viewScroll;
                        applySliderToWidget();
                    }
                    if (handleSliderDrag()) {
                        viewScroll = -sliderAmount;
                    }
                }
                
                // State 2 on widget 82 closes the profile and returns to screen 35.
                if (getStateValue(82) == 2) {
                    if (soundEnabled) {
                        startChannel(28, 1, 7);
                    }
                    refreshRow(82, false);
                    lastScreen = currentScreen;
                    nextState = 35;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                }
                break;
            }
        }
    }

    private static final int buttonOrder[] = {
        9, 0, -1, 13, 26, 24, 21, 11
    };
    private static int clipX[] = new int[20];
    private static int clipY[] = new int[20];
    private static int clipW[] = new int[20];
    private static int clipH[] = new int[20];
    private static int clipDepth = 0;
    private static int avatarCursor;
    private static int avatarListIds[];
    private static int avatarHover[];
    private static int avatarPicked[];
    private static int itemFrames[];
    private static int itemLinks[];
    private static int itemSprites[];
    private static int seatIndex;
    private static int gameState;
    private static int nextGameState;
    private static int scrollRow;

    // Back / soft-key handling for the current screen.
    private static void runUpdate()
    {
        // Back handling runs only on a fresh press of key 19 while every cell is idle and no drag
        // or active state is in progress.
        if(!(allCellsIdle && GLLib.wasKeyPressed(19) && !dragEnabled && !active))
            return;
        if(backPressed && currentScreen != 39)
        {
            if(soundEnabled)
                startChannel(12, 1, 7);
            commitInput(selectedItem == 74);
        } else
        if(isRecordMatch(64))
        {
            if(soundEnabled)
                startChannel(28, 1, 7);
            refreshRow(64, true);
            if(currentScreen == 35)
                resetSlot(65, 4);
        } else
        {
            // The label lets the nested loops in case 28 leave the whole switch at once.
            screens:
            switch(currentScreen)
            {
            case 1:
            case 2:
                GloftT3MF.instance.onBack();
                break;

            case 3:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                if(cheatFlag)
                {
                    int channel = findIndexByCode(0);
                    if(channel != -1)
                    {
                        SoundChannels.queueStop(channel);
                        SoundChannels.processQueue();
                    }
                    if(Input.isConfirmed())
                    {
                        openDialog(GLLib.getString(213), false, 38, false, true, true, 8);
                    } else
                    {
                        dialogId = -1;
                        lastScreen = currentScreen;
                        nextState = 5;
                        transitionPending = transitionReady = pendingRedraw = true;
                    }
                    confirmPending = false;
                } else
                {
                    enterMenu(true, true, 1);
                }
                // Cleared on both paths, so the extra handling happens at most once per set.
                cheatFlag = false;
                break;

            case 5:
                // Dialogs 2, 3 and 5 step back to 1, or to 16 when not started from the menu; only
                // 1 and 16 leave the screen.
                switch(dialogId)
                {
                case 1:
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    openScreen(0, 3, true);
                    break;

                case 2:
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    refreshRow(dialogId, false);
                    dialogId = 1;
                    break;

                case 3:
                case 5:
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    refreshRow(dialogId, false);
                    dialogId = hasSaved ? 1 : 16;
                    break;

                case 16:
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    openScreen(0, 3, true);
                    break;

                default:
                    break;
                }
                break;

            case 6:
            case 8:
            case 9:
            case 11:
            case 14:
            case 16:
            case 18:
            case 21:
            case 33:
            case 44:
            case 47:
            case 53:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                break;

            case 7:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                comboStep = 0;
                break;

            case 10:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                cursorDir = 1;
                avatarCursor = 0;
                break;

            case 13:
            case 29:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                lastScreen = currentScreen;
                nextState = 5;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 15:
                if(lastScreen == 1)
                {
                    GloftT3MF.instance.onBack();
                } else
                {
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    // The cast keeps only the low 8 bits of localeIndex.
                    saveData[533] = (byte)localeIndex;
                    // OR-ing with true sets commonDirty. OR-ing with false leaves userDirty unchanged.
                    commonDirty |= true;
                    userDirty |= false;
                    enterMenu(true, true, 1);
                }
                break;

            case 17:
                if(soundEnabled)
                    startChannel(28, 1, 7);
                refreshRow(82, false);
                lastScreen = currentScreen;
                nextState = 35;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 20:
                // Only the sound depends on fullAccess; the menu is entered either way.
                if(!fullAccess && soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                break;

            case 26:
                // Only when the local player cannot act in state 0 does the round move on from the
                // last seat. More than 3 players leads to state 10; otherwise the last seat is
                // added to the totals and the state becomes 9. The menu is entered in every case.
                if(!canAct(localPlayer) && gameState == 0)
                {
                    seatIndex = playerCount - 1;
                    if(playerCount > 3)
                    {
                        nextGameState = 10;
                        if(gameState != nextGameState)
                            gameState = nextGameState;
                    } else
                    {
                        addToTotals(seatOrder[seatIndex], true);
                        nextGameState = 9;
                        if(gameState != nextGameState)
                            gameState = nextGameState;
                    }
                } else
                if(soundEnabled)
                {
                    startChannel(12, 1, 7);
                }
                enterMenu(true, true, 1);
                break;

            case 27:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                openScreen(17, 11, true);
                break;

            case 28:
                // The first shown button that is in buttonOrder gets the key, unless it is 21 in the first slot.
                for(int i = 0; i < itemTargets.length; i++)
                {
                    for(int k = 0; k < buttonOrder.length; k++)
                    {
                        if(itemTargets[i] == buttonOrder[k] && (itemTargets[0] != 21 || i != 0))
                        {
                            handleConfirm(buttonOrder[k]);
                            break screens;
                        }
                    }
                }
                break;

            case 30:
            case 31:
            case 32:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                dialogId = 2;
                lastScreen = currentScreen;
                nextState = 5;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 36:
                if(soundEnabled)
                    startChannel(13, 1, 7);
                if(isPremium)
                {
                    openScreen(13, 13, true);
                } else
                {
                    if(!localPlayer.busy)
                        sendSaveState(true, 0);
                    lastScreen = currentScreen;
                    nextState = 35;
                    transitionPending = transitionReady = pendingRedraw = true;
                }
                break;

            case 39:
                break;

            case 41:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                lastSelect = 0;
                focusIndex = lastSelect;
                initialStep = 1;
                break;

            case 43:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                if(currentTab == 47)
                {
                    enterMenu(true, true, 1);
                } else
                {
                    focusIndex = lastCursor = 0;
                    listIndex = 1;
                    currentTab = 47;
                    // Re-entering the same screen with transitionReady false rebuilds it on tab 47
                    // from the top.
                    lastScreen = nextState = currentScreen;
                    transitionPending = true;
                    pendingRedraw = true;
                    transitionReady = false;
                }
                break;

            case 45:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                resetScores();
                enterMenu(true, true, 1);
                break;

            case 46:
                // Nothing happens on this screen unless the wheel was opened from the menu
                // (gameStage not 0) and fullAccess is off.
                if(gameStage != 0 && !fullAccess)
                {
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    lastScreen = currentScreen;
                    nextState = 5;
                    transitionPending = transitionReady = pendingRedraw = true;
                }
                break;

            case 48:
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                // Focus and view arrays are cleared so the next screen builds its list from
                // scratch.
                focusIndex = nextFocusIndex = prevFocusIndex = -1;
                viewArrayCount = 0;
                scrollRow = 0;
                break;

            case 51:
                if(soundEnabled)
                    startChannel(28, 1, 7);
                enterMenu(true, true, 1);
                break;

            default:
                if(isRecordMatch(76))
                {
                    if(bonusEnabled)
                    {
                        SoundChannels.flushQueue();
                        if(soundEnabled)
                            startChannel(29, 1, 7);
                        // The state of the screen being left is saved into its own row of
                        // savedStates. updateLessonScreen copies it back when assetsLoaded is set, so both
                        // arrays need at least savedState.length entries.
                        System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
                        transitionReady = isIdleState();
                        lastScreen = currentScreen;
                        nextState = 27;
                        pendingRedraw = true;
                    } else
                    {
                        if(soundEnabled)
                            startChannel(13, 1, 7);
                        transitionReady = isIdleState();
                        lastScreen = currentScreen;
                        nextState = 20;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                }
                break;
            }
        }
    }

    /**
     * The tables are reset first and slot i is reset last, after all text and frames are set.
     */
    private static void populateInfo(int i)
    {
        resetSlots(false);
        switch (i)
        {
        case 19:
            // Each stat is stored as a big-endian 16-bit unsigned value across two bytes; the &
            // 0xff stops a byte of 0x80 or above from sign-extending. For example, bytes 0x01 and
            // 0x2C give 256 + 44 = 300.
            String string19 = String.valueOf((saveData[28] & 0xff) << 8 | saveData[29] & 0xff);
            String biggestWin19 = formatAmount(readInt(36), true, Integer.MAX_VALUE);
            String biggestLoss19 = formatAmount(readInt(57), true, Integer.MAX_VALUE);
            boolean noBestHand19 = (readInt(74) == 0);
            
            GameBase.setText(i, 24, String.valueOf((saveData[97] & 0xff) << 8 | saveData[98] & 0xff));
            GameBase.setText(i, 25, String.valueOf((saveData[99] & 0xff) << 8 | saveData[100] & 0xff));
            GameBase.setText(i, 26, String.valueOf((saveData[101] & 0xff) << 8 | saveData[102] & 0xff));
            
            GameBase.setText(i, 21, string19);
            GameBase.setText(i, 22, biggestWin19);
            GameBase.setText(i, 23, biggestLoss19);
            
            for (int j = 0; j < 5; j++) 
            {
              GameBase.setFrameIndex(i, 27 + j, noBestHand19 ? baseY + 80 : saveData[87 + j] & 0xff);
            }
            break;
        case 20:

            String string20 = String.valueOf((saveData[30] & 0xff) << 8 | saveData[31] & 0xff);
            String biggestWin20 = formatAmount(readInt(40), true, Integer.MAX_VALUE);
            String biggestLoss20 = formatAmount(readInt(61), true, Integer.MAX_VALUE);
            boolean noBestHand20 = (readInt(78) == 0);
            
            GameBase.setText(i, 21, formatAmount(readInt(19), true, Integer.MAX_VALUE));
            GameBase.setText(i, 24, formatAmount(readInt(15), true, Integer.MAX_VALUE));
            GameBase.setText(i, 25, string20);
            GameBase.setText(i, 22, biggestWin20);
            GameBase.setText(i, 23, biggestLoss20);
            
            for (int j = 0; j < 5; j++) 
            {
              GameBase.setFrameIndex(i, 26 + j, noBestHand20 ? baseY + 80 : saveData[92 + j] & 0xFF);
            }
            break;
        case 21:

          GameBase.setText(i, 18, String.valueOf((saveData[24] & 0xff) << 8 | saveData[25] & 0xff));
  
          int wins = (saveData[9] & 0xff) << 8 | saveData[10] & 0xff;
          int games = (saveData[11] & 0xff) << 8 | saveData[12] & 0xff;
          // Gives the bytes at 11-12 as a whole percent of the bytes at 9-10, guarding against
          // division by zero when the divisor is 0. For example, 2 and 8 give 100 * 2 / 8 = 25;
          // integer division truncates.
          String winRate = formatPercent(wins == 0 ? 0 : 100 * games / wins);
          GameBase.setText(i, 23, winRate);
  
          int wins2 = (saveData[26] & 0xff) << 8 | saveData[27] & 0xff;
          int games2 = (saveData[13] & 0xff) << 8 | saveData[14] & 0xff;
          String winRate2 = formatPercent(wins2 == 0 ? 0 : 100 * games2 / wins2);
          GameBase.setText(i, 22, winRate2);
  
          GameBase.setText(i, 19, String.valueOf(saveData[23] & 0xFF));
  
          int earnings = 0;
          int bets = 0;
          // Keeps the largest of the three values read at offsets 32, 36 and 40 (and at 53, 57 and
          // 61). Starting from 0 means the result is never below 0.
          for (int k = 0; k < 3; k++) {
            earnings = Math.max(readInt(32 + k * 4), earnings);
            bets = Math.max(readInt(53 + k * 4), bets);
          }
          GameBase.setText(i, 20, formatAmount(earnings, true, Integer.MAX_VALUE));
          GameBase.setText(i, 21, formatAmount(bets, true, Integer.MAX_VALUE));
  
          // When the best value is 0, every slot shows frame baseY + 80 instead of the stored
          // byte.
          for (int k = 0; k < 5; k++) {
            GameBase.setFrameIndex(i, 24 + k,
                earnings == 0 ? 80 + baseY : saveData[48 + k] & 0xFF);
            GameBase.setFrameIndex(i, 29 + k,
                bets == 0 ? 80 + baseY : saveData[65 + k] & 0xFF);
          }
          break;
        }

        resetSlot(i, 4);
    }

    /**
     * Saves the current clip on a stack of at most 20 entries. Each call must be matched by one
     * popClip.
     */
    public static void pushClip()
    {
        if(clipDepth >= 20)
            try
            {
                throw new Exception("No free slots for clip");
            }
            catch(Exception ignored) { }
        clipX[clipDepth] = GLLib.getClipX(GLLib.graphics, true);
        clipY[clipDepth] = GLLib.getClipY(GLLib.graphics, true);
        clipW[clipDepth] = GLLib.getClipWidth(GLLib.graphics, true);
        clipH[clipDepth] = GLLib.getClipHeight(GLLib.graphics, true);
        clipDepth++;
    }

    private static void runState(int i)
    {
        switch (i)
        {
            case 0:
                resetSlots(false);
                focusIndex = nextFocusIndex = prevFocusIndex = -1;
                viewArrayCount = 0;
                GameBase.setupView(18, 9, 45, -1, 5, false, false);

                // One extra entry is added when flag 15 at 488 is set. Every parallel array takes
                // avatarListIds's length.
                avatarListIds = new int[isFlagSet(488, 15) ? 16 : 15];
                avatarPicked = new int[avatarListIds.length];
                avatarHover = new int[avatarListIds.length];
                itemFrames = new int[avatarListIds.length];
                itemLinks = new int[avatarListIds.length];
                itemFrames = new int[avatarListIds.length];
                itemSprites = new int[avatarListIds.length];
                byte currentAvatar = saveData[103];
                for (int j = 0; j < avatarListIds.length; j++) {
                    avatarListIds[j] = j;
                    // Item j uses sprite j + 2525; for example, item 3 uses 2528.
                    itemSprites[j] = j + 2525;
                    // The equipped entry (byte 103) gets its own frame and no link. Flagged
                    // entries and the rest get the other two frame/link pairs.
                    if (currentAvatar == j) {
                        itemFrames[j] = 2647;
                        itemLinks[j] = -1;
                    } else if (isFlagSet(488, j)) {
                        itemFrames[j] = 2574;
                        itemLinks[j] = 2576;
                    } else {
                        itemFrames[j] = 2575;
                        itemLinks[j] = 2090;
                    }
                }

                // The previously chosen entry is marked again unless it is the equipped one.
                // avatarCursor must be below the array length.
                if (avatarCursor >= 0 && avatarCursor != currentAvatar) {
                    avatarPicked[avatarCursor] = 1;
                }
                GameBase.addViewArray(3, 5, avatarPicked);
                GameBase.addViewArray(3, 7, avatarHover);
                GameBase.addViewArray(1, 0, avatarListIds);
                GameBase.addViewArray(2, 2, itemFrames);
                GameBase.addViewArray(4, 2, itemLinks);
                GameBase.addViewArray(6, 2, itemSprites);
                scrollView(avatarCursor, true, cursorDir);
                
                GameBase.selectItem(25, 12);
                // The frame width is read while item 25 of panel 12 is selected. itemW and drawX
                // below are read only after the selection moves to 18/6, so the two selectItem
                // calls must keep this order.
                int frameW = sprites[GameBase.sheetIndex].getFrameWidth(GameBase.frameIndex);
                
                activePanelId = 6;
                activeWidgetId = 18;
                sliderVertical = false;
                GameBase.selectItem(activeWidgetId, activePanelId);
                trackWidth = GameBase.itemW - frameW;
                sliderMin = 0;
                // The label sits half a frame right of drawX. For example, frameW 40 and drawX 100
                // give trackLeft 120.
                trackLeft = frameW / 2 + GameBase.drawX;
                // The slider values are kept as negations of the GameBase scroll values. sliderMax
                // mirrors scrollMin and sliderAmount mirrors scrollOffset.
                sliderMax = -GameBase.viewScrollMin;
                
                sliderStep = 1;
                sliderAmount = -GameBase.viewScroll;
                applySliderToWidget();
                resetSlot(18, 4);
                break;
            case 1:
                // Releases the list arrays when the screen closes.
                avatarListIds = avatarHover = avatarPicked = itemFrames = itemLinks = itemSprites = null;
                break;

            case 2:
                // Touch scrolling moves the slider to match. Dragging the slider writes back into
                // scrollOffset below, so each direction keeps the two values as negatives of each
                // other.
                if(handleTouch(1))
                {
                    sliderAmount = -GameBase.viewScroll;
                    applySliderToWidget();
                    cursorDir = -sliderAmount;
                }
                if(handleSliderDrag())
                {                    
                    GameBase.viewScroll = -sliderAmount;
                    cursorDir = -GameBase.viewScroll;
                }
                
                if (redrawFlag) {
                    // A second tap on the item already focused acts on it. A first tap only marks
                    // it in avatarPicked.
                    if (focusIndex == prevFocusIndex) {
                        if (!isFlagSet(488, focusIndex)) {
                            // This reads itemCounts at focusIndex - 1, so this path needs
                            // focusIndex of at least 1. When the entry is at most readInt(535),
                            // screen 21 opens; otherwise the amount is kept in pendingCost before
                            // screen 14 opens.
                            if (itemCounts[focusIndex - 1] <= readInt(535)) {
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                openScreen(21, 13, true);
                            } else {
                                if (soundEnabled) {
                                    startChannel(17, 1, 7);
                                }
                                pendingCost = itemCounts[focusIndex - 1];
                                openScreen(14, 13, true);
                            }
                            avatarCursor = focusIndex;
                        } else if (saveData[103] != focusIndex) {
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }

                            // The choice is stored as a single byte at 103, which is the same
                            // value compared against currentAvatar when the list is rebuilt.
                            saveData[103] = (byte) focusIndex;
                            drawStatusPanel();

                            // OR-ing with false leaves commonDirty as it was; only userDirty is forced on.
                            commonDirty |= false;
                            userDirty |= true;

                            updateSelectedLabel();
                            sendPlayerInfo();

                            enterMenu(true, true, 1);
                            cursorDir = 1;
                            avatarCursor = 0;
                        }
                    } else {
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        fillPattern(avatarPicked);

                        if (saveData[103] != focusIndex) {
                            avatarPicked[focusIndex] = 1;
                        }
                    }
                } else {
                    // Without a confirming tap, only the hovered entry is marked in avatarHover,
                    // and only when focus is valid.
                    fillPattern(avatarHover);
                    if (nextFocusIndex == focusIndex && focusIndex != -1) {
                        avatarHover[nextFocusIndex] = 1;
                    }
                }
                if (activeScreen == 18) {
                    switch (selectedItem) {
                        case 3:
                        case 4:
                        if(dragEnabled)
                        {
                            // Item 4 scrolls by +2 and item 3 by -2. The scroll offset moves by
                            // the opposite amount so it stays the negative of sliderAmount.
                            int delta = selectedItem == 4 ? 2 : -2;
                            
                            addScrollDelta(-delta);
                            sliderAmount += delta;
                            
                            handleTouch(1);
                            applySliderToWidget();
                        }
                            break;
                        case 5:
                        if (active) {
                            if (soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            cursorDir = 1;
                            avatarCursor = 0;
                        }
                            break;
                    }

                }
                break;
        }
    }

    /**
     * Restores the most recently pushed clip (last in, first out).
     */
    public static void popClip()
    {
        clipDepth--;
        if(clipDepth < 0)
            try
            {
                throw new Exception("No free slots for clip");
            }
            catch(Exception ignored) { }
        GLLib.setClip(GLLib.graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth], true);
    }

    private static void updateLessonScreen(int phase)
    {
        switch (phase)
        {
        case 0:
            if(assetsLoaded)
            {
                // This is a re-entry, so the state saved on leave is restored instead of
                // rebuilding everything. It pairs with the copy in case 1 and the one in
                // runUpdate.
                System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                GameBase.clearScreen();
            } else
            {
                resetSlots(false);
                initArrays();
                // Set here so later entries take the restore path above.
                assetsLoaded = true;
                connectStep = 6;
                difficulty = 0;
                playerCount = 0;
                // bettingLevels holds one entry for each seat but one: 9 players give 8 levels.
                players = new Player[9];
                bettingLevels = new int[players.length - 1];
                chipsLeft = 0;
                gainedExp = 0;
                actionCount = 0;
                settledPot = 0;
                comboCount = 0;
                baseBet = 25;
                actingPlayer = null;
                bonusEnabled = true;
                animFrame = 0;
                activeCount = 0;
                syncedCardCount = 0;
                releaseSprite(sprites[2]);
                updateButtonStates();
                fillPattern(bettingLevels);
                GLLib.openPack("/6");
                // Loaded after the pack is opened; the record index follows currentMenu.
                eventQueue = (short[][])GLLib.loadData(currentMenu + 2);
                sprites[12].setVisible(true);
                GameBase.setFrameIndex(9, 2, bonusCount + 0);
                GameBase.setFrameIndex(9, 0, bonusCount);
                GameBase.setFrameIndex(76, 9, 26);
                // baseY takes a signed byte, so it ranges from -128 to 127, and the baseY + 80
                // frames in populateInfo range from -48 to 207.
                baseY = saveData[490];
                switch (currentMenu)
                {
                default:
                    break;

                case 2:
                    initMessageLog();
                    resetSlot(13, 4);
                    resetSlot(87, 4);
                    showCounter();
                    break;
                }
            }
            // These run on both first entry and re-entry.
            resetSlot(9, 4);
            GameBase.setItemVisible(9, 13, false);
            resetSlot(76, 4);
            break;

        case 1:
            System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
            break;

        case 2:
            runCommandQueue();
            // setReady is called only while the active list has pending entries.
            if(actingPlayer != null && actingPlayer.pendingCount > 0)
                actingPlayer.reduceThinkTime(frameDelta);
            break;

        case 3:
            drawItems();
            // Players are drawn in seat order after the items, so later seats overlap earlier
            // ones, and the counter is drawn on top of all.
            for(int j = 0; j < playerCount; j++)
                players[j].drawPlayer(GLLib.graphics);
            drawCounter();
            break;
        }
    }

// Table menu screens (sound, online login, settings and language), table reset and scrolling.








    private static int[] tab4Costs;
    private static int[] tab5Costs;



    private static short[] frameTable;

    private static byte[] lookupRowA;
    private static byte[] lookupRowB;
    private static byte[] lookupColA;
    private static byte[] lookupColB;
    private static byte[] comboTable;

    private static byte[][] packedRows;







    private static int menuScreenId;





    private static void updateSoundScreen(int phase) {
        switch (phase) {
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
                    playSample(0, 0);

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

                    // userDirty |= false leaves userDirty unchanged, so only commonDirty is raised here. The
                    // same pattern repeats after each settings change.
                    commonDirty = true;
                    userDirty |= false;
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

    static void initialize() throws ResourceException {
        initializing = true;
        loadingFlag = true;
        System.gc();

        boolean loaded = false;
        saveData = new byte[592];
        byte[] record = GLLib.readRecord("com");
        // Save data is built from two records: "com" must be exactly 535 bytes and "usr" exactly
        // 57, filling the 592-byte buffer. Any other length, or a missing record, resets the whole
        // buffer and leaves hasSavedConfig false.
        if (record == null || record.length != 535) {
            initGameState(true);
            loaded = false;
        } else {
            System.arraycopy(record, 0, saveData, 0, 535);
            record = GLLib.readKeyedRecord("usr", "usr".getBytes());
            if (record == null || record.length != 57) {
                initGameState(true);
                loaded = false;
            } else {
                System.arraycopy(record, 0, saveData, 535, 57);
                loaded = true;
            }
        }
        hasSavedConfig = loaded;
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
            soundEnabled = true;
            debugEnabled = true;
            saveData[2] = soundEnabled ? (byte) 1 : 0;
            saveData[3] = debugEnabled ? (byte) 1 : 0;
        } else {
            soundEnabled = saveData[2] != 0;
            debugEnabled = saveData[3] != 0;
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
        GameBase.loadLayers("/4", 0x5d, sprites, buttons);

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
        buttons[0].setData((short[]) GLLib.readPackObject(6));
        buttons[1].setData((short[]) GLLib.readPackObject(7));
        buttons[2].setData((short[]) GLLib.readPackObject(8));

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
        SoundChannels.initChannels(32);
        channelId = 100;
        sfxVolume = 100;
        dragging = true;
        GLLib.openPack("/7");
        byte[] data = GLLib.readPackBytes(13);
        // An empty sound entry is skipped instead of loaded.
        if (data.length != 0) {
            SoundChannels.storeSample(data, GLLib.soundType, 13, false, 1);
        }
        GLLib.closePack();

        // A failure loading this entry is ignored, and initialization goes on.
        try {
            GLLib.loadPackEntry("/1", 1, 0);
        } catch (Exception e) {
        }
        GLLib.openPack("/6");

        stakeLevels = (int[][]) GLLib.readPackObject(7);
        tierPrizes = (int[][]) GLLib.readPackObject(8);
        levelPrizes = (int[][]) GLLib.readPackObject(9);
        layout = (short[][]) GLLib.readPackObject(11);
        levelCosts = (int[]) GLLib.readPackObject(12);
        frameTable = (short[]) GLLib.readPackObject(1);
        codes = (short[]) GLLib.readPackObject(19);
        tab4Costs = (int[]) GLLib.readPackObject(15);
        itemCounts = (int[]) GLLib.readPackObject(18);
        costValues = (int[]) GLLib.readPackObject(10);
        tab5Costs = (int[]) GLLib.readPackObject(17);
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

        linkUrl = GloftT3MF.instance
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
                    commonDirty = true;
                    userDirty = true;
                    saveSettings();
                }
            }
        } catch (Exception e) {
        }

        connectAndPoll(true, true);

        if (linkUrl != null) {
            // Every '^' in the support URL becomes '%' before the URL is formatted with the game
            // code.
            linkUrl = linkUrl.replace('^', '%');
            linkUrl = formatWithArg(linkUrl,
                    isLoading() ? "T3MF" : "TH3M");
        }

        // The level table comes from object 0 or 20 depending on isLoading(). Like all reads
        // below, it must happen before pack "/6" is closed.
        levelTable = (short[][]) GLLib.readPackObject(isLoading() ? 0 : 20);

        Player.positionTable = (int[][]) GLLib.readPackObject(21);
        packedRows = (byte[][]) GLLib.readPackObject(23);
        lookupRowA = (byte[]) GLLib.readPackObject(27);
        lookupRowB = (byte[]) GLLib.readPackObject(26);
        lookupColA = (byte[]) GLLib.readPackObject(25);
        lookupColB = (byte[]) GLLib.readPackObject(24);
        comboTable = (byte[]) GLLib.readPackObject(28);

        Player.startingHandTable = GLLib.readPackBytes(22);
        Player.handRowsStart = 8;
        // The first two ints of entry 22 give actionBlocksStart and betSizesStart. handRowsStart is fixed at 8.
        Player.actionBlocksStart = GLLib.readIntAt(Player.startingHandTable, 0);
        Player.betSizesStart = GLLib.readIntAt(Player.startingHandTable, 4);
        Player.actionChances = new int[3];
        Player.handValues = new int[13][13];
        for (int i = 0; i < 13; i++) {
            for (int col = 0; col < 13; col++) {
                // Each entry is scaled by 100 through 10-bit fixed point: (x << 10) * 1000 / (10
                // << 10). For example, x = 7 gives 7168000 / 10240 = 700. A byte is at most 127,
                // so 127 * 1024 * 1000 still fits in an int. packedRows must hold at least 13 rows
                // of 13 entries.
                Player.handValues[i][col] = (packedRows[i][col] << 10) * 1000
                        / (10 << 10);
            }
        }

        GLLib.closePack();
    }

    private static void updateOnlineScreen(int phase) {
        switch (phase) {
            case 0:
                resetSlots(false);

                GameBase.setText(60, 22,
                        statusText != null ? statusText
                                : "");

                // The password field is displayed masked with '*'.
                GameBase.setText(60, 8,
                        defaultTitle != null ? maskText(defaultTitle, '*', false)
                                : "");

                GameBase.setItemFocused(60, 20,
                        isInputBlocked());

                resetSlot(60, 4);

                // A stored error is shown again each time the screen is rebuilt.
                if (errorShown) {
                    openTextInput(inputTitle, inputLayer,
                            inputItem, inputMinLength, inputMaxLength);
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
                        openTextInput(GLLib.getString(2101),
                                60, 8, 8, 17);
                        break;
                    case 7:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        openTextInput(GLLib.getString(2100),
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
                            saveData[532] = GameBase.isItemFocused(60, 20) ? (byte) 1 : 0;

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
        if (gameType == 2) {
            if (!(isHardMode() && localPlayer.isPhase4())) {
                addToTotals(localPlayer.stack, true);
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
        logPlayers = null;
        logVisible = false;

        Player.highlightAnim = null;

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
                    player.cardBytes = null;
                    player.bestCards = null;
                    player.handValues = null;
                    player.nameLabel = null;
                    player.actionLabel = null;
                    player.chatText = null;
                    player.startText = null;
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

            Connection.leaveRoom(roomName,
                    Connection.getUserId());

            Connection.saveState();

            connection.disconnect();
            connection = null;
        }
    }

    private static void updateSettingsScreen(int phase) throws PlatformException {
        switch (phase) {
            case 0:
                resetSlots(false);

                drawScreen(11);

                // Screen 32 is used when bonusEnabled, and screen 31 otherwise. The rest of this
                // method works on that id.
                menuScreenId = bonusEnabled ? 32
                        : 31;
                resetSlot(menuScreenId, 4);

                setText(menuScreenId, 1,
                        GLLib.formatText(GLLib.getString(2585),
                                formatRules[localeIndex]));

                if (!bonusEnabled) {
                    setItemVisible(menuScreenId, 15,
                            readString(104) != null);

                    setItemVisible(menuScreenId, 17, hasSaved);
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
                setItemVisible(menuScreenId, 2, (difficulty == 0 && gameType != 6) || !bonusEnabled);
                setItemVisible(menuScreenId, 7, (difficulty == 0 && gameType != 6) || !bonusEnabled);

                setItemVisible(menuScreenId, 9, !bonusEnabled);

                setItemVisible(menuScreenId, 13, hasSaved);
                setItemVisible(menuScreenId, 8, hasSaved);

                setItemFocused(menuScreenId, 4, soundEnabled);
                setItemFocused(menuScreenId, 5, debugEnabled);
                setItemFocused(menuScreenId, 6, saveData[1] != 0);
                setItemFocused(menuScreenId, 7, saveData[4] != 0);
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
                        commonDirty = true;
                        userDirty |= false;
                        break;
                    case 5:
                        selectItem(menuScreenId, selectedItem);

                        debugEnabled = focused;
                        // Turning this off stops the channel found for code 0, if there is one.
                        // Turning it on starts channel 25 when bonusEnabled, and otherwise calls
                        // playSample.
                        if (!debugEnabled) {
                            int channel = findIndexByCode(0);
                            if (channel != -1) {
                                SoundChannels.queueStop(channel);
                                SoundChannels.processQueue();
                            }
                        } else {
                            if (bonusEnabled) {
                                startChannel(25, 1, 7);
                            } else {
                                playSample(0, 0);
                            }
                        }

                        saveData[3] = focused ? (byte) 1 : 0;
                        commonDirty = true;
                        userDirty |= false;
                        break;
                    case 6:
                        selectItem(menuScreenId, selectedItem);
                        saveData[1] = focused ? (byte) 1 : 0;
                        commonDirty = true;
                        userDirty |= false;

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
                        commonDirty = true;
                        userDirty |= false;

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
                            playSample(0, 0);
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

    private static void updateLanguageScreen(int phase) {
        switch (phase) {
            case 0:
                resetSlots(false);

                // Twelve slots exist, but only the first 8 have languages. Slots 8..11 are hidden.
                // The text item 27+i stays hidden while it still gets the text id 2601 +
                // formatRules[i].
                for (int i = 0; i < 12; i++) {
                    boolean visible = i < 8;
                    GameBase.setItemVisible(90, 3 + i, visible);
                    GameBase.setItemVisible(90, 15 + i, visible);
                    GameBase.setItemVisible(90, 27 + i, false);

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
                GameBase.setItemVisible(90, 39, isSpecialState());
                GameBase.setItemVisible(90, 40, !isSpecialState());

                resetSlotFlags();
                resetSlot(90, 4);

                // The highlight moves to item 40 of screen 90 only while one of the remembered ids
                // is still -1. Otherwise the earlier highlight is kept.
                if (lastSubId != -1 && lastMenuId != -1) {
                    break;
                }
                setCellHighlight(lastSubId, lastMenuId, false);
                lastSubId = 90;
                lastMenuId = 40;
                setCellHighlight(lastSubId, lastMenuId, true);
                break;
            case 2:
                // A state value of -1 means nothing was chosen on screen 90.
                if (getStateValue(90) != -1) {
                    if (selectedItem == 40) {
                        if (soundEnabled) {
                            startChannel(12, 1, 7);
                        }

                        saveData[533] = (byte) localeIndex;
                        commonDirty = true;
                        userDirty |= false;

                        enterMenu(true, true, 1);
                    } else if (selectedItem == 39) {
                        if (!isSoundConfirmationEnabled() && soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // Confirming marks byte 534 and stores the chosen language. Packages are
                        // reloaded only in the special state.
                        saveData[534] = 1;

                        saveData[533] = (byte) localeIndex;
                        commonDirty = true;
                        userDirty |= false;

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
                        commonDirty = true;
                        userDirty |= false;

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
            // [sliderMin, sliderMax]. For example, 50 plus a 30-pixel drag gives 80, which
            // clamps to 60 when sliderMax is 60. If the lower bound exceeds the upper, the lower
            // bound wins.
            sliderAmount = sliderAmount + (GLLib.pointerY - GLLib.pointerLastY);
            sliderAmount = Math.max(Math.min(sliderAmount, sliderMax), sliderMin);
        }
    }


	private static int sitCount;
	private static byte[] dealData;
	public static int[] cardWork;
	private static int lastTrackValue;
	private static boolean dragStarted;
	private static boolean dragActive;

	// Handles the item chosen in the current menu and starts the matching screen transition.
	private static final void handleInputState() {
		if (hasPendingAction) {
			// A pendingScreen of -1 means no target was chosen, so the current menu is shown
			// again.
			if (pendingScreen == -1) {
				resetSlot(dialogId, 4);
			} else {

				// A screen change records the screen being left, stores the target in nextState
				// and raises the three transition flags together.
				lastScreen = currentScreen;
				nextState = pendingScreen;
				transitionReady = true;
				transitionPending = true;
				pendingRedraw = true;
			}
		}
		if (active) {
			switch (activeScreen) {
			case 0:
				switch (selectedItem) {
				case 1:
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}
					openScreen(0, 3, true);
					break;

				default:
					break;
				}
				break;

			case 1:
				switch (selectedItem) {
				case 0: {
					// If the stored amount is below tier 0's second column, the game opens screen
					// 14 instead of seating the player.
					if (readInt(535) < stakeLevels[0][1]) {
						pendingCost = stakeLevels[0][1];
						openScreen(14, 13, true);
						break;
					}
					extraLifeOffered = true;
					difficulty = 1;
					gameType = 2;
					sitCount = 9;
					// Takes the stored amount plus a third, multiplying before dividing so no
					// precision is lost. Example: 3000 gives 4000.
					int bigBlindAmount = readInt(535) * 4 / 3;
					// pick the highest blind tier the player can afford
					for (int i = stakeLevels.length - 1; i >= 0; --i) {
						if ((bigBlindAmount >= stakeLevels[i][2])
								|| (i == 0)) {
							baseBet = stakeLevels[i][0];
							minBuyIn = stakeLevels[i][1];
							blindLevel = stakeLevels[i][2];
							break;
						}
					}
					autoContinue = false;
					chatChannel = 37;
					if (isInputBlocked()) {
						lastScreen = currentScreen;
						nextState = 37;
						transitionReady = true;
						transitionPending = true;
						pendingRedraw = true;
						break;
					}

					lastScreen = currentScreen;
					nextState = 47;

					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
					break;
				}

				case 1:
					extraLifeOffered = false;
					difficulty = 1;
					autoContinue = false;
					refreshRow(dialogId, false);
					dialogId = 2;
					break;

				case 2:
					difficulty = 0;
					refreshRow(dialogId, false);
					dialogId = 3;
					break;

				case 3: {
					refreshRow(dialogId, false);
					long lastTime = readLong(464);
					long currentTimeMillis = System.currentTimeMillis();
					// Clears the claimed flag once a day has passed since the stored time. The
					// item therefore becomes available only when the flag is clear and at least
					// one day has elapsed.
					if (isFlagSet(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						setFlagBit(472, 0, false);
					}
					boolean freeSpinReady;
					if (!isFlagSet(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						freeSpinReady = true;
					} else {
						freeSpinReady = false;
					}
					setItemEnabled(5, 0, freeSpinReady);
					setFrameIndex(5, 0, freeSpinReady ? 47 : 49);
					setItemVisible(5, 9, !freeSpinReady);
					setItemVisible(5, 8, !freeSpinReady);
					// While the item is unavailable, the clock text is shown instead.
					if (!freeSpinReady) {
						showClockText(currentTimeMillis);
					}
					dialogId = 5;
					break;
				}

				case 9:
				case 11:
					// Only panel 11 sets confirmPending. Panel 9 clears it.
					confirmPending = selectedItem == 11;
					refreshRow(dialogId, false);
					pendingScreen = 38;
					break;

				default:
					break;
				}

				if (soundEnabled) {
					startChannel(13, 1, 7);
				}
				break;

			case 2: {
				switch (selectedItem) {
				case 0:
					refreshRow(dialogId, false);
					dialogId = 1;
					break;

				case 2:
					gameType = 2;
					refreshRow(dialogId, false);
					pendingScreen = 30;
					break;

				case 3:
					gameType = 0;
					refreshRow(dialogId, false);
					pendingScreen = 32;
					break;

				case 4:
					gameType = 1;
					refreshRow(dialogId, false);
					pendingScreen = 31;
					break;

				default:
					break;
				}

				int sound = selectedItem == 0 ? 12 : 13;
				if (soundEnabled) {
					startChannel(sound, 1, 7);
				}
				break;
			}

			case 3: {
				int sound = selectedItem == 3 ? 12 : 13;
				if (soundEnabled) {
					startChannel(sound, 1, 7);
				}

				switch (selectedItem) {
				case 0:
					autoContinue = false;
					refreshRow(dialogId, false);
					pendingScreen = 21;
					break;

				case 1:
					refreshRow(dialogId, false);
					pendingScreen = 29;
					break;

				case 2:
					refreshRow(dialogId, false);
					pendingScreen = 13;
					break;

				case 3:
					refreshRow(dialogId, false);
					// Online being enabled decides whether to return to menu 1 or menu 16.
					dialogId = ((hasSaved) ? 1 : 16);
					break;

				default:
					break;
				}
				break;
			}

			case 5:
				switch (selectedItem) {
				case 0:
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}
					gameStage = 1;
					break;

				case 1: {
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					gameStage = 2;
					// Stops the sound found by code 0, if any is found.
					int channel = findIndexByCode(0);
					if (channel != -1) {
						SoundChannels.queueStop(channel);
						SoundChannels.processQueue();
					}
					break;
				}

				case 2: {
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					gameStage = 3;
					int channel = findIndexByCode(0);
					if (channel != -1) {
						SoundChannels.queueStop(channel);
						SoundChannels.processQueue();
					}

					lastScreen = currentScreen;
					nextState = 46;

					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
					// This case returns early because its transition is already set. Cases 0 and 1
					// fall through to the shared transition below.
					return;
				}

				case 3:
					if (soundEnabled) {
						startChannel(12, 1, 7);
					}

					refreshRow(dialogId, false);
					dialogId = ((hasSaved) ? 1 : 16);
					// Returns without a transition and only switches menus.
					return;

				default:
					return;
				}

				lastScreen = currentScreen;
				nextState = 46;

				transitionReady = true;
				transitionPending = true;
				pendingRedraw = true;
				break;

			case 16:
				switch (selectedItem) {
				case 0:
					autoContinue = false;
					refreshRow(dialogId, false);
					pendingScreen = 21;
					break;

				case 1:
					refreshRow(dialogId, false);
					pendingScreen = 29;
					break;

				case 2:
					refreshRow(dialogId, false);
					pendingScreen = 13;
					break;

				case 3: {
					refreshRow(dialogId, false);
					long lastTime = readLong(464);
					long currentTimeMillis = System.currentTimeMillis();
					if (isFlagSet(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						setFlagBit(472, 0, false);
					}
					boolean freeSpinReady;
					if (!isFlagSet(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						freeSpinReady = true;
					} else {
						freeSpinReady = false;
					}
					setItemEnabled(5, 0, freeSpinReady);
					setFrameIndex(5, 0, freeSpinReady ? 47 : 49);
					setItemVisible(5, 9, !freeSpinReady);
					setItemVisible(5, 8, !freeSpinReady);
					if (!freeSpinReady) {
						showClockText(currentTimeMillis);
					}
					dialogId = 5;
					break;
				}

				case 9:
				case 11:
					confirmPending = selectedItem == 11;
					refreshRow(dialogId, false);
					pendingScreen = 38;
					break;

				default:
					break;
				}

				if (soundEnabled) {
					startChannel(13, 1, 7);
				}
				break;

			default:
				break;
			}
		}
	}

	// Snaps the slider value to its step and moves the widgets of the active slider.
	private static final void applySliderToWidget() {
		// Snaps the value down to a multiple of sliderStep, then clamps it into [sliderMin,
		// sliderMax]. The maximum itself is left unsnapped so it stays reachable. Example: step 20
		// turns 57 into 40. sliderStep must be non-zero here.
		if (sliderAmount != sliderMax) {
			sliderAmount /= sliderStep;
			sliderAmount *= sliderStep;
			sliderAmount = Math.max(Math.min(sliderAmount, sliderMax), sliderMin);
		}
		// This is the inverse of the drag mapping. When both bounds are equal the knob sits at
		// trackLeft, which also avoids dividing by zero. Example: range 0..1000, value 250, width
		// 200, trackLeft 100 gives pixel 150.
		sliderPixel = sliderMax == sliderMin ? trackLeft
				: trackLeft
						+ (int) ((long) trackWidth
								* (long) (sliderAmount - sliderMin)
								/ (long) (sliderMax - sliderMin));
		switch (activeWidgetId) {
		case 14:
			GameBase.setDrawX(activeWidgetId, 4, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 8, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 9, sliderPixel);
			// At or above the player's bet plus extra chips, a fixed text id replaces the number.
			if (sliderAmount < localPlayer.bet + localPlayer.stack) {
				GameBase.setText(activeWidgetId, 9,
						formatValue(sliderAmount));
			} else {
				GameBase.setTextId(activeWidgetId, 9, 1028);
			}
			break;
		case 15:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 22, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 23, sliderPixel);
			GameBase.setText(activeWidgetId, 23,
					new StringBuffer().append(formatAmount(sliderAmount * bigBlindAmount, true, Integer.MAX_VALUE)).append("/")
							.append(formatAmount(sliderMax * bigBlindAmount, true, Integer.MAX_VALUE)).toString());
			GameBase.setText(activeWidgetId, 16,
					formatAmount(sliderAmount * bigBlindAmount + localPlayer.stack, true, Integer.MAX_VALUE));
			GameBase.setText(activeWidgetId, 15,
					formatAmount(readInt(535) - sliderAmount, true, Integer.MAX_VALUE));
			GameBase.selectItem(activeWidgetId, 17);
			// The fill bar runs from the item's left edge to the knob, so its width is the knob
			// pixel minus drawX.
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 17);
			break;
		case 18:
			GameBase.setDrawX(activeWidgetId, 10, sliderPixel);
			break;
		case 42:
			GameBase.setDrawX(activeWidgetId, 17, sliderPixel);
			break;
		case 48:
			GameBase.setDrawX(activeWidgetId, 2, sliderPixel);
			break;
		case 41:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.selectItem(activeWidgetId, 15);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 15);
			break;
		case 37:
			GameBase.setDrawX(activeWidgetId, 19, sliderPixel);
			GameBase.selectItem(activeWidgetId, 16);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 16);
			break;
		case 25:
			switch (activePanelId) {
			case 29:
				sitCount = sliderAmount;
				GameBase.setDrawX(activeWidgetId, 11, sliderPixel);
				GameBase.setTextId(activeWidgetId, 26, sitCount - 170 + 2281);
				GameBase.setTextId(activeWidgetId, 33, sliderAmount - 8 + 167);
				break;
			case 30:
				pendingX = sliderAmount;
				GameBase.setDrawX(activeWidgetId, 12, sliderPixel);
				GameBase.setTextId(activeWidgetId, 27, pendingX + 2096);
				GameBase.setTextId(activeWidgetId, 33, sliderAmount - 8 + 170);
				break;
			case 31:
				bonusSkip = sliderAmount;
				GameBase.setDrawX(activeWidgetId, 13, sliderPixel);
				GameBase.setTextId(activeWidgetId, 25, bonusSkip + 2093);
				GameBase.setTextId(activeWidgetId, 33, sliderAmount - 8 + 173);
				break;
			}
			break;
		case 38:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.selectItem(activeWidgetId, 17);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 17);
			break;
		case 82:
			GameBase.setDrawY(activeWidgetId, 17, sliderPixel);
			break;
		case 86:
			GameBase.setDrawY(activeWidgetId, 11, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 13, -sliderAmount);
			break;
		case 70:
			GameBase.setDrawY(activeWidgetId, 7, sliderPixel);
			break;
		case 68:
			GameBase.setDrawY(activeWidgetId, 8, sliderPixel);
			break;
		case 88:
			GameBase.setDrawY(activeWidgetId, 10, sliderPixel);
			break;
		case 91:
			GameBase.setDrawY(activeWidgetId, 8, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 10, -sliderAmount);
			break;
		case 78:
			GameBase.setDrawY(activeWidgetId, 15, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 17, -sliderAmount);
			break;
		case 74:
			GameBase.setDrawY(activeWidgetId, 18, sliderPixel);
			break;
		}
	}

	// Returns true when dragging the slider changed its value.
	private static final boolean handleSliderDrag() {
		boolean changed = false;
		if (activePanelId != -1
				&& GameBase.isItemVisible(activeWidgetId, activePanelId)) {
			GameBase.selectItem(activeWidgetId, activePanelId);

			// A move is judged when the pointer is released inside the rectangle, or when a press
			// that started inside has left it.
			if (GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
					GameBase.itemH)
					&& GLLib.wasPointerReleased(0)
					|| dragStarted
					&& !GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY,
							GameBase.itemW, GameBase.itemH)) {
				switch (activeWidgetId) {
				case 14:
					// For the bet slider, sound 5 plays when the knob moved to a higher pixel and
					// sound 2 when it moved lower.
					if (lastTrackValue < sliderPixel) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					} else if (lastTrackValue > sliderPixel) {
						if (soundEnabled) {
							startChannel(2, 1, 7);
						}
						dragStarted = false;
					} else if (lastTrackValue == sliderPixel && dragStarted) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					}
					break;
				default:
					if (dragStarted) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					} else if (dragActive) {
						if (lastTrackValue != sliderPixel) {
							if (soundEnabled) {
								startChannel(5, 1, 7);
							}
							dragActive = false;
						}
					}
				}
				dragActive = true;
				// Remembers the knob position for the next comparison.
				lastTrackValue = sliderPixel;
			}
			if (GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
					GameBase.itemH)
					&& GLLib.wasPointerPressed(0)) {
				dragStarted = true;
			}
			if (GLLib.isPointerDragged(0)
					&& GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
							GameBase.itemH)) {
				int prev = sliderAmount;
				// When sliderVertical is set the slider tracks the Y axis, otherwise the X axis.
				if (sliderVertical) {
					sliderPixel = Math.max(Math.min(GLLib.pointerY, trackLeft
							+ trackWidth), trackLeft);
				} else {
					sliderPixel = Math.max(Math.min(GLLib.pointerX, trackLeft
							+ trackWidth), trackLeft);
				}
				// Maps the knob pixel back to a value, rounding to nearest by adding half the
				// track width before dividing. The long casts keep the product from overflowing
				// int. Example: trackLeft 100, width 200, range 0..1000, pointer 150 gives
				// (50*1000+100)/200 = 250.
				sliderAmount = (int) (((long) (sliderPixel - trackLeft)
						* (long) (sliderMax - sliderMin) + (long) (trackWidth / 2))
						/ trackWidth) + sliderMin;
				if (activeWidgetId == 14) {
					// The bet slider steps in whole big blinds (twice baseBet), so this must be
					// set before applySliderToWidget snaps the value.
					sliderStep = baseBet << 1;
				}
				applySliderToWidget();
				changed = prev != sliderAmount;
			}
		}
		return changed;
	}

	private static final void settleRound() {
		int n;
		// Sound 7 plays only when saveData[4] is 0, autoPlay is off, nothing is playing and sound
		// is enabled.
		if (!(saveData[4] != 0 || fastForward
				|| isPlaying() || !soundEnabled)) {
			startChannel(7, 1, 7);
		}
		if (isHardMode()) {
			for (int i = 0; i < playerCount; ++i) {
				animateBet(players[i], false, true);
			}
			// In hard mode bets are shown but no pot is built, and chipsLeft is zeroed.
			chipsLeft = 0;
		} else {
			int[] sortIdx = new int[playerCount];
			for (int i = 0; i < playerCount; ++i) {
				sortIdx[i] = players[i].bet;
			}
			sortIdx = GLLib.sortIndices(sortIdx, 1, 0);
			for (int i = 0; i < playerCount; ++i) {
				animateBet(players[i], false, false);
			}
			// Builds side pots. Each pass takes min(own bet, this player's remaining bet) from
			// every player into bettingLevels[actionCount]. Example: when the smallest bet comes
			// first, bets 100/300/300 put 300 into the current level and leave 0/200/200.
			for (int i = 0; i < playerCount; ++i) {
				int refund;
				int seat = sortIdx[i];
				// This reads the bet after earlier passes have reduced it, so totalBet and the
				// skip test below both see what is left.
				int bet = players[seat].bet;

				players[seat].totalBet += players[seat].bet;

				if (bet == 0) {
					continue;
				}
				players[seat].turnIndex = actionCount;
				// A player who is not all-in, a lone survivor, or a round with no chips left adds
				// the bet to the current level without matching it from others.
				if (!players[seat].eliminated
						|| isLastPlayerStanding() || chipsLeft <= 0) {
					bettingLevels[actionCount] += bet;
					players[seat].setBet(0);
					continue;
				}

				// take the matching amount from every player into the current side pot
				refund = 0;
				for (int index = 0; index < playerCount; ++index) {
					int taken = Math.min(players[index].bet, bet);
					players[index].setBet(players[index].bet - taken);

					refund += taken;
				}
				chipsLeft -= bet;
				bettingLevels[actionCount] += refund;
				// Only a player still in the hand closes the current pot. A folded player's share
				// stays in the same level.
				if (players[seat].folded) {
					continue;
				}
				++actionCount;
			}
			settledPot = 0;
			comboCount = 0;
			for (int i = 0; i < bettingLevels.length; ++i) {
				settledPot += bettingLevels[i];
			}
			// Streets 2 to 5 (board counts 0, 3, 4 and 5) store the pot total in blindTable slots 2
			// to 5.
			switch (activeCount) {
			case 0:
				n = 2;
				break;
			case 3:
				n = 3;
				break;
			case 4:
				n = 4;
				break;
			case 5:
				n = 5;
				break;
			default:
				n = -1;
			}
			blindTable[n] = settledPot;
		}
	}

	private static final boolean isLastPlayerStanding() {
		int count = 0;
		for (int i = 0; i < playerCount; ++i) {
			if (!players[i].folded) {
				continue;
			}
			++count;
		}
		// True when exactly one player is not out.
		return playerCount - count == 1;
	}

	public static final int getTotalChips() {
		int c = 0;
		for (int i = 0; i < playerCount; ++i) {
			c += players[i].bet;
		}
		// Adds outstanding bets to the pot total from the last settle.
		c += settledPot;
		return c;
	}

	public static final int countActivePlayers() {
		int c = 0;
		for (int i = 0; i < playerCount; ++i) {
			if (players[i].folded) {
				continue;
			}
			++c;
		}
		return c;
	}

	public static final int getSelectedIndex() {
		for (int i = 0; i < playerCount; ++i) {
			if (actingPlayer == players[i]) {
				return i;
			}
		}
		// Returns -1 when actingPlayer is not among the seated players.
		return -1;
	}

	private static final void dealInitialCards() {
		int nextId;
		for (int i = 0; i < dealCount; ++i) {
			// the table is full at nine seats
			if (playerCount == 9) {
				nextId = -1;
			} else {
				nextId = 0;
				int j = 0;
				while (j < playerCount) {
					if (players[j].seat == nextId) {
						++nextId;
					}
					++j;
				}
			}
			if (nextId == -1) {
				break;
			}
			Player player = new Player(nextId, 0);
			// Random chips are rounded down to a whole number of big blinds. Example: baseBet 50
			// turns 1234 into 1200.
			player.setChipsValue(
					GLLib.randomRange(1000, tableLimit * 9 / dealCount)
							/ (baseBet << 1) * (baseBet << 1), false);
			player.reset();
			addSlot(player);
		}

		--bonusTier;

		updateButtonStates();
	}

	private static final void updateButtonStates() {
		boolean needRedraw = false;
		for (int i = 8; i >= 0; --i) {
			boolean active;
			Player slot = findSlotById(i);
			// With difficulty non-zero, a seat is shown only if it is ready or still has chips.
			if ((slot == null)
					|| ((difficulty != 0)
							&& (!(slot.isPhase2() || slot.isPhase3())) && (!(slot.getChips() > 0)))) {
				active = false;
			} else {
				active = true;
			}
			GameBase.selectItem(9, i + 14);
			if (GameBase.visible != active) {
				GameBase.visible = active;
				GameBase.writeItem(9, i + 14);
				needRedraw = true;
			}
			GameBase.setItemVisible(9, i + 3, active);
		}
		// The screen is cleared only when some seat's visibility actually changed, and only on
		// screens 34, 35 and 22.
		if ((needRedraw)
				&& ((currentScreen == 34)
						|| (currentScreen == 35) || (currentScreen == 22))) {
			clearScreen();
		}
	}

	private static final void buildCardTable() {
		int count = sitCount - 1;

		int level = 0;
		int ci = sitCount - 1;
		boolean[] taken = new boolean[count];
		for (int i = 0; i < count; ++i) {
			taken[i] = false;
		}

		// dealData holds 16 rows of 7 bytes. Byte 6 picks the pass, bytes 2 to 3 give an inclusive
		// repeat range and bytes 4 to 5 an inclusive value range. Only the first row matching the
		// pass is used.
		for (int pass = 1; level < count; ++pass) {
			for (int row = 0; row < 16; ++row) {
				int idx = row * 7;
				if (dealData[idx + 6] != pass) {
					continue;
				}
				int repeat = GLLib.randomRange(dealData[idx + 2],
						dealData[idx + 3] + 1);
				byte indexA;
				byte indexB;
				indexA = dealData[idx];
				indexB = dealData[idx + 1];
				int r = 0;
				while (r < repeat) {
					if (level >= count) {
						break;
					}

					// pick a random free slot
					int sprite = GLLib.randomRange(0, ci);
					int m = 0;
					int slot;
					for (slot = 0; slot < 8; ++slot) {
						if (taken[slot]) {
							continue;
						}
						if (sprite == m) {
							taken[slot] = true;
							break;
						}
						++m;
					}
					if (slot >= 8) {
						slot = m;
					}

					// cardWork holds six ints per slot.
					int ri = slot * 6;
					cardWork[ri] = GLLib.randomRange(lookupRowA[indexA << 1], lookupRowA[(indexA << 1) + 1]);
					cardWork[ri + 1] = GLLib.randomRange(lookupRowB[indexB << 1], lookupRowB[(indexB << 1) + 1]);
					cardWork[ri + 2] = GLLib.randomRange(lookupColA[indexA << 1], lookupColA[(indexA << 1) + 1]);
					cardWork[ri + 3] = GLLib.randomRange(lookupColB[indexB << 1], lookupColB[(indexB << 1) + 1]);
					int comboIdx = (indexA << 2) + indexB;
					cardWork[ri + 4] = GLLib.randomRange(dealData[idx + 4], dealData[idx + 5] + 1);
					cardWork[ri + 5] = GLLib.randomRange(comboTable[comboIdx << 1], comboTable[(comboIdx << 1) + 1]);

					++level;
					--ci;
					++r;
				}
				break;
			}
		}
	}

	private static final void buildPromoKeys() {
		// The time string must parse as a long of milliseconds, or Long.parseLong throws
		// NumberFormatException.
		long now = Long.parseLong(Connection.getTimeString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(now));
		// Day of month divided by 7 gives the week index within the month.
		leaderboardIds[1] = "HOLDEM_POKER_1500_WEEKLY_"
				+ calendar.get(Calendar.DAY_OF_MONTH) / 7;

		// The month is scaled by 31, so each pair gives a distinct number as long as the
		// day is below 31.
		leaderboardIds[2] = "HOLDEM_POKER_1500_DAILY_"
				+ (getDateField(now, Calendar.MONTH) * 31 + getDateField(now, Calendar.DAY_OF_MONTH));
	}


	private static boolean retryPending;
	private static boolean readyFlag;
	private static byte[] accountPackWeights = new byte[]{0, 0, 10, 75, 0, 5, 5, 5};

	private static void buildMenuText() {
		// Exactly one of the three tabs, the one at activeTabIndex, is checked; the other two loop.
		for (int i = 0; i < 3; i++) {
			GameBase.setItemCheck(78, i + 2, i == activeTabIndex);
			GameBase.setItemEnabled(78, i + 2, i != activeTabIndex);
		}

		buttons[0].reset();
		int layer;
		switch (activeTabIndex) {

			case 0:
				logBuilder.setLength(0);
				for (int textId = 2469; textId <= 2483; textId++) {
					// Without a save, ids 2471-2472 are swapped for 2484-2485 and 2476-2479 for
					// 2486-2489. The loop then stops at 2479, so 2480-2483 are left out.
					if (textId >= 2471 && textId <= 2472 && !hasSaved) {
						logBuilder.append(GLLib.getString(textId - 2471 + 2484)).append("\n\n");
					} else if (textId >= 2476 && textId <= 2479 && !hasSaved) {
						logBuilder.append(GLLib.getString(textId - 2476 + 2486)).append("\n\n");
						if (textId == 2479) {
							break;
						}
					} else {
						logBuilder.append(GLLib.getString(textId)).append("\n\n");
					}
				}

				String text = logBuilder.toString();
				GameBase.setText(79, 0, text);
				GameBase.selectItem(79, 0);
				// measure returns the line count, which is multiplied by the line height. With 12
				// lines of 20 px and an itemH of 200, the text overflows by 40 px, and that
				// overflow is the slide distance.
				int textHeight = buttons[0].wrapText(text, GameBase.itemW, false)[0];
				textHeight *= buttons[0].getLineHeight() + buttons[0].getLineSpacing();
				layer = 79;
				GameBase.selectItem(78, 16);
				beginSlideAlt(-GameBase.drawY, -(GameBase.drawY + GameBase.itemH - textHeight));
				break;
			case 1:
				layer = 80;
				GameBase.selectItem(80, 71);
				int height = GameBase.itemH;
				GameBase.selectItem(78, 16);
				beginSlideAlt(-GameBase.drawY, -(GameBase.drawY + GameBase.itemH - height));
				break;
			case 2:
				logBuilder.setLength(0);

				for (int id = 2490; id <= 2500; id++) {
					switch (id) {
						case 2490:
							if (autoPlay && hasSaved) {
								logBuilder.append(GLLib.getString(2501)).append("\n\n");
							} else if (autoPlay && !hasSaved) {
								logBuilder.append(GLLib.getString(2502)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2492:
							if (!hasSaved) {
								logBuilder.append(GLLib.getString(2503)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2493:
							if (isLoading() && !hasSaved) {
								logBuilder.append(GLLib.getString(2504)).append("\n\n");
							} else if (!isLoading() && hasSaved) {
								logBuilder.append(GLLib.getString(2505)).append("\n\n");
							} else if (!isLoading() && !hasSaved) {
								logBuilder.append(GLLib.getString(2506)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2496:
							if (!hasSaved) {
								logBuilder.append(GLLib.getString(2507)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2498:
							if (hasSaved) {
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							}
							break;
						case 2499:
							if (isLoading()) {
								if ("http_2d".equals(getCashLabel())) {
									logBuilder.append(GLLib.getString(hasSaved ? 2508 : 2509)).append("\n\n");
								} else
									logBuilder.append(GLLib.getString(hasSaved ? 2499 : 2510)).append("\n\n");
							}
							break;
						case 2500:
							if (!autoPlay) {
								if (isLoading()) {
									logBuilder.append(GLLib.getString(id)).append("\n\n");
								} else if (!isLoading()) {
									logBuilder.append(GLLib.getString(2511)).append("\n\n");
								}
							}
							break;
						default:
							logBuilder.append(GLLib.getString(id)).append("\n\n");
					}

				}

				String helpText = logBuilder.toString();
				GameBase.setText(79, 0, helpText);
				GameBase.selectItem(79, 0);
				int helpHeight = buttons[0].wrapText(helpText, GameBase.itemW, false)[0] * (buttons[0].getLineHeight() + buttons[0].getLineSpacing());
				layer = 79;
				GameBase.selectItem(78, 16);
				beginSlideAlt(-GameBase.drawY, -(GameBase.drawY + GameBase.itemH - helpHeight));
				break;
			default:
				layer = 0;
		}

		GameBase.selectItem(78, 17);
		GameBase.linkedLayer = layer;
		GameBase.writeItem(78, 17);
	}

	private static void refreshLevelLabels() {
		// Column 0 of the selected row is the minimum buy-in shown at item 22. The remaining
		// columns fill items 27 onward, so a row of length 4 fills items 27 to 29.
		minBuyIn = levelPrizes[sliderAmount][0];
		GameBase.setText(38, 22, formatValue(minBuyIn));

		for (int i = 0; i < levelPrizes[sliderAmount].length - 1; i++) {
			GameBase.setText(38, i + 27, formatValue(levelPrizes[sliderAmount][i + 1]));
		}

	}

	private static void handleStateUpdate() {

		switch (accountMode) {
			case 0:
				int result = handleNameResponse();
				if (result == 1) {
					dialogId = -1;
					// Byte 589 is set before the 5000 reward is queued, so the reward is offered
					// only once per save.
					boolean rewardGiven = (saveData[589] != 0);
					if (!rewardGiven) {
						saveData[589] = 1;
						if (soundEnabled)
							startChannel(1, 1, 7);
						queueMessageAction(5000, 5, formatKeyText(2457, formatAmount(5000, true, Integer.MAX_VALUE)), GLLib.getString(2456));
					} else {
						if (pendingAction == 5) {
							openDialog(GLLib.getString(325), false, 5, false, true, true, 8);
						} else
							isFinished = true;
					}

					saveData[0] = 1;
					forceFlag = true;
					commonDirty = true;
					userDirty = true;

					Connection.reset();
					endBonusRound();

				} else if (result == 2) {
					exitTable();
				}

				if (Connection.hasPending()) {
					endBonusRound();
				}
				break;
			case 1:
				int state = Connection.getState();

				if (state == 31) {
					retryCount = 0;
					buildPromoKeys();

					String[] extra = {"avatar_id", "" + saveData[103],
							"country", readString(527)};

					Connection.requestScores(
							leaderboardIds[0], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, null, extra
					);
					// The three requests differ only in the leaderboard id and the ninth argument,
					// which is null, "604800" or "86400".
					Connection.requestScores(
							leaderboardIds[1], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, "604800", extra
					);
					Connection.requestScores(
							leaderboardIds[2], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, "86400", extra
					);
				} else if (state == 29 && ++retryCount == 3) {
					isFinished = true;
					Connection.reset();
				}
		}

		if (isFinished && timers[8] < 29000L) {
			if (connected) {
				queueData(pendingAction, accountPackWeights, false);

			} else {
				lastScreen = currentScreen;
				nextState = pendingAction;

				transitionReady = false;
				transitionPending = true;
				pendingRedraw = true;
			}

			pendingAction = -1;
			focusedIndex = -1;
			timerActive[8] = false;
			buttonLock = false;
		}

	}

	private static void exitTable() {
		Connection.reset();
		timerActive[8] = false;
		if (soundEnabled)
			startChannel(17, 1, 7);
		openDialog(GLLib.getString(324), false, 47, false, true, true, 8);
		// These bytes are cleared before applyServerConfig reads offsets 552 and 570 again.
		saveData[0] = 0;
		forceFlag = false;
		saveData[552] = 0;
		saveData[570] = 0;

		Connection.reset();
		applyServerConfig();

		commonDirty = true;
		userDirty = userDirty;
	}

	private static String buildQueryString() {
		String query = "_game_type=" + gameType;
		if (gameType == 1) {
			query += "&_round=" + saveData[423];
		} else if (gameType == 0) {
			query += "&_minBuyIn=" + minBuyIn;
		} else {
			query += "&_minBuyIn=" + minBuyIn;
			query += "&_maxPlayers=" + sitCount;
		}
		query += "&_tournament_started=false";
		if (!extraLifeOffered) {
			// The lower level bound is kept at 1 or more; with level 3 the range sent is "1-8".
			int minLevel = Math.max(saveData[551] - 5, 1);
			int maxLevel = saveData[551] + 5;
			query += "&_level=" + minLevel + "-" + maxLevel;
		}
		query += "&full=false&game_started=true";

		return query;
	}

	private static void applyServerConfig() {
		String userName = readString(552);
		String password = readString(570);

		// Missing credentials are generated once and stored in the save data
		if (userName == null || password == null) {
			userName = randomLetters(17);
			password = randomLetters(17);
			writePackedString(552, userName, 17);
			writePackedString(570, password, 17);
			commonDirty = commonDirty;
			userDirty = true;
		}

		boolean live = (saveData[0] != 0);

		Connection.setUserName(userName);
		Connection.setPassword(password);
		Connection.setLoginType(live ? "gllive" : "android");
	}

	private static void retryIfPending() {
		if (retryPending && isCooldownDone(3)) {
			if (!(localPlayer.isPhase0() || localPlayer.isPhase4()) && !(localPlayer.isPhase2() || localPlayer.isPhase3())) {
				// The check-in is resent every 1000 ms until the local player is seated or
				// inactive.
				setTimer(3, 1000L, -1);
				sendCheckIn();
			} else {
				retryPending = false;
			}
		}
	}

	private static void processSelections() {
		if (isCurrentScreen(73) || difficulty == 1 && timerFired[4]) {
			// The held-card count covers all 96 cards. When none are held, the row is closed and
			// cardRowClosed is set again.
			if (!cardRowClosed) {
				int i = 0;

				for (int card = 0; card < 96; card++) {
					if (cardHeld[card])
						i++;
				}

				if (i == 0) {
					if (!hasAnyFlag()) {
						isDirty = false;
						GameBase.setItemEnabled(13, 0, true);
						GameBase.setItemVisible(9, 48, true);
						GameBase.setItemVisible(62, 0, true);
						if (difficulty == 1 && !autoPlay) {
							resetSlot(65, 4);
						}
					}

					if (soundEnabled)
						startChannel(13, 1, 0);
					cardRowClosed = true;
					dirtyFlag2 = true;
					refreshRow(73, false);
				} else {
					handleSelection();
				}
			} else if (!isSubmitted) {
				int i = 0;

				// Only the first entryCount flags are counted.
				for (int j = 0; j < entryCount; j++) {
					if (pendingAchievements[j]) i++;
				}

				if (i == 0) {
					isDirty = false;
					if (soundEnabled)
						startChannel(13, 1, 0);
					isSubmitted = true;
					refreshRow(73, false);
					GameBase.setItemEnabled(13, 0, true);
					GameBase.setItemVisible(9, 48, true);
					GameBase.setItemVisible(62, 0, true);
					if (difficulty == 1 && !autoPlay) {
						resetSlot(65, 4);
					}
				} else {
					processFlagQueue();
				}
			}
		}
	}

	private static boolean isCashGame(){
		return gameType == 0 || gameType == 1;
	}

	private static void startRound() {

		refreshRow(11, true);
		refreshRow(12, true);
		refreshRow(14, true);

		settleRound();
		// With a base bet of 50, the gained experience is 100.
		gainedExp = baseBet << 1;
		isDealing = true;
		// Only players who are neither seated nor skipped are dealt cards.
		for (int i = 0; i < playerCount; i++) {
			if (!players[i].isFolded() && !players[i].isSkipped) {
				players[i].resetTurn();
			}
		}

		setSlotActive(1, false);
		setSlotActive(2, false);
		setSlotActive(3, false);
		setSlotActive(0, false);
	}

	private static void sendPlayerInfo() {
		if (bonusEnabled && isHardMode()) {
			PacketBuffer packet = new PacketBuffer();
			packet.writeInt(44);
			packet.writeInt(0);
			packet.writeByte((byte)localPlayer.seat);
			packet.writeInt(saveData[551]);
			packet.writeInt(readInt(535));
			packet.writeString(readString(104), true);
			writeSelectedFlags(packet, localPlayer);
			if (connection != null) {
				// The length is written just before sending; without a connection the packet is
				// built and dropped.
				packet.writeLength();
				connection.send(packet.toByteArray());
			}
		}

	}

	private static void sendJoinRequest() {
		PacketBuffer packet = new PacketBuffer();
		packet.writeInt(18);
		packet.writeInt(0);
		packet.writeByte((byte)0);
		if (connection != null) {
			packet.writeLength();
			connection.send(packet.toByteArray());
		}

	}

	private static void sendCheckIn() {
		PacketBuffer packet = new PacketBuffer();
		packet.writeInt(9);
		packet.writeInt(0);
		packet.writeByte((byte)0);
		if (connection != null) {
			packet.writeLength();
			connection.send(packet.toByteArray());
		}

	}

	private static void resetTable() {
		resetSlots(false);
	}

	private static void updateAllSlots() {
		for (int i = 0; i < savedState.length; i++) {
			updateSlotState(i, 8);
		}

	}

	private static boolean isReady() {
		return readyFlag;
	}

	// Writes the common and user records when they are marked as changed
	private static void saveSettings() {
		// The "com" record holds save bytes 0..534. The "usr" record holds the 57 bytes from 535
		// to 591, so fields at 535, 543, 552, 570 and 589 only reach storage when userDirty is set.
		if (commonDirty) {
			GLLib.saveRecord("com", saveData, 0, 535, null);
			commonDirty = false;
		}

		if (userDirty) {
			byte[] userData = new byte[57];
			System.arraycopy(saveData, 535, userData, 0, 57);
			GLLib.saveRecord("usr", userData, 0, userData.length, "usr".getBytes());
			userDirty = false;
		}

	}

	private static int getTouchedIndex() {
		GameBase.selectItem(GameBase.templateLayer, GameBase.templateItem);
		int cellW = GameBase.itemW;
		int cellH = GameBase.itemH;
		GameBase.selectItem(GameBase.viewLayer, GameBase.viewItem);
		int originX = GameBase.drawX;
		int originY = GameBase.drawY;
		GameBase.selectItem(GameBase.viewLayer, GameBase.viewItem);
		int index;
		// A touch past columns * cell size on the cross axis lies outside the grid and yields -1.
		if (GameBase.vertical && GLLib.pointerX - GameBase.drawX > GameBase.columns * cellW
				|| !GameBase.vertical && GLLib.pointerY - GameBase.drawY > GameBase.columns * cellH) {
			index = -1;
		} else {
			if (GameBase.vertical) {
				int row = (GLLib.pointerY - (originY + GameBase.viewScroll)) / cellH;
				// The cell index is the column plus the row times columns. With cellW 40, a
				// pointer 90 px right of the origin is column 2; in row 3 with 4 columns that
				// gives index 14. When wrapping, the row is taken modulo arrayLength.
				index = (GLLib.pointerX - originX) / cellW + (GameBase.wrapsScroll ? row % GameBase.viewItemCount : row) * GameBase.columns;
			} else {
				int row = (GLLib.pointerY - originY) / cellH;
				int col = (GLLib.pointerX - (originX + GameBase.viewScroll)) / cellW;
				index = (GameBase.wrapsScroll ? col % GameBase.viewItemCount : col) * GameBase.columns + row;
			}

			// Any index outside 0..arrayLength-1, including a touch above or left of the origin,
			// becomes -1.
			if (index < 0 || index >= GameBase.viewItemCount) {
				index = -1;
			}
		}

		return index;
	}

	private static void clampScroll() {
		if (!GameBase.wrapsScroll) {
			// Without wrapping, the offset is clamped to the range scrollMin..0. With wrapping,
			// Java's remainder keeps the sign of the dividend, so with scrollExtent 300 an offset
			// of 50 becomes -250 and -10 stays -10; offsets below scrollExtent end up between
			// -scrollExtent and 0.
			GameBase.viewScroll = Math.min(0, GameBase.viewScroll = Math.max(GameBase.viewScrollMin, GameBase.viewScroll));
		} else {
			GameBase.viewScroll = (GameBase.viewScroll - GameBase.viewContentSize) % GameBase.viewContentSize;
		}

	}

	private static int getLocaleIndex() {
		String locale = System.getProperty("microedition.locale");
		if (locale != null) {
			// A locale shorter than two characters throws here.
			String language = locale.substring(0, 2).toLowerCase();
			if (!"pt".equals(language) && !"br".equals(language)) {
				for (int i = 0; i < countries.length; i++) {
					if (countries[i].equals(language)) {
						return i;
					}
				}
				return -1;
			}

			// Portuguese only counts when the locale names Brazil
			if (GloftT3MF.instance.getProperty("microedition.locale").toUpperCase().indexOf("BR") >= 0) {
				return 5;
			}
		}

		return -1;
	}

	private static int loadNextSound() {
		// The parsed pack number is 7.
		int pack = Integer.parseInt("/7".substring(1));

		for (int i = 0; i < cellFlags[pack].length; i++) {
			// Masking with 0xfff and then with 1 leaves only the low bit, so this tests bit 0.
			if ((cellFlags[pack][i] & '\u0fff' & 1) != 0) {
				(new StringBuffer()).append("Load sound: ").append(i);
				byte[] data = GLLib.loadSoundData(i);
				// An empty sample is not stored, but the cell is still marked so the next call
				// moves on.
				if (data.length != 0) {
					SoundChannels.storeSample(data, GLLib.soundType, i, false, 1);
				}

				markCell(pack, i);
				return i;
			}
		}

		// This is reached only when no cell in list 7 has bit 0 set.
		throw new RuntimeException("No sounds for loading!");
	}

	private static String formatWithArg(String pattern, String arg) {
		return format(pattern, new String[]{arg});
	}

	private static void setSlotActive(int slot, boolean active) {
		GameBase.setFrameIndex(12, slot, active ? 35 : 37);
		// Activating one of slots 0..3 clears the other three. The recursive calls pass false, so
		// the recursion goes only one level deep.
		if (active) {
			for (int other = 0; other <= 3; other++) {
				if (other != slot) {
					setSlotActive(other, false);
				}
			}
		}

	}

	private static void readPlayerUpdate(PacketBuffer buffer) {
		// The count is a signed byte, so a negative count reads nothing.
		byte count = buffer.readByte();

		for (int i = 0; i < count; i++) {
			byte seat = buffer.readByte();
			// The first out-of-range seat stops parsing, and any entries after it in the packet
			// are not read.
			if (seat < 0 || seat >= players.length) {
				break;
			}
			readPlayerState(buffer, players[seat], false);
			if (!players[seat].isSkipped) {
				if (players[seat].eliminated && players[seat].phase == 2) {
					applyBonus(4, 1);
				}
			}
		}

		settleRound();
		refreshRow(11, true);
		refreshRow(12, true);
		refreshRow(14, true);
		nextPhase = 8;
	}

	/** Sound ids Player picks from for bets, calls and checks; no pack fills them, so they stay null. */
	public static byte[] betSounds, callSounds, checkSounds;
	/** Total drag travel of the current touch; past 10 a tap no longer selects (addScrollDelta). */
	private static int scrollBase;

	// Timer 8 ran out: the running request is cancelled and the room socket dropped.
	private static void abortRequest() {
		Connection.cancelRequest();
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	// Body of text page 91 when it is not the settings help: the page's own text (item 10).
	private static String buildHelpText() {
		selectItem(91, 10);
		return GLLib.getString(GameBase.textId);
	}

	// A mucked winner's bet goes back to his stack before the result is announced.
	private static void collectBet(Player player) {
		player.addChips(player.getBet());
		player.setBet(0);
	}

	// A new record (applyBonus) pays the local player its reward chips.
	private static void payOut(Player player) {
		addToTotals(bonusCost, false);
		if (player != null) {
			player.bankroll = readInt(535);
		}
	}

	// An online match still up on the main menu: the room is left and the socket closed.
	private static void endOnlineMatch(int reason) {
		resetGameState();
	}

	// Inbox messages are taken once; the pending flag is cleared.
	private static void handleMessages() {
		inboxData = null;
		messagesPending = false;
	}

	// Screen 42 starts the billing/loading session before the reload.
	private static void initLoading() {
		GLLib.beginLoading();
	}

	private static boolean isBonusEnabled() {
		return bonusEnabled;
	}

	// An online session is open (balance changes are then mirrored to the local seat).
	private static boolean isConnected() {
		return connection != null;
	}

	// The menus are up, not a game: the store button, inbox, banner and purchase poll run only then.
	private static boolean isMenuActive() {
		return !bonusEnabled;
	}

	// Lobby, stakes, online table, buy-in, matchmaking, leaderboards and account screens.
	private static boolean isOnlineScreen() {
		switch (currentScreen) {
			case 30: case 31: case 32: case 35: case 36: case 37: case 47: case 48: case 52:
				return true;
			default:
				return false;
		}
	}

	// The pointer is inside element index of the pending layer (rects null: the layer's own item).
	private static boolean isPointerOver(short[] rects, int index) {
		if (rects == null) {
			GameBase.selectItem(activeScreen, index);
			return GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW, GameBase.itemH);
		}
		return GLLib.isPointerInRect(rects[index << 2], rects[(index << 2) + 1], rects[(index << 2) + 2], rects[(index << 2) + 3]);
	}

	// A non-zero first save byte is a logged-in user.
	private static boolean isSignedIn() {
		return saveData[0] != 0;
	}

	private static boolean isSoundBlocked() {
		return clickSoundMuted;
	}

	// Places item itemId of layer at x, y.
	private static void layoutPopup(int x, int y, int itemId, int layer) {
		GameBase.setDrawX(layer, itemId, x);
		GameBase.setDrawY(layer, itemId, y);
	}

	// After a language change the texts drawn from layers must be fetched again.
	private static boolean needsReload() {
		return initializing == false;
	}

	// The set texts go with the cached ones, so the top bar's are set again, as the language
	// choice does after its resetNames.
	private static void reload() {
		GameBase.resetNames();
		loadPackages();
		drawStatusPanel();
	}

	// The scene, which draws on GLLib.graphics, goes into the target drawScreen dims
	// (GLLib.currentGraphics), and back to the frame's own graphics.
	private static void pushLayer(int layer) {
		GLLib.graphics = GLLib.currentGraphics;
	}

	private static void popLayer(int layer) {
		GLLib.graphics = GLLib.defaultGraphics;
	}

	// Entering the table clears the board cards.
	private static void prepareRound() {
		for (int i = 0; i < cardIds.length; i++) {
			cardIds[i] = -1;
		}
	}

	// Battle-script op 8: the slot's next start plays animation mode.
	private static void queueSlotMode(int mode, int slot, int state) {
		pendingSlotA[slot] = mode;
	}

	private static void refreshStore() {
		refreshPending = false;
		updateStoreScreen(0);
	}

	// Pause request from an interrupted online game.
	private static void setPauseMode(boolean on) {
		paused = on;
	}

	// Login was refused: error text 2626 and the socket is dropped.
	private static void showLoginFailed() {
		saveData[0] = 0;
		showMessage(2626, true);
	}

	// A chat notice from another seat (message log).
	private static void showNotice(int kind, boolean own) {
		toggleMessageLog();
	}

	// Purchase result: the balance shown on the top bar is redrawn.
	private static void showPurchaseResult(boolean ok) {
		drawStatusPanel();
	}

	private static void updatePurchaseResult() {
		purchaseDone = GLLib.getPurchaseState() == 2;
	}

	// Tournament next round: the seats are dealt again.
	private static void startTournamentRound() {
		startRound();
	}
}
