/*
 * Checks the score upload, the invite and cancelling against a local HTTP server on Play.port. The
 * server is either a separate Java process or, in the cancel test, a bare ServerSocket answered by
 * hand. Each test sets off a request from the menu or a command, then polls the display for the
 * screen that answers it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

public class OnlineTest {

    Process server;

    // the score server stand-in on the JAD's port, as the README starts it
    void startServer() throws Exception {
        // The running JDK's own java launcher runs the single source file directly.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + Play.port)
                .inheritIO().start();
        // Makes up to 200 tries 50 ms apart, about 10 seconds, until a connect succeeds.
        for (int i = 0; i < 200; i++) {
            try {
                new Socket("localhost", Play.port).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no score server");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the exit frees the port before the next test, since Play.port is the
            // same for the whole run.
            server.waitFor();
        }
    }

    // waits for the answer's screen: an Alert, or the leaderboard, other than the one before
    static Object answer(Object before) throws Exception {
        for (int i = 0; i < 200; i++) {
            Object now = Play.current();
            // && binds before ||, so any Alert counts but a Form counts only if titled
            // Leaderboard. The identity check skips the screen that was already showing.
            if (now != before && (now instanceof Alert || now instanceof Form && ((Form) now).getTitle().equals("Leaderboard"))) {
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    static String text(Form form) {
        String all = "";
        for (int i = 0; i < form.size(); i++) {
            // Each item is cast to StringItem, so any other item type throws.
            all += ((StringItem) form.get(i)).getText();
        }
        return all;
    }

    @Test
    public void uploadShowsTheLeaderboardRankedBestFirst() throws Exception {
        GameMIDlet midlet = Play.start();
        startServer();
        // The save is shared through the run, so highScores[0] may exceed 4200; for that reason
        // the expected row reads it.
        midlet.save.saveProgress(4200, 1, 0, 0, 0, 3, 0, "");
        // another install's score
        HttpURLConnection other = (HttpURLConnection) new URL("http://localhost:" + Play.port + "/leaderboard").openConnection();
        other.setDoOutput(true);
        OutputStream out = other.getOutputStream();
        out.write("&uid=rival&gid=shooter&pm=x&vc=42&sc=5000&total=5".getBytes());
        out.close();
        // A 200 means the other score is in before the upload asks for the board.
        assertEquals(200, other.getResponseCode());

        Object before = Play.current();
        Play.choose("Upload score");
        Form rows = (Form) answer(before);
        assertEquals("Leaderboard", rows.getTitle());
        assertEquals("1. rival 5000\n2. tester " + midlet.save.highScores[0] + "\n", text(rows));
    }

    @Test
    public void uploadFailuresShowTheirMessage() throws Exception {
        GameMIDlet midlet = Play.start();
        Object before = Play.current();
        Play.choose("Upload score"); // no server
        Alert down = (Alert) answer(before);
        assertEquals("Connection error. Please try again", down.getString());

        startServer();
        String common = midlet.http.commonParams;
        // commonParams is restored right after, so later requests carry the full parameters.
        midlet.http.commonParams = "&uid=tester&gid=shooter"; // no install key
        Play.choose("Upload score");
        Alert refused = (Alert) answer(down);
        midlet.http.commonParams = common;
        assertEquals("Unknown install", refused.getString());
    }

    @Test
    public void inviteIsSentToANumberAndRefusedWithout() throws Exception {
        GameMIDlet midlet = Play.start();
        startServer();
        Object before = Play.current();
        Play.choose("Tell a friend");
        midlet.number.setString("+15551234");
        midlet.message.setString("Play this");
        midlet.commandAction(midlet.send, midlet.friend);
        Alert sent = (Alert) answer(before);
        assertEquals("Successfully Sent", sent.getString());

        midlet.number.setString("");
        midlet.commandAction(midlet.send, midlet.friend);
        assertEquals("Invite failed", ((Alert) answer(sent)).getString());
    }

    // answers a request held open until now
    static void reply(Socket socket, int code, String body) throws Exception {
        // Content-Length counts chars, which equals bytes for these ASCII bodies. Closing the
        // socket ends the HTTP/1.0 response.
        socket.getOutputStream().write(("HTTP/1.0 " + code + " X\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        socket.close();
    }

    @Test
    public void cancelEndsTheWaitAndASecondRequestMeanwhileIsTurnedAway() throws Exception {
        GameMIDlet midlet = Play.start();
        // Accepting without answering holds each request open, so the wait screen and the cancel
        // can be seen.
        ServerSocket silent = new ServerSocket(Play.port); // takes the requests, answers when told
        try {
            Object before = Play.current();
            Play.choose("Upload score");
            Socket first = silent.accept();
            // While the request is held, row 0, column 1 of the rows holds the waiting text.
            assertEquals("Connecting. Please wait...", midlet.http.fetchRows(1, 5)[0][1]);
            midlet.commandAction(midlet.cancel, Play.current());
            Alert cancelled = (Alert) answer(before);
            assertEquals("Connection Cancel...", cancelled.getString());

            // the cancelled request's late failure leaves the next request alone
            Play.choose("Upload score");
            Socket second = silent.accept();
            reply(first, 500, "");
            // The pause lets the first request's 500 reach the MIDlet before the second is
            // answered. The second's body 1|new|2 becomes the row "1. new 2".
            Thread.sleep(500);
            reply(second, 200, "1|new|2");
            assertEquals("1. new 2\n", text((Form) answer(cancelled)));
        } finally {
            silent.close();
        }
    }
}
