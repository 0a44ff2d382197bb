/*
 * Exercises MainMenu and the screens it leads to through taps, key presses, and the key and
 * pointer calls on GameSettings.instance. Each test reads the resulting screen from
 * GameSettings.screen. Outgoing links and mail appear in the Emulator's messages list, which the
 * tests check by suffix and clear between requests.
 */
package unnamed;

import com.taltavik.platform.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public final class MenuTest
{
    @Test
    public void menuTapsOpenEachJob() throws Exception {
        mainMenu();
        // The menu items sit at x 300 in rows y 250, 350, 450 and 550. Those rows are hi-scores,
        // the sound toggle, a score link, and the button that reveals items at x 120, 180 and 240.
        tap(300, 250);
        assertTrue(GameSettings.screen instanceof HighScoresScreen);
        key(-8);
        assertTrue(GameSettings.screen instanceof MainMenu);
        // Each tap on the sound row flips soundOn, so two taps restore it.
        tap(300, 350);
        assertFalse(GameSettings.soundOn);
        tap(300, 350);
        assertTrue(GameSettings.soundOn);
        tap(300, 450);
        waitUntil(() -> !messages.isEmpty());
        assertTrue(messages.get(0).endsWith("http://www.facebook.com/ExampleStudio?score=" + Game2048Screen.score));
        // more slides out help, feedback and about; more again slides them back
        tap(300, 550);
        tap(120, 550);
        assertTrue(GameSettings.screen instanceof CreditsScreen);
        key(-7);
        tap(300, 550);
        tap(240, 550);
        assertTrue(GameSettings.screen instanceof Game2048Screen);
        assertEquals("help opens the help pages", 16, Game2048Screen.state);
    }

    @Test
    public void keypadMovesTheSelectorAndFiveTapsWhereItStands() throws Exception {
        mainMenu();
        // selectorPos is read live, so the waits below see it move while a key is held.
        final Point selector = (Point) field(GameSettings.screen, "selectorPos");
        GameSettings.instance.keyPressed(Canvas.KEY_NUM2);
        // Holding 2 moves the selector up until y is under 180, and holding -3 moves it left until
        // x is under 260. Releasing each key stops it, and 5 then opens the item under the
        // selector.
        waitUntil(() -> selector.y < 180);
        GameSettings.instance.keyReleased(Canvas.KEY_NUM2);
        GameSettings.instance.keyPressed(-3);
        waitUntil(() -> selector.x < 260);
        GameSettings.instance.keyReleased(-3);
        key(Canvas.KEY_NUM5);
        assertTrue(GameSettings.screen instanceof Game2048Screen);
    }

    @Test
    public void feedbackFormSendsAMailOrGoesBack() throws Exception {
        mainMenu();
        tap(300, 550);
        tap(180, 550);
        waitUntil(() -> shown() instanceof Form);
        final Form form = (Form) shown();
        ((TextField) form.get(0)).setString("Nice game");
        GameMIDlet.instance.commandAction(new Command("Send", Command.OK, 1), form);
        waitUntil(() -> shown() instanceof GameSettings);
        waitUntil(() -> !messages.isEmpty());
        // The typed text is percent-encoded into the mail body, so the space becomes %20.
        assertTrue(messages.get(0).endsWith("mailto:support@studio.example?body=Nice%20game"));
        messages.clear();
        tap(180, 550);
        waitUntil(() -> shown() instanceof Form);
        GameMIDlet.instance.commandAction(new Command("Back", Command.BACK, 1), shown());
        waitUntil(() -> shown() instanceof GameSettings);
        // The pause gives any message time to appear before the check that Back sent none.
        Thread.sleep(300);
        assertTrue(messages.isEmpty());
    }

    @Test
    public void aboutScrollsUpRestartsFromTheBottomAndFollowsADrag() throws Exception {
        mainMenu();
        GameSettings.switchScreen(24);
        final CreditsScreen about = (CreditsScreen) GameSettings.screen;
        final int start = ((Integer) field(about, "scrollY")).intValue();
        // scrollY falls over time as the credits move up, and a 30-pixel drop shows the scrolling
        // runs.
        waitUntil(() -> ((Integer) field(about, "scrollY")).intValue() < start - 30);
        // past the last line it starts again from the bottom
        setField(about, "scrollY", Integer.valueOf(-3000));
        // After -3000 the value must jump back above start - 30.
        waitUntil(() -> ((Integer) field(about, "scrollY")).intValue() > start - 30);
        GameSettings.instance.pointerPressed(100, 100);
        final int held = ((Integer) field(about, "scrollY")).intValue();
        // Dragging down 300 pixels raises scrollY above the value held at the press.
        GameSettings.instance.pointerDragged(100, 400);
        assertTrue(((Integer) field(about, "scrollY")).intValue() > held);
        GameSettings.instance.pointerReleased(100, 400);
        // Each of -7, a tap at (340, 620) and -8 returns to MainMenu.
        key(-7);
        assertTrue(GameSettings.screen instanceof MainMenu);
        GameSettings.switchScreen(24);
        tap(340, 620);
        assertTrue(GameSettings.screen instanceof MainMenu);
        GameSettings.switchScreen(24);
        key(-8);
        assertTrue(GameSettings.screen instanceof MainMenu);
    }
}
