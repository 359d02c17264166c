/*
 * Plays the MIDlet through its screens and checks what it draws, its score fields and the record
 * it saves. Before each test, toTitle launches Tennis only when it is not the current MIDlet and
 * then forces the canvas to the title, so the tests share one running game and each starts from
 * the title. Keys go in through press or the display access, and waitFor polls a field until the
 * game thread gives it the expected value. Many tests also jump ahead by writing _statusText and
 * _status through show, so the game carries on from a chosen text state.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as a player meets it: MicroEmulator starts the MIDlet Tennis headless in this JVM, its
 * record stores in files under a new home folder, and keys reach the canvas through the
 * emulator's display. TennisCanvas keeps its state in static fields, read here by reflection, and
 * the strings it draws are caught by a Graphics put in place of its offscreen one.
 */
public class TennisTest {

    /**
     * Key codes as the emulator delivers them: the two soft keys, then up and down; digit keys are
     * passed as their characters, such as '5'.
     */
    static final int SOFT_L = -6, SOFT_R = -7, UP = -1, DOWN = -2;
    /**
     * Values of the canvas's _status field for the screens the tests wait for or force.
     */
    static final int TITLE = 2, MENU = 3, STAGE = 4, PLAY = 5, SERVE = 7, INSTRUCTION = 8,
            SCORE = 9, SETTINGS = 10, ABOUT = 11, LOGO = 12, FIRST = 13;

    /**
     * get and set pass this to reflection, which ignores it for static fields, so they work even
     * before start fills it in.
     */
    static TennisCanvas canvas;
    /**
     * start adds a value only when it differs from the last one, so runs of the same screen count
     * once.
     */
    static List<Integer> seen = new ArrayList<Integer>();     // screens seen while starting
    /**
     * drawString adds to this on the game's drawing thread while screen clears and copies it, so
     * it must allow changes during a copy.
     */
    static List<String> texts = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void newHome() throws Exception {
        // A temporary home for the whole class, so the file record stores start empty and stay
        // apart from the user's own.
        System.setProperty("user.home", Files.createTempDirectory("tennis").toString());
    }

