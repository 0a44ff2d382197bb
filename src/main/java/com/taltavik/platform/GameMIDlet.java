package com.taltavik.platform;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.GameSettings;

/**
 * The MIDlet: it shows the game canvas full screen, and the phone's own screens for feedback, the
 * name prompt and the ads.
 */
public final class GameMIDlet extends MIDlet implements CommandListener
{
    /**
     * Set by the constructor so WebUtils can reach the MIDlet for platformRequest.
     */
    public static GameMIDlet instance;
    private GameSettings canvas;
    private TextField feedbackField;
    private TextBox inputBox;
    private String userInput;
    private Alert houseAd;

    public GameMIDlet() {
        super();
        GameMIDlet.instance = this;
    }

    protected final void startApp() {
        // startApp runs again after every pause; the null check keeps the canvas and its frame
        // thread from being built twice.
        if (this.canvas == null) {
            this.canvas = new GameSettings();
            // A screen is set before the canvas is shown and the loop starts, because paint and
            // run call it without a null check.
            GameSettings.switchScreen(22);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(final boolean unconditional) {
        // The frame loop sees this at its next check and ends; the thread is not waited for.
        GameSettings.running = false;
    }

    public final boolean isTouchSupported() {
        // Only valid once startApp has made the canvas; before that canvas is null.
        return this.canvas.hasPointerEvents();
    }

    /**
     * Send hands the text to the device as a mail to the support address; Back sends nothing.
     */
    public final void showFeedbackForm() {
        this.feedbackField = new TextField("Your feedback", "", 500, TextField.ANY);
        final Form form = new Form("Feedback");
        form.append(this.feedbackField);
        form.addCommand(new Command("Send", Command.OK, 1));
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
    }

    /**
     * Stand-in for the house ad, as no ad network exists here: a plain alert, then the game closes.
     */
    public final void showHouseAd() {
        this.houseAd = new Alert("2048", "More games from Example Studio (ad stand-in)", null, AlertType.INFO);
        this.houseAd.setTimeout(2000);
        // With a listener set, the alert's dismiss, including the one on timeout, goes to
        // commandAction, which closes the app instead of returning to the game.
        this.houseAd.setCommandListener(this);
        Display.getDisplay(this).setCurrent(this.houseAd);
    }

    /**
     * Stand-in for an advertisement, as no ad network exists here: a plain alert over the game.
     */
    public final void showAd() {
        final Alert ad = new Alert("Advertisement", "Ad stand-in", null, AlertType.INFO);
        ad.setTimeout(2000);
        // Naming the canvas as the next screen brings the game back when the alert times out.
        Display.getDisplay(this).setCurrent(ad, this.canvas);
    }

    /**
     * Shows a text box with the prompt and waits, on the frame loop, until OK hands back the text.
     */
    public final String getUserInput(final String prompt) {
        // Must not run on the thread that delivers commands, or OK could never arrive. wait
        // releases the lock, so the frame loop and input can go on meanwhile.
        synchronized (GameSettings.lock) {
            this.userInput = null;
            this.inputBox = new TextBox(prompt, "", 32, TextField.ANY);
            this.inputBox.addCommand(new Command("OK", Command.OK, 1));
            this.inputBox.setCommandListener(this);
            Display.getDisplay(this).setCurrent(this.inputBox);
            // Re-checked after each wake, since notifyAll and interrupts can return before OK was
            // pressed.
            while (this.userInput == null) {
                try {
                    GameSettings.lock.wait();
                }
                catch (InterruptedException e) {
                }
            }
            Display.getDisplay(this).setCurrent(this.canvas);
            return this.userInput;
        }
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands are told apart by the screen that sent them; any other screen is taken as the
        // feedback form.
        if (displayable == this.inputBox) {
            synchronized (GameSettings.lock) {
                this.userInput = this.inputBox.getString();
                GameSettings.lock.notifyAll();
            }
        }
        else if (displayable == this.houseAd) {
            this.destroyApp(true);
            this.notifyDestroyed();
        }
        else {
            final String feedback = this.feedbackField.getString();
            // Back or an empty text sends nothing, but both still return to the canvas.
            if (command.getCommandType() == Command.OK && feedback.length() > 0) {
                try {
                    // The text is URL-encoded so spaces and symbols survive in the mail body.
                    this.platformRequest("mailto:support@studio.example?body=" + WebUtils.encode(feedback));
                }
                catch (IOException e) {
                    System.out.println("errorFeedback->" + e);
                }
            }
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }
}
