package com.solsatra.android.GAND.GloftT3MF.S854x480;

import platform.ui.graphics.Image;

/**
 * All state is static, so there is one board at a time and every handler shares these fields.
 */
public final class BoardScreen extends TileScene {
    /**
     * Room-join retries so far; at most three before the failure message.
     */
    private static int reconnectAttempts;
    private static Image backgroundImage;
    private static boolean stateReload;
    private static boolean stateFade;
    private static boolean paused;
    private static String inputText;
    private static int frameDelta;
    private static boolean stateChangePending;
    private static boolean inGame;
    private static int pauseState;
    private static int requestedPauseState;
    private static int inputScreen;
    private static int inputField;
    private static int inputMaxLength;
    private static int revealTimer;
    /**
     * Milliseconds since the last backspace delete; negative values hold back the first repeat.
     */
    private static int backspaceTimer;
    /**
     * 0 is the base layer, 1 the shifted one and 2 the symbol one; this selects the keyboardKeys
     * row.
     */
    private static int keyboardLayer;
    private static boolean backspaceHeld;
    private static boolean shiftLocked;
    private static boolean namesHidden;
    private static int drawFlags2;
    private static boolean purchaseDone;
    public static boolean overlayHidden;
    private static boolean messagesPending;
    private static int animStateBase;
    private static int menuSection;
    private static int purchaseState;
    public static Player[] players;
    public static int playerCount;
    private static boolean clickSoundMuted;
    private static int stepCounter;
    private static int flyingPieces;
    public static int matchType;
    static boolean replayMode;
    private static int replayIndex;
    private static boolean lostConnection;
    private static boolean wasConnected;
    private static Connection2 connection;
    private static SoundChannels[] actors;
    // Each actor uses 13 ints: start x/y, end x/y, remaining and total time,
    // current x/y, animation state and the screen it belongs to.
    private static int[] actorStates;
    private static Object[] actorTargets;
    private static boolean[] actorDone;
    private static boolean animatingAll;
    public static boolean soundEnabled;
    private static int[] savedState;
    private static int[][] savedStates;
    private static boolean elementClicked;
    private static boolean elementHeld;
    private static boolean elementPressed;
    public static byte[] inboxData;
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;
    public static Sprite[] sprites = new Sprite[30];
    public static Sprite[] buttons = new Sprite[6];
    private static int[] scratchInts = new int[4];
    private static int menuState = -1;
    private static byte[] replayMoves;
    private static int[] timeouts;
    private static boolean[] timerActive;
    private static boolean[] timerExpired;
    /**
     * -1 means no pending element.
     */
    private static int pendingIndex;
    private static boolean backKeyEnabled;
    private static int touchedScreen;
    private static int touchedElement;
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
                                actors[slot].update(delta);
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
                                actors[slot].update(delta);
                                actorDone[slot] = actors[slot].isFinished();
                            }
                            if (actorDone[slot]) {
                                // A finished actor triggers follow-up work chosen by its target: a
                                // Player, the replay move array, or, with no such target, sprite
                                // 24's piece counter.
                                if (actorTargets[slot] != null && actorTargets[slot] instanceof Player) {
                                    Sprite sprite = actors[slot].sprite;
                                    int state = actorStates[slot * 13 + 9];
                                    Player player = (Player) actorTargets[slot];
                                    // Only actors of sprite 2 chain into further animations.
                                    if (sprite == sprites[2]) {
                                        int x = actorStates[slot * 13 + 2];
                                        int y = actorStates[slot * 13 + 3];
                                        // Animation states are stored offset by animStateBase.
                                        // State 0 is the start animation that chains into a move
                                        // animation. States 10, 15, 20 and 25 are the only frames
                                        // the move decoding below can pick. If those frame numbers
                                        // change, these case labels must change with them, or
                                        // finished moves stop being counted.
                                        switch (state - animStateBase) {
                                            case 0:
                                                {
                                                    addShotAnim(x, y, x, y, sprites[12], 0, -1, 1, player,
                                                            isOnlineMatch() ? -1 : currentScreen, false,
                                                            isOnlineMatch() ? 35 : currentScreen);
                                                    // In an online match only the local player's moves
                                                    // are advanced here. Offline, every player's are.
                                                    if (player.hasPendingMoves
                                                            && (!isOnlineMatch() || player.isLocal())) {
                                                        // Each move has its own offset element, moveIndex +
                                                        // 11, added to the start point. Move 0 uses element
                                                        // 11.
                                                        TileScene.loadElement(8, player.moveIndex + 11);
                                                        byte move = player.moves[player.moveIndex];
                                                        int targetX = x + TileScene.elemX;
                                                        int targetY = y + TileScene.elemY;
                                                        Sprite moveSprite = sprites[2];
                                                        // high bits hold the direction, low bits the piece kind
                                                        int direction = move == -1 ? -1 : move >> 4 & 3;
                                                        int kind;
                                                        if (move == -1) {
                                                            kind = -1;
                                                        } else {
                                                            kind = move & 0xf;
                                                        }
                                                        int frame;
                                                        switch (direction) {
                                                            case 0:
                                                            case 2:
                                                                switch (kind) {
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
                                                                switch (kind) {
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
                                                        addShotAnim(targetX, targetY, targetX, targetY, moveSprite,
                                                                frame + animStateBase, -1, 1, player,
                                                                isOnlineMatch() ? -1 : currentScreen, false,
                                                                isOnlineMatch() ? 35 : currentScreen);
                                                        // Each finished start animation consumes one entry
                                                        // of player.moves.
                                                        player.moveIndex++;
                                                    }
                                                    break;
                                                }
                                            case 10:
                                            case 15:
                                            case 20:
                                            case 25:
                                                // A remote player's finished move is not counted
                                                // here.
                                                if (isOnlineMatch() && !player.isLocal()) {
                                                    break;
                                                }
                                                player.movesPlayed++;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (actorTargets[slot] != null && actorTargets[slot] == replayMoves) {
                                    Sprite sprite = actors[slot].sprite;
                                    int state = actorStates[slot * 13 + 9];
                                    if (sprite == sprites[2]) {
                                        int x = actorStates[slot * 13 + 2];
                                        int y = actorStates[slot * 13 + 3];
                                        switch (state - animStateBase) {
                                            // Replay chain: state 5 starts the animation for
                                            // replayMoves[replayIndex]. The frames picked below
                                            // (30, 35, 40, 45) must match the labels further down,
                                            // where a finished move animation advances
                                            // replayIndex. The index therefore only moves on once
                                            // that move's animation ends.
                                            case 5:
                                                {
                                                    Sprite moveSprite = sprites[2];
                                                    byte move = replayMoves[replayIndex];
                                                    int direction = move == -1 ? -1 : move >> 4 & 3;
                                                    int kind;
                                                    if (move == -1) {
                                                        kind = -1;
                                                    } else {
                                                        kind = move & 0xf;
                                                    }
                                                    int frame;
                                                    switch (direction) {
                                                        case 0:
                                                        case 2:
                                                            switch (kind) {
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
                                                            switch (kind) {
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
                                                    addShotAnim(x, y, x, y, moveSprite, frame + animStateBase, -1, 1,
                                                            replayMoves, isOnlineMatch() ? -1 : currentScreen, false,
                                                            isOnlineMatch() ? 35 : currentScreen);
                                                    // Sounds only play for the first move and for moves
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
                                } else if (actors[slot].sprite == sprites[24]) {
                                    int state = actorStates[slot * 13 + 9];
                                    if (state >= 2 && state <= 5) {
                                        flyingPieces--;
                                    }
                                }
                            }
                        }
                    }
                }
                Federation.update();
                // The timeout applies while a federation request is running or a connection is
                // open. Either way, it shows the same message as a socket timeout below.
                if ((!Federation.isIdle() || connection != null) && timerExpired[8]) {
                    GLLib.log("Time out!");
                    timerActive[8] = false;
                    showMessage(2625, true);
                    abortRequest();
                    Federation.reset();
                }
                boolean connectionFailed;
                if (connection != null && connection.error != null) {
                    connectionFailed = true;
                } else {
                    connectionFailed = false;
                }
                errorHandling: {
                    if (!Federation.hasError() && !connectionFailed) {
                        // While a request is outstanding and no error is reported, timer 8 is set
                        // to 30000 ms. When it expires, the check above aborts the request.
                        if (Federation.getLastRequest() != -1) {
                            setTimer(8, 30000L, timeouts[8]);
                        }
                    } else {
                        // The federation's exception takes priority. The connection's error is
                        // used only when the federation has none.
                        Throwable error = Federation.getException();
                        GLLib.log("Connection exception!");
                        if (error == null && connectionFailed) {
                            error = connection.error;
                        }
                        int lastRequest = Federation.getLastRequest();
                        // The error came from the connection rather than from the federation while
                        // a request was outstanding. This marks the session as having been
                        // connected, so later network failures show the lost-connection message
                        // instead of the no-internet one.
                        if (lastRequest != -1 && !Federation.hasError()) {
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
                                        stateFade = true;
                                        stateReload = true;
                                        stateChangePending = true;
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
                            if (Federation.getResponseCode() == 401) {
                                GLLib.log("Show gllive login failed");
                                showLoginFailed();
                                // Both breaks leave the labelled block directly. They skip the
                                // log, the federation reset, the disconnect and the timer 8 clear
                                // at the end of the error branch, so that state is kept as it is.
                                break errorHandling;
                            }
                            if (lastRequest == 28 && Federation.getResponseCode() == 404
                                    || lastRequest == 29 && Federation.getResponseCode() == 409) {
                                GLLib.log("Skip leaderboard error");
                                break errorHandling;
                            }
                            GLLib.log("Show connection failed");
                            showMessage(2624, true);
                        }
                        GLLib.log(new StringBuffer().append("Last request = ").append(Federation.getLastRequest())
                                .toString());
                        GLLib.log("Reset federation");
                        // After any reported error the federation is reset and the connection
                        // dropped. Its error is cleared first, so the next frame does not report
                        // it again.
                        Federation.reset();
                        if (connection != null) {
                            connection.error = null;
                            connection.disconnect();
                            connection = null;
                        }
                        timerActive[8] = false;
                    }
                }
                // An online match continues only while screen 35 is current. On any other screen
                // it is ended with argument 2.
                if (inGame && isOnlineMatch() && currentScreen != 35) {
                    endOnlineMatch(2);
                }
            } else if (phase == 3) {
                // Drawing order matters: the black fill first, then the background image, then the
                // scene layers on top.
                if ((drawFlags2 & 0x10) != 0) {
                    GLLib.graphics.setColor(0);
                    GLLib.fillRect(GLLib.graphics, 0, 0, 854, 480);
                }
                if ((drawFlags2 & 8) != 0) {
                    GLLib.drawImage(GLLib.graphics, backgroundImage, 0, 0, 20, false);
                }
                if ((drawFlags2 & 4) != 0) {
                    GLLib.drawImage(GLLib.graphics, null, 0, 0, 20, false);
                }
                if (TileScene.isHudVisible()) {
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
                if (touchedScreen == 76) {
                    TileScene.setElementFrame(76, 15, elementPressed && touchedElement == 2 ? 31 : 30);
                    // Clicks are ignored on screen 28, and on screen 46 while a state change is
                    // already queued.
                    if (elementClicked && BoardScreen.currentScreen != 28
                            && (BoardScreen.currentScreen != 46 || nextState == -1)) {
                        switch (touchedElement) {
                            case 2:
                                {
                                    TileScene.setElementFrame(76, 15, 30);
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    boolean fade = useFadeTransition();
                                    // A state change is requested by setting these fields.
                                    // stateChangePending is set last.
                                    lastScreen = BoardScreen.currentScreen;
                                    nextState = 8;
                                    stateFade = fade;
                                    stateReload = true;
                                    stateChangePending = true;
                                    break;
                                }
                            case 7:
                                if (BoardScreen.currentScreen != 41) {
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    menuSection = 7;
                                    boolean fade = useFadeTransition();
                                    lastScreen = BoardScreen.currentScreen;
                                    nextState = 41;
                                    stateFade = fade;
                                    stateReload = true;
                                    stateChangePending = true;
                                }
                                break;
                            case 8:
                                if (BoardScreen.currentScreen != 43) {
                                    if (!clickSoundMuted && soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    if (isMenuActive()) {
                                        boolean fade = useFadeTransition();
                                        lastScreen = BoardScreen.currentScreen;
                                        nextState = 43;
                                        stateFade = fade;
                                        stateReload = true;
                                        stateChangePending = true;
                                    }
                                }
                                break;
                            case 9:
                                {
                                    // In a game all channels are stopped and sound 29 plays;
                                    // outside a game the normal click sound 13 plays.
                                    if (!clickSoundMuted) {
                                        if (inGame) {
                                            SoundChannels.stopAll();
                                            if (soundEnabled) {
                                                startChannel(29, 1, 7);
                                            }
                                        } else if (soundEnabled) {
                                            startChannel(13, 1, 7);
                                        }
                                    }
                                    if (inGame) {
                                        int screen = BoardScreen.currentScreen;
                                        // The current state is copied into the current screen's
                                        // slot before switching to 27. No reload is requested,
                                        // unlike the other transitions.
                                        System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                        boolean fade = useFadeTransition();
                                        lastScreen = BoardScreen.currentScreen;
                                        nextState = 27;
                                        stateFade = fade;
                                        stateChangePending = true;
                                        break;
                                    }
                                    boolean fade = useFadeTransition();
                                    lastScreen = BoardScreen.currentScreen;
                                    nextState = 20;
                                    stateFade = fade;
                                    stateReload = true;
                                    stateChangePending = true;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                if (isScreenActive(56)) {
                    if (touchedScreen == 56) {
                        if (elementClicked) {
                            // Every key except 2 and 74 clicks. Element 77 uses sound 12, all
                            // others use 21.
                            if (touchedElement != 2 && touchedElement != 74 && touchedElement != 74) {
                                int sound = touchedElement == 77 ? 12 : 21;
                                if (soundEnabled) {
                                    startChannel(sound, 1, 7);
                                }
                            }
                            switch (touchedElement) {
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
                                        TileScene.setElementFrame(56, 78, locked ? 10 : 9);
                                    }
                                    // Shift cycle: from layer 0 a press moves to layer 1 unlocked.
                                    // A second press while on layer 1 sets the lock above and
                                    // stays on 1. A third press clears the lock and drops back to
                                    // 0. From layer 2 shift returns to 0.
                                    keyboardLayer = keyboardLayer == 0 ? 1 : keyboardLayer == 1 && shiftLocked ? 1 : 0;
                                    refreshKeyboard();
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
                                            TileScene.setElementFrame(56, 78, 9);
                                        }
                                        TileScene.setElementVisible(56, 70, keyboardLayer != 2);
                                        TileScene.setElementVisible(56, 78, keyboardLayer != 2);
                                        refreshKeyboard();
                                        break;
                                    }
                                case 72:
                                    backspaceHeld = false;
                                    break;
                                case 74:
                                case 77:
                                    closeKeyboard(touchedElement == 74);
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
                                            .append(keyboardKeys[keyboardLayer][touchedElement - 4]).toString();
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
                                    refreshKeyboard();
                                    break;
                            }
                        } else if (elementHeld && touchedElement == 72) {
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
                    if (inputScreen == 60 && inputField == 8) {
                        // Capping at 1000 stops the timer from growing once the reveal window has
                        // closed.
                        if (revealTimer < 1000) {
                            revealTimer += frameDelta;
                        }
                        shown = maskText(inputText, '*', revealTimer < 1000);
                    } else {
                        TileScene.loadElement(56, 79);
                        int width = TileScene.elemWidth;
                        TileScene.loadElement(56, 69);
                        shown = clipText(inputText, width, buttons[TileScene.elemSprite]);
                    }
                    // The blinking underscore cursor is left off once the text has reached its
                    // maximum length.
                    if (inputMaxLength != -1 && inputText.length() >= inputMaxLength) {
                        TileScene.setElementText(56, 69, shown);
                    } else {
                        TileScene.setElementText(56, 69,
                                new StringBuffer().append(shown).append(isBlinkOn(500) ? "_" : "").toString());
                    }
                }
                if (animatingAll) {
                    SoundChannels.updateAll();
                }
                if (GLLib.interruptNotify && inGame) {
                    GLLib.log("!!! s_game_interruptNotify happend !!!");
                    // In match type 1 a pause packet (int 2, int 0, byte 0) goes out only when a
                    // connection exists, and the pause state is forced to 2.
                    if (matchType == 1) {
                        TileScene.setElementVisible(9, 13, false);
                        setPauseMode(true);
                        Packet packet = new Packet();
                        packet.writeInt(2);
                        packet.writeInt(0);
                        packet.writeByte((byte) 0);
                        if (connection != null) {
                            packet.finish();
                            connection.send(packet.toBytes());
                        }
                        requestedPauseState = 2;
                        if (pauseState != requestedPauseState) {
                            pauseState = requestedPauseState;
                        }
                    }
                    // An interrupted game on screen 76 is saved and sent to state 27, unless a
                    // change to 39 is already queued.
                    if (isScreenActive(76) && nextState != 39) {
                        int screen = BoardScreen.currentScreen;
                        System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                        boolean fade = useFadeTransition();
                        lastScreen = BoardScreen.currentScreen;
                        nextState = 27;
                        stateFade = fade;
                        stateChangePending = true;
                    }
                }
                // Request 23 only matters on an online screen and is dropped anywhere else.
                if (!isOnlineScreen() && Federation.getLastRequest() == 23) {
                    Federation.reset();
                }
                processPending();
                if (backKeyEnabled && GLLib.wasKeyPressed(24)) {
                    switch (BoardScreen.currentScreen) {
                        case 22:
                        case 23:
                        case 34:
                            if (isScreenActive(76) && inGame) {
                                SoundChannels.stopAll();
                                int screen = BoardScreen.currentScreen;
                                System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                boolean fade = useFadeTransition();
                                lastScreen = BoardScreen.currentScreen;
                                nextState = 27;
                                stateFade = fade;
                                stateChangePending = true;
                            }
                            break;
                        case 27:
                            if (soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            break;
                        case 35:
                            if (isScreenActive(76) && inGame) {
                                SoundChannels.stopAll();
                                int screen = BoardScreen.currentScreen;
                                System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                boolean fade = useFadeTransition();
                                lastScreen = BoardScreen.currentScreen;
                                nextState = 27;
                                stateFade = fade;
                                stateChangePending = true;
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
                                TileScene.startLayoutAnim(92, 0, false);
                                menuState = 1;
                                break;
                            }
                        case 1:
                            {
                                TileScene.updateLayoutAnim(92);
                                if (TileScene.isLayoutAnimDone(92)) {
                                    menuState = 2;
                                    setTimer(10, 3000L, -1);
                                }
                                break;
                            }
                        case 2:
                            if (cooldownDone(10)) {
                                menuState = 3;
                                TileScene.startLayoutAnim(92, 1, false);
                            }
                            break;
                        case 3:
                            {
                                TileScene.updateLayoutAnim(92);
                                if (TileScene.isLayoutAnimDone(92)) {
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
                if (!overlayHidden && isOnlineMatch() && BoardScreen.currentScreen == 35 && !namesHidden) {
                    for (int index = 0; index < playerCount; index++) {
                        if (players != null && players[index] != null
                                && (players[index].isLocal() || players[index].isConnected())) {
                            Player player = players[index];
                            if (player.nameTimer > 0) {
                                TileScene.loadElement(9, player.seat + 14);
                                int x = TileScene.elemX;
                                int y = TileScene.elemY;
                                String name = player.name;
                                int seat = player.seat;
                                TileScene.loadElement(67, 0);
                                // Element 1's bounds come from the frame rectangle of frame seat +
                                // 57, raised by one pixel.
                                TileScene.elemFrame = seat + 57;
                                sprites[TileScene.elemSprite].getFrameRect(TileScene.elemFrame, 0, scratchInts, 0);
                                TileScene.storeElement(67, 0);
                                TileScene.loadElement(67, 1);
                                // The palette is set just for this label and reset after drawing,
                                // so later draws with the same sprite are not tinted.
                                if (TileScene.elemPalette >= 0) {
                                    TileScene.paletteStates[TileScene.elemSprite].palette = TileScene.elemPalette;
                                } else {
                                    TileScene.paletteStates[TileScene.elemSprite].reset();
                                }
                                TileScene.elemX = scratchInts[0];
                                TileScene.elemY = scratchInts[1] - 1;
                                int width = TileScene.elemWidth = scratchInts[2];
                                TileScene.elemHeight = scratchInts[3];
                                TileScene.storeElement(67, 1);
                                short[] wrapInfo = buttons[TileScene.elemSprite].wrapText(name, width,
                                        TileScene.elemTextFlags);
                                // names that need more than two lines are cut off with an ellipsis
                                TileScene.setElementText(67, 1,
                                        wrapInfo[0] > 2
                                        ? new StringBuffer().append(name.substring(0, wrapInfo[3] - 4)).append("...")
                                                .toString()
                                        : name);
                                TileScene.drawLayout(GLLib.graphics, 67, x, y);
                                TileScene.paletteStates[TileScene.elemSprite].reset();
                            }
                        }
                    }
                }
                drawScene(GLLib.graphics, true, false);
                if (menuState != -1) {
                    TileScene.drawLayout(GLLib.graphics, 92, 0, 0);
                }
                drawOverlays(true);
                if (isAnimPlaying(sprites[26], -1) && BoardScreen.currentScreen == 46) {
                    TileScene.loadElement(59, 65);
                    buttons[2].setPalette(0);
                    buttons[2].drawString(GLLib.graphics, GLLib.getString(336), TileScene.elemX, TileScene.elemY, 3);
                }
                // While a key from 4 to 34 is held, layout 55 shows its character at the key's
                // position. The space key gets no bubble.
                if (touchedScreen == 56 && elementHeld && touchedElement >= 4 && touchedElement <= 34
                        && isScreenActive(56)) {
                    TileScene.setElementText(55, 1, keyboardKeys[keyboardLayer][touchedElement - 4]);
                    TileScene.loadElement(56, touchedElement);
                    if (!keyboardKeys[keyboardLayer][touchedElement - 4].equals(" ")) {
                        TileScene.drawLayout(GLLib.graphics, 55, TileScene.elemX, TileScene.elemY);
                    }
                }
            }
        }
    }
}