    @Before
    public void toTitle() throws Exception {
        // A test that quits leaves another MIDlet current, so the next test launches Tennis again
        // here.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Tennis)) {
            start();
        }
        for (int i = 0; i < 2; i++) { // a frame being drawn may still move the game on once
            set("_statusText", 0);
            set("_status", TITLE);
            // The pause lets a frame in progress finish before the state is forced a second time.
            Thread.sleep(150);
        }
        set("_stage", 1);
        set("_rnd", new Random(7));
    }

    /**
     * Launches Tennis and waits up to 20 s for the title with a current screen, then swaps the
     * canvas's offscreen Graphics so drawn strings land in texts.
     */
    static void start() throws Exception {
        seen.clear();
        set("_status", 0);
        // With --rms file the record stores live as files under user.home, so the saved record
        // survives a later call to start.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "Tennis"});
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Sampling every millisecond catches brief screens such as the logo, leaving seen with
        // runs like FIRST, LOGO, TITLE.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            int status = get("_status");
            if (seen.isEmpty() || seen.get(seen.size() - 1) != status) {
                seen.add(status);
            }
            // Both checks are needed: _status can reach the title before the display has a current
            // screen.
            if (status == TITLE && display.getCurrent() != null) {
                break;
            }
            Thread.sleep(1);
        }
        canvas = (TennisCanvas) display.getCurrent();
        set("_g", new Graphics() {
            // Only strings are kept; every other drawing call here does nothing.
            public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
        });
    }

    static Field field(String name) throws Exception {
        // getDeclaredField finds private fields too, and setAccessible opens them; the lookup is
        // repeated on each call.
        Field f = TennisCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int get(String name) throws Exception {
        return field(name).getInt(canvas);
    }

    /**
     * Field.set takes a boxed value, so it must match the field's type, an Integer for an int
     * field.
     */
    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    /**
     * Each key is pressed and released at once, in order; holding a key takes separate keyPressed
     * and keyReleased calls, as the serve test does.
     */
    static void press(int... keys) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
    }

    static void waitFor(String name, int value) throws Exception {
        // Polls every 2 ms for up to 15 s; the assert then fails with the field's name and its
        // last value.
        for (long end = System.currentTimeMillis() + 15000; get(name) != value && System.currentTimeMillis() < end; ) {
            Thread.sleep(2);
        }
        assertEquals(name, value, get(name));
    }

    /** The strings drawn over the next few frames. */
    static List<String> screen() throws Exception {
        texts.clear();
        // 350 ms spans several frames; the LinkedHashSet drops repeats but keeps the order of
        // first drawing.
        Thread.sleep(350);
        return new ArrayList<String>(new LinkedHashSet<String>(texts));
    }

    static byte[] record() throws Exception {
        // Opened without creating it; as the tests read it, record 1 holds the top three rounds
        // and then the mute flag.
        RecordStore rs = RecordStore.openRecordStore("c2stennis", false);
        try {
            return rs.getRecord(1);
        } finally {
            // Closing in finally keeps the store's open count balanced even when getRecord throws.
            rs.closeRecordStore();
        }
    }

    /** Has the running game step through the text states from the given one. */
    static void show(int text) throws Exception {
        set("_frameGame", 0);
        set("_statusText", text);
        set("_status", PLAY);
    }

    @Test
    public void startShowsTheFirstScreenAndTheLogoThenTheTitleWithAllLoaded() throws Exception {
        // Deleting first makes the launch build a new store, whose first values are checked at the
        // end.
        RecordStore.deleteRecordStore("c2stennis");
        start();
        // Only the last three are compared, since the earliest entries depend on where the launch
        // was when sampling began.
        assertEquals(asList(FIRST, LOGO, TITLE), seen.subList(seen.size() - 3, seen.size()));
        assertEquals("Options", canvas.strLeftCommand);
        assertEquals("Play", canvas.strRightCommand);
        assertEquals(45, canvas.nProgress);
        for (String sound : new String[] {"SND_BOUND", "SND_GAMEOVER", "SND_SCORE", "SND_SETENDING",
                                          "SND_STROKEWEAK", "SND_TITLE", "SND_WIN"}) {
            // The sound fields are static, so they are read with a null object.
            assertNotNull(sound, field(sound).get(null));
        }
        // A new store holds round 1 three times and a mute flag of 0.
        assertArrayEquals(new byte[] {1, 1, 1, 0}, record());
    }

    @Test
    public void playShowsTheRoundBridgeThenOkGoesToTheServe() throws Exception {
        press(SOFT_R);
        waitFor("_status", STAGE);
        assertTrue(screen().containsAll(asList("ROUND 1", "Service : 1", "Volley : 1", "Stroke : 1", "Speed : 1")));
        assertEquals("OK", canvas.strRightCommand);
        press(SOFT_R);
        waitFor("_status", SERVE);
        assertEquals(0, TennisCanvas._service);
        // The player serves first; _p1X is kept at ten times the ball's coordinates, as the rally
        // test shows.
        assertEquals(810, get("_p1X"));
    }

    @Test
    public void menuCursorWrapsAndEachItemOpensAndGoesBack() throws Exception {
        press(SOFT_L);
        waitFor("_status", MENU);
        assertTrue(screen().containsAll(asList("Play", "Instructions", "Record", "Setting", "About", "Quit")));
        // Up from the first item wraps round to the sixth, cursor 5.
        press(UP);
        waitFor("_frameGame", 5);
        // '2' also moves up: 5 to 4.
        press('2');
        waitFor("_frameGame", 4);
        // DOWN and '8' both move down: 4 to 5, then round to 0.
        press(DOWN, '8');
        waitFor("_frameGame", 0);
        int[] items = {INSTRUCTION, SCORE, SETTINGS, ABOUT};
        for (int i = 0; i < items.length; i++) {
            // The cursor stays on an item after Back, so one DOWN reaches the next item; even
            // items open with '5', odd ones with the left soft key.
            press(DOWN, i % 2 == 0 ? '5' : SOFT_L);
            waitFor("_status", items[i]);
            if (items[i] == INSTRUCTION) {
                assertTrue(screen().containsAll(asList("1,2,3 : ", "Stroke direction", "Moving-net", "Moving-baseline")));
            }
            // The right soft key is Back on each of these screens.
            press(SOFT_R);
            waitFor("_status", MENU);
        }
        press(SOFT_R);
        waitFor("_status", TITLE);
    }

    @Test
    public void recordOnAFreshStoreShowsItsRoundsAndASettingChangeKeepsThem() throws Exception {
        RecordStore.deleteRecordStore("c2stennis");
        start();
        // Options, down twice to Record, select.
        press(SOFT_L, DOWN, DOWN, '5');
        waitFor("_status", SCORE);
        assertTrue(screen().containsAll(asList("1 : 1 Round", "2 : 1 Round", "3 : 1 Round")));
        // The value the mute flag must reach once Change has been pressed, whichever value it
        // starts from.
        int mute = 1 - get("_isMute");
        set("_stage", 3);                         // as in a run paused at round 3
        press(SOFT_R, DOWN, '5', SOFT_L, SOFT_R); // Back, Setting, Change, Back
        waitFor("_isMute", mute);
        waitFor("_status", MENU);
        // Only the mute byte changes; stage 3 does not enter the table of rounds.
        assertArrayEquals(new byte[] {1, 1, 1, (byte) mute}, record());
    }

    @Test
    public void aRoundEntersTheTopThreeAndATieMovesTheOlderOnesDown() throws Exception {
        set("_score1", 5);
        set("_score2", 3);
        set("_score3", 2);
        // the round a run is lost in, then the top three in the store
        int[][] saves = {{3, 5, 3, 3}, {6, 6, 5, 3}, {4, 6, 5, 4}, {1, 6, 5, 4}};
        // Traced: round 3 against 5,3,2 ties the second 3 and goes above it, giving 5,3,3; then 6
        // tops it, giving 6,5,3; 4 comes between 5 and 3, giving 6,5,4; 1 enters nowhere.
        for (int[] save : saves) {
            set("_stage", save[0]);
            show(20);                             // YOU LOSE saves the record, then the title
            waitFor("_status", TITLE);
            // The fourth byte is the mute flag, so only three are compared.
            assertArrayEquals(new byte[] {(byte) save[1], (byte) save[2], (byte) save[3]}, Arrays.copyOf(record(), 3));
        }
    }

    @Test
    public void settingSwitchesTheSoundSavesItAndTheNextStartReadsIt() throws Exception {
        // Options, down three times to Setting, select.
        press(SOFT_L, DOWN, DOWN, DOWN, '5');
        waitFor("_status", SETTINGS);
        int mute = get("_isMute");
        press(SOFT_L);
        waitFor("_isMute", 1 - mute);
        assertTrue(screen().contains(mute == 0 ? "Sound Off" : "Sound On"));
        press(SOFT_R);
        waitFor("_status", MENU);
        // The fourth byte of the store holds the switched flag once the menu is back.
        assertEquals(1 - mute, record()[3]);
        set("_isMute", mute);
        // The field is put back first, so only the stored value can give the flipped one after the
        // restart.
        start();
        assertEquals(1 - mute, get("_isMute"));
    }

    @Test
    public void quitReturnsToTheTitleFromAGameAndEndsTheGameFromTheMainMenu() throws Exception {
        // Play, then OK; at the serve the right soft key pauses into the menu.
        press(SOFT_R, SOFT_R);
        waitFor("_status", SERVE);
        press(SOFT_R);
        waitFor("_status", MENU);
        // UP wraps to the last item, which from a paused game leads back to the title.
        press(UP, '5');
        waitFor("_status", TITLE);
        // a paused game that goes on and is lost leaves the title's menu the main one
        press(SOFT_R, SOFT_R);
        waitFor("_status", SERVE);
        press(SOFT_R);
        waitFor("_status", MENU);
        // Back resumes the paused game at the serve.
        press(SOFT_R);
        waitFor("_status", SERVE);
        show(20);
        waitFor("_status", TITLE);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // From the title's menu the last item now ends the MIDlet, so the emulator makes another
        // one current.
        press(SOFT_L, UP, '5');
        for (long end = System.currentTimeMillis() + 5000; MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void playerSlidesWithinTheServingHalfAndServesWithTheGauge() throws Exception {
        press(SOFT_R, SOFT_R);
        waitFor("_status", SERVE);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('4');                  // held: slides left up to the centre mark
        waitFor("_p1X", 650);
        // Holding the key 300 ms longer shows that 650 is a limit and not a point passed on the
        // way.
        Thread.sleep(300);
        display.keyReleased('4');
        assertEquals(650, get("_p1X"));
        // '1' starts the gauge.
        press('1');
        waitFor("_statusBall", 1);                // the gauge rises
        press('3');                               // locks power and direction, then the toss
        waitFor("_statusBall", 3);
        assertEquals(2, get("_directionPlayer1"));
        waitFor("_status", PLAY);
        // _statusGame tells who hit last: 0 after the player's serve or stroke, 1 after the
        // computer's.
        assertEquals(0, get("_statusGame"));
    }

    @Test
    public void computerServesAndTheyRally() throws Exception {
        show(14);                                 // SERVICE CHANGE: the computer serves
        // _service 2 is the computer's serve, 0 the player's.
        waitFor("_service", 2);
        waitFor("_status", PLAY);
        assertEquals(1, get("_statusGame"));
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('8');                  // runs toward the middle of the baseline
        Thread.sleep(300);
        display.keyReleased('8');
        // Holding '8' takes x below its serving 810 and y past 1040.
        assertTrue(get("_p1X") < 810 && get("_p1Y") > 1040);
        // stands where the ball will be after its bounce, and strokes
        int[][] ball = (int[][]) field("_coorBall").get(null);
        int[] ground = (int[]) field("_coorBallS").get(null);
        // The target is three frames past _totalFrameBall; the player is placed there and strokes
        // once the ball is three frames short of it.
        int frame = get("_totalFrameBall") + 3;
        set("_p1X", ball[frame][0] * 10);
        set("_p1Y", ground[frame] * 10);
        while (get("_frameBall") < frame - 3) {
            Thread.sleep(2);
        }
        press('2');
        waitFor("_statusGame", 0);
        // '2' gives direction 1, where '3' gave direction 2 at the serve.
        assertEquals(1, get("_directionPlayer1"));
        assertTrue(get("_frameHit2") > 0);        // the computer runs to the ball
        waitFor("_statusGame", 1);                // and returns it
    }

    @Test
    public void pointsGoFromLoveToGameThroughDeuceAndAdvantage() throws Exception {
        // The static scores are reset by hand, as no game is started in this test.
        TennisCanvas._scorePlayer1 = TennisCanvas._scorePlayer2 = 0;
        TennisCanvas._setScorePlayer1 = TennisCanvas._setScorePlayer2 = 0;
        // who scores, then the points of each and the text state
        int[][] points = {{1, 1, 0, 0}, {1, 2, 0, 0}, {2, 2, 1, 0}, {2, 2, 2, 0}, {1, 3, 2, 0},
                          {2, 3, 3, 18}, {1, 7, 3, 16}, {2, 3, 3, 18}, {2, 3, 7, 17}, {2, 3, 7, 10}};
        // Traced: points 1 and 2 give player 1 a count of 2, then player 2 draws level at 2:2;
        // player 1 reaches 3, and player 2's point gives 3:3 with state 18, deuce. A point for
        // player 1 makes 7:3 with state 16, player 2's point restores 3:3 and state 18, and then
        // 3:7 gives state 17. The last point sets state 10 and leaves the counts at 3:7.
        for (int[] point : points) {
            if (point[0] == 1) {
                TennisCanvas.setTheScorePlayer1();
            } else {
                TennisCanvas.setTheScorePlayer2();
            }
            assertEquals(point[1], TennisCanvas._scorePlayer1);
            assertEquals(point[2], TennisCanvas._scorePlayer2);
            assertEquals(point[3], get("_statusText"));
        }
        // That last point gave player 2 the game, so his set score is 1.
        assertEquals(1, TennisCanvas._setScorePlayer2);
        TennisCanvas._scorePlayer1 = 3;           // 40:15
        TennisCanvas._scorePlayer2 = 1;
        // From 40:15 a point wins the game at once for player 1, with state 9.
        TennisCanvas.setTheScorePlayer1();
        assertEquals(9, get("_statusText"));
        assertEquals(1, TennisCanvas._setScorePlayer1);
    }

    @Test
    public void serveSideAlternatesAfterEachPoint() throws Exception {
        TennisCanvas._service = 3;
        show(6);                                  // the score, then the computer's next serve
        waitFor("_status", SERVE);
        // After a point the serving side alternates: the computer's 3 becomes 2.
        assertEquals(2, TennisCanvas._service);
        set("_status", TITLE);
        // Back to the title, with a pause so the running frame takes it before the next show.
        Thread.sleep(150);
        TennisCanvas._service = 1;
        show(18);                                 // DEUCE, then the player's next serve
        waitFor("_status", SERVE);
        // The player's 1 becomes 0.
        assertEquals(0, TennisCanvas._service);
    }

    @Test
    public void aPointIsPlayedAndScoredThroughTheRunningGame() throws Exception {
        press(SOFT_R, SOFT_R);
        waitFor("_status", SERVE);
        // '1' starts the gauge and '2' strokes; the ball then plays out without help.
        press('1', '2');
        waitFor("_status", PLAY);
        waitFor("_status", SERVE);                // the ball has run out, the score is shown
        assertEquals(1, TennisCanvas._scorePlayer1 + TennisCanvas._scorePlayer2);
        // One point has been played, and _service has moved from 0 to 1.
        assertEquals(1, TennisCanvas._service);
    }

    @Test
    public void aSetIsWonAtSixGamesByTwoAndEndsTheRound() throws Exception {
        set("_score1", 1);
        set("_score2", 1);
        set("_score3", 1);
        TennisCanvas._setScorePlayer1 = 6;
        TennisCanvas._setScorePlayer2 = 5;
        show(9);                                  // GAME 1P without a lead of two
        // 6:5 is not enough, so the text moves on to 14, SERVICE CHANGE.
        waitFor("_statusText", 14);
        set("_status", TITLE);
        set("_stage", 2);
        TennisCanvas._setScorePlayer1 = 7;
        byte[] before = record();
        show(9);                                  // YOU WIN: the next round's bridge
        // At 7:5 the set is won: state 19, and round 2 becomes round 3.
        waitFor("_statusText", 19);
        waitFor("_status", STAGE);
        assertEquals(3, get("_stage"));
        assertArrayEquals(before, record());      // the run goes on: nothing is saved yet
        TennisCanvas._setScorePlayer2 = 6;
        show(10);                                 // YOU LOSE: back to the title
        waitFor("_statusText", 20);
        waitFor("_status", TITLE);
        assertEquals(1, get("_stage"));
        // The run ends in round 3, so 3 goes above 1,1,1 and the round falls back to 1.
        assertArrayEquals(new byte[] {3, 1, 1}, Arrays.copyOf(record(), 3));
        set("_stage", 6);
        TennisCanvas._setScorePlayer1 = 6;
        TennisCanvas._setScorePlayer2 = 0;
        // Round 6 is the final; winning it gives state 21 and puts 6 above 3,1.
        show(9);                                  // a win in the final: CHAMPION
        waitFor("_statusText", 21);
        waitFor("_status", TITLE);
        assertArrayEquals(new byte[] {6, 3, 1}, Arrays.copyOf(record(), 3));
    }

    @Test
    public void pauseOpensTheMenuWithRetryBackResumesAndRetryStartsTheRoundAgain() throws Exception {
        press(SOFT_R, SOFT_R);
        waitFor("_status", SERVE);
        press('1', '2');
        waitFor("_status", PLAY);
        // Set so Retry can be seen to clear it.
        TennisCanvas._scorePlayer2 = 2;
        press(SOFT_R);
        waitFor("_status", MENU);
        assertTrue(screen().contains("Retry"));
        press(SOFT_R);                            // Back
        waitFor("_status", PLAY);
        press(SOFT_R, '5');                       // Retry
        waitFor("_status", STAGE);
        assertEquals(0, TennisCanvas._scorePlayer2);
        press(SOFT_R);
        waitFor("_status", SERVE);
        Thread.sleep(2000);                       // the serve waits for the player
        assertEquals(SERVE, get("_status"));
    }

    @Test
    public void sqrtRootIsTheWholeRootOfADistance() {
        // Whole roots, rounded down: 99 gives 9, and 2,000,000 gives 1414, since 1414² is
        // 1,999,396 and 1415² is 2,002,225.
        assertEquals(50, TennisCanvas.sqrtRoot(2500));
        assertEquals(9, TennisCanvas.sqrtRoot(99));
        assertEquals(1414, TennisCanvas.sqrtRoot(2000000));
    }
}
