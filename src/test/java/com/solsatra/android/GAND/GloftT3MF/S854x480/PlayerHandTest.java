package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * One offline hand as BoardScreen runs it (runSceneState case 2): blinds, a computer seat's
 * river decision executed by the phase-2 codes, and the showdown score from buildHand.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHandTest {
    private Player dealer, small, big;

    @Before
    public void table() throws Exception {
        Robolectric.buildActivity(GloftT3MF.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (Player.handValues == null) {
            Player.handValues = new int[13][13];
            for (int[] row : Player.handValues) java.util.Arrays.fill(row, 1);
        }
        BoardScreen.players = new Player[3];
        BoardScreen.playerCount = 0;
        for (int i = 0; i < 3; i++) {
            Player p = new Player(i * 3, i == 0 ? -1 : 0);
            BoardScreen.players[i] = p;
            BoardScreen.playerCount = i + 1;
            p.setStack(1000);
            p.reset();
        }
        dealer = BoardScreen.players[0];
        small = BoardScreen.players[1];
        big = BoardScreen.players[2];
        BoardScreen.currentSlot = dealer;
        set("leftSlot", small);
        BoardScreen.rightSlot = big;
        BoardScreen.chipsLeft = 0;
        BoardScreen.raiseRound = 0;
        BoardScreen.activeCount = 0;
    }

    private static void set(String name, Object v) throws Exception {
        Field f = BoardScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    private static byte card(int rank, int suit) {
        return (byte) (rank | suit << 4);
    }

    /** Deals two hole cards to each seat and five board cards, as phase 0 and recordMarker do. */
    private void deal(byte[][] holes, byte[] board) throws Exception {
        for (int i = 0; i < 3; i++) {
            BoardScreen.players[i].addCard(holes[i][0]);
            BoardScreen.players[i].addCard(holes[i][1]);
        }
        Method marker = BoardScreen.class.getDeclaredMethod("recordMarker", int.class);
        marker.setAccessible(true);
        for (byte b : board) {
            marker.invoke(null, (int) b);
            BoardScreen.activeCount++;
        }
    }

    /** Phase 2 for a computer seat on the river: decide, then pay by nextAction. */
    private void act(Player p) throws Exception {
        set("activeList", p);
        p.startNewTurn();
        p.baseAction = p.nextAction;
        p.baseBet = p.raiseTarget;
        p.decideBet();
        p.acted = true;
        switch (p.nextAction) {
            case 0:
            case 1:
                p.lastBetX += p.raiseTarget - p.getBet();
                p.setTargetBet(p.raiseTarget);
                p.goAllIn();
                break;
            case 2:
            case 3:
                p.settleToChipsLeft();
                break;
            case 4:
                p.raiseTarget = 0;
                p.fold();
                break;
            case 5:
                p.commitTarget();
                break;
        }
    }

    private void riverWithBet() throws Exception {
        // Board K K 7 2 9: the big blind holds the other two kings, the small blind 3 and 4.
        deal(new byte[][] { { card(12, 0), card(12, 1) }, { card(1, 1), card(2, 2) },
                { card(11, 2), card(11, 3) } },
                new byte[] { card(11, 0), card(11, 1), card(5, 2), card(0, 3), card(7, 0) });
        dealer.setTargetBet(200);
        dealer.goAllIn();
    }

    @Test
    public void blindsArePostedByTheTwoSeatsAfterTheDealer() {
        small.commitChips(BoardScreen.getStage());
        big.commitChips(BoardScreen.getStageDoubled());
        assertEquals(BoardScreen.getStage(), small.getBet());
        assertEquals(1000 - BoardScreen.getStage(), small.getChips());
        assertEquals(BoardScreen.getStageDoubled(), big.getBet());
        assertEquals(BoardScreen.getStageDoubled(), BoardScreen.chipsLeft);
        assertEquals(0, dealer.getBet());
    }

    @Test
    public void aWeakHandFacingABetFoldsAndPaysNothing() throws Exception {
        riverWithBet();
        small.aggression = 0;
        small.threshold = 0;
        int pot = BoardScreen.getTotalChips();
        act(small);
        assertTrue(small.isFolded());
        assertEquals(1000, small.getChips());
        assertEquals(pot, BoardScreen.getTotalChips());
    }

    @Test
    public void aStrongHandFacingABetRaisesAndPaysTheRaise() throws Exception {
        riverWithBet();
        big.pctB = 100;
        act(big);
        assertTrue(big.getBet() > 200);
        assertEquals(1000 - big.getBet(), big.getChips());
        assertEquals(big.getBet(), BoardScreen.chipsLeft);
    }

    @Test
    public void theShowdownScoresTheBestHandAndTiesEqualHands() throws Exception {
        // Board A K Q J 2 of one suit but the 2: the dealer's ten makes the royal flush, the
        // blinds both play A K Q J 4 and tie.
        deal(new byte[][] { { card(8, 0), card(3, 1) }, { card(1, 2), card(2, 1) },
                { card(1, 3), card(2, 2) } },
                new byte[] { card(12, 0), card(11, 0), card(10, 0), card(9, 0), card(0, 1) });
        Method build = BoardScreen.class.getDeclaredMethod("buildHand", Player.class);
        build.setAccessible(true);
        for (Player p : BoardScreen.players) build.invoke(null, p);
        assertTrue(dealer.getWinnings() > small.getWinnings());
        assertEquals(small.getWinnings(), big.getWinnings());
        big.fold();
        assertEquals(0, big.getWinnings());
    }
}
