/*
 * Starts the program and drives its screens: the first startApp builds the save data, the request
 * task, the game canvas and the friend form, and every startApp shows the menu. Menu picks start
 * the game, open the friend form or call request, which shows a Connecting screen with Cancel and
 * hands the work to run on a new thread. The upload field carries the choice from request to run,
 * so it must be set before the thread starts. run ends on a leaderboard or back at the menu with
 * an alert.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// GameMIDlet — the start: save data, the online task, the game canvas and the menu screens.
public final class GameMIDlet extends MIDlet implements CommandListener, Runnable {

    public SaveData save;
    public HttpRequestTask http;
    public Game game;
    public List menu;
    public Form friend;
    public TextField number = new TextField("Friend's number", "", 20, TextField.PHONENUMBER);
    public TextField message = new TextField("Message", "", 100, TextField.ANY);
    public Command back = new Command("Back", Command.BACK, 1);
    public Command send = new Command("Send", Command.OK, 1);
    public Command cancel = new Command("Cancel", Command.CANCEL, 1);
    public boolean upload; // what the request thread does: upload the score, or send the invite

    protected void startApp() throws MIDletStateChangeException {
        // Setup runs only once; a later startApp after a pause skips it and just shows the menu
        // again.
        if (game == null) {
            save = new SaveData();
            http = new HttpRequestTask(this);
            try {
                game = new Game(this);
            } catch (IOException e) {
                // A failed Game construction becomes a start failure carrying the same message.
                throw new MIDletStateChangeException(e.getMessage());
            }
            friend = new Form("Tell a friend");
            friend.append(number);
            friend.append(message);
            friend.addCommand(send);
            friend.addCommand(back);
            friend.setCommandListener(this);
        }
        showMenu(null);
    }

    protected void pauseApp() {
        Game.loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        Game.loop = null;
    }

    // the menu, titled with the high score; Continue only while a stage is saved
    public void showMenu(Alert alert) {
        // A new List is built each time, so the Continue entry and the title always follow the
        // current save data; with currentLevel at -1 the menu has four entries, at 2 it has five.
        menu = new List("High score " + save.highScores[0], List.IMPLICIT);
        menu.append("New game", null);
        if (save.currentLevel >= 0) {
            menu.append("Continue", null);
        }
        menu.append("Upload score", null);
        menu.append("Tell a friend", null);
        menu.append("Exit", null);
        menu.setCommandListener(this);
        if (alert == null) {
            Display.getDisplay(this).setCurrent(menu);
        } else {
            Display.getDisplay(this).setCurrent(alert, menu);
        }
    }

    // the request runs on its own thread while a screen with Cancel shows
    public void request(boolean upload) {
        this.upload = upload;
        Form connecting = new Form("Connecting...");
        connecting.addCommand(cancel);
        connecting.setCommandListener(this);
        Display.getDisplay(this).setCurrent(connecting);
        new Thread(this).start();
    }

    public void run() {
        // Both calls return a table whose row 0 is a status: column 0 tells success, column 1
        // holds the text shown in the alert.
        String[][] result = upload ? http.fetchRows(save.highScores[0], 5) : http.invite(number.getString(), message.getString());
        if (upload && "true".equals(result[0][0])) {
            Form rows = new Form("Leaderboard");
            // Rows are listed from 1 until the table ends or a row's name is empty, so 5 full rows
            // give entries 1 to 5.
            for (int r = 1; r < result.length && !"".equals(result[r][0]); r++) {
                rows.append(r + ". " + result[r][0] + " " + result[r][1] + "\n");
            }
            rows.addCommand(back);
            rows.setCommandListener(this);
            Display.getDisplay(this).setCurrent(rows);
        } else {
            showMenu(new Alert(upload ? "Upload score" : "Tell a friend", result[0][1], null, AlertType.INFO));
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d == menu) {
            // Picks are matched by their label text, so these strings must stay identical to the
            // ones appended in showMenu.
            String item = menu.getString(menu.getSelectedIndex());
            if (item.equals("New game")) {
                game.start(0, 0);
            } else if (item.equals("Continue")) {
                // Continue resumes the saved stage with highScores[1] as the score it starts from.
                game.start(save.currentLevel, save.highScores[1]);
            } else if (item.equals("Upload score")) {
                request(true);
            } else if (item.equals("Tell a friend")) {
                Display.getDisplay(this).setCurrent(friend);
            } else {
                // Exit is the only label left for this branch.
                notifyDestroyed();
            }
        } else if (c == send) {
            request(false);
        } else if (c == cancel) {
            http.cancel();
        } else {
            // Back, or Menu from the game
            Game.loop = null;
            showMenu(null);
        }
    }
}
