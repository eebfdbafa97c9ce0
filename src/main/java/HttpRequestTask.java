import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * HTTP web request worker used by the game for two purposes: uploading the
 * player's score to the leaderboard and sending a "tell a friend" invite.
 * The request runs on its own thread while the calling method waits for it
 * to finish; a call made while a request is in flight gets a
 * "Connecting. Please wait..." result instead.
 * <p>The caller obtains the formatted results through the two-dimensional
 * {@code String} array returned by {@link #fetchRows(int, int)} or
 * {@link #invite(String, String)}: element {@code [0][0] == "true"} on
 * success (with more rows for leaderboard data), or {@code [0][0] == "false"}
 * with an error message in {@code [0][1]}.</p>
 */
public final class HttpRequestTask implements Runnable {

    // -- Request state --
    public HttpConnection connection = null;
    public InputStream inStream = null;
    public OutputStream outStream = null;
    public String response;

    // -- Game/configuration data --
    public String primaryUrl;
    public String secondaryUrl;
    public String userId;          // uid, from jad
    public String gameId;          // gid, from jad
    public String platform;
    public String recordKey;       // vc, anonymous per-install key
    public String commonParams;    // shared query fragment: uid&gid&pm&vc
    public String inviteParams;    // shared query fragment: m=Event&c=FInvite&gid&uid

    // -- Outgoing request --
    public String requestParams;   // full &params... string for the current request
    public String[] rowCells;      // parsed cells from a response
    public String[][] result;      // result handed back to the caller

    // -- Threading --
    public Thread workerThread;
    public Thread activeThread;

    // -- Status --
    public boolean failed = false;
    public boolean busy = false;       // true while a request is in flight
    public int requestType = 0;        // 0 = none, 1 = leaderboard, 2 = invite
    public int totalRows = 0;
    public String errorMessage = "";

    /**
     * Reads the game parameters (URL, uid, gid) from the MIDlet's application
     * descriptor and assembles the shared request-parameter fragments. If no
     * anonymous key can be read from this game's record store, a new one is
     * made from the current time and stored.
     */
    public HttpRequestTask(MIDlet midlet) {
        primaryUrl = midlet.getAppProperty("url");
        secondaryUrl = midlet.getAppProperty("url2");
        userId = midlet.getAppProperty("uid");
        gameId = midlet.getAppProperty("gid");

        platform = System.getProperty("microedition.platform");

        // Load the existing anonymous key from this game's record store, or
        // create one if it doesn't exist.
        RecordStore rs = null;

        try {
            // One store per game, named from gameId. Failing to find a record anywhere in this
            // block falls through to creating a new key.
            rs = RecordStore.openRecordStore(gameId + "UploadScore", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(rs.getRecord(re.nextRecordId())));

            recordKey = dis.readUTF();
            rs.closeRecordStore();
        } catch (Exception ex) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // The key is the current time in milliseconds as a decimal string.
                recordKey = (new Date().getTime()) + "";

                dos.writeUTF(recordKey);
                dos.flush();
                dos.close();

                byte[] buffer = baos.toByteArray();
                // If the store could not be opened, rs is null and this throws. The new key is
                // then used for this session but not saved.
                rs.addRecord(buffer, 0, buffer.length);
            } catch (Exception e) {
            }
        } finally {
            // Release the record store
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }

        // Build the shared request parameter strings.
        commonParams = "&uid=" + userId +
                "&gid=" + gameId +
                "&pm=" + platform +
                "&vc=" + recordKey;

        inviteParams = "m=Event&c=FInvite" +
                "&gid=" + gameId +
                "&uid=" + userId;
    }

    /**
     * Opens a connection to the web server (either the primary or secondary
     * URL, depending on {@code requestType}) and prepares a POST request with
     * the appropriate headers. Failures are recorded as the current error
     * message.
     */
    private void openConnection() {
        try {
            // Type 1 uses primaryUrl; any other type uses secondaryUrl.
            connection = (HttpConnection) Connector.open(requestType == 1 ? primaryUrl : secondaryUrl);

            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (IOException e) {
            errorMessage="Connection error.\nPlease try again";
            failed = true;
        } catch (Exception e) {
            errorMessage="Connection error.\nPlease try again";
            failed = true;
        }
    }

    //***************************************
    // Main subroutines and required threads
    //***************************************

    /**
     * Sends a "tell a friend" invite request to the given recipient. Blocks,
     * polling every 500 ms, until the worker thread is done, then returns the
     * result array.
     */
    public final String[][] invite(String inviteeFhp, String message) {
        if (!busy) {
            busy = true;
            requestType = 2;
            requestParams = inviteParams + "&fhp=" + inviteeFhp + "&msg=" + message;
            result = new String[1][2];

            // openConnection picks the URL from requestType, so requestType must be set first.
            openConnection();

            // The worker compares its own thread with activeThread at each step. Replacing or
            // clearing activeThread is what makes an older worker give up.
            workerThread = activeThread = new Thread(this);
            workerThread.start();

            // Wait for the worker thread to signal completion.
            while (busy) {
                // Returns whatever result holds when busy drops: the worker's array, or the
                // cancellation array if cancel() ran meanwhile.
                try {
                    Thread.sleep(500);
                } catch (Exception err) {
                }
            }
        } else {
            result = new String[1][2];
            result[0][0] = "false";
            result[0][1] = "Connecting. Please wait...";
        }

        return result;
    }

    /**
     * Uploads the score to the leaderboard and retrieves up to
     * {@code totalRows + 1} rows of leaderboard data. Blocks, polling every
     * 500 ms, until the worker thread is done, then returns the result array.
     */
    public final String[][] fetchRows(int score, int totalRows) {
        if (!busy) {
            busy = true;
            requestType = 1;
            // The field keeps the row count for the worker's parsing, because the parameter
            // shadows it.
            this.totalRows = totalRows;

            requestParams = commonParams +
                    "&sc=" + score +
                    "&total=" + totalRows;

            // Row 0 holds the status and message, and rows 1 to totalRows+1 hold leaderboard
            // pairs. For example, totalRows 10 gives 12 rows.
            result = new String[totalRows + 2][2];

            // requestType was set above, which is what selects primaryUrl here.
            openConnection();

            workerThread = activeThread = new Thread(this);
            workerThread.start();

            // Wait for the worker thread to signal completion.
            while (busy) {
                try {
                    Thread.sleep(500);
                } catch (Exception err) {
                }
            }
        } else {
            result = new String[1][2];
            result[0][0] = "false";
            result[0][1] = "Connecting. Please wait...";
        }

        return result;
    }

    /**
     * Cancels an in-flight request by dropping the busy flag and clearing the
     * active thread reference, and sets a cancellation result.
     */
    public final void cancel() {
        System.out.println("stop");
        // The running worker is not interrupted and its connection is not closed here. It exits at
        // its next activeThread check without touching result or busy.
        activeThread = null;
        busy = false;

        result = new String[1][2];
        result[0][0] = "false";
        result[0][1] = "Connection Cancel...";

        System.out.println("stop!!!");
    }

    /**
     * Worker thread body. Writes the request parameters onto the connection's
     * output stream, then reads and parses the response. Repeated checks
     * against {@code activeThread} make sure the task stops if it has been
     * cancelled or superseded.
     */
    public final void run() {
        // this worker's own thread, connection, streams and state: a request started after
        // a cancel has its own, which this worker must not use, close or report into
        Thread workerThread = Thread.currentThread();
        HttpConnection connection = this.connection;
        InputStream inStream = null;
        OutputStream outStream = null;
        boolean failed;
        try {
            failed = false;

            if (workerThread != activeThread) {
                return;
            }

            // Send the request parameters to the web server.
            try {
                outStream = connection.openOutputStream();

                if (requestParams != null) {
                    outStream.write(requestParams.getBytes());
                    System.out.println( "url :" + primaryUrl + ": params :"+requestParams + ":");
                }
            } catch (IOException e) {
                errorMessage="No connection available. Try again.";
                failed = true;
            } finally {
                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException err) {
                } finally {
                    outStream = null;
                }
            }

            if (workerThread != activeThread) {
                return;
            }

            // This can block until the server answers. The check after it catches a cancel made in
            // the meantime.
            int responseCode = connection.getResponseCode();

            if (workerThread != activeThread) {
                return;
            }

            if (responseCode != HttpConnection.HTTP_OK) {
                errorMessage="connection error. Please try again.";
                failed = true;
            } else {
                inStream = connection.openInputStream();

                if (inStream == null) {
                    errorMessage="Server connection error. Please try again.";
                    failed = true;
                } else {
                    // Read the response one character at a time and parse it.
                    try {
                        StringBuffer sb = new StringBuffer();
                        int ch;

                        if (workerThread != activeThread) {
                            return;
                        }

                        // Each byte becomes one char as read, with no character-set decoding.
                        while ((ch = inStream.read()) != -1) {
                            sb.append((char) ch);
                        }

                        if (workerThread != activeThread) {
                            return;
                        }

                        response = sb.toString();

                        System.out.println( "return :"+response+":" );

                        // An empty response makes charAt(0) throw, which the catch below reports.
                        // For invites only the first character is checked.
                        if (requestType == 2) {
                            // Invite request: first character is a 1 or 0 for
                            // success or failure.
                            if (response.charAt(0) == '1') {
                                result[0][0] = "true";
                                result[0][1] = "Successfully Sent";
                            } else {
                                result[0][0] = "false";
                                result[0][1] = "Invite failed";
                            }
                        } else if (requestType == 1) {
                            // Leaderboard request: parse the pipe-delimited data.
                            int l = response.length();
                            int r = 0;

                            // Two cells per row plus spares, e.g. totalRows 10 gives 26 cells.
                            // Cells start as "" so appending never produces "null".
                            rowCells = new String[(totalRows + 3) * 2];
                            for (int i = 0; i < (totalRows + 3) * 2; i++) {
                                rowCells[i] = "";
                            }

                            // Every '|' moves on to the next cell. A response with more separators
                            // than cells throws and is reported through the catch below.
                            for (int i = 0; i < l; i++) {
                                if (response.charAt(i) != '|') {
                                    rowCells[r] = rowCells[r] + response.charAt(i);
                                } else {
                                    r++;
                                }
                            }

                            // Only a first cell of exactly "0" counts as failure. Any other value
                            // is taken as success.
                            if (workerThread != activeThread) {
                                return;
                            }

                            // First element is 0 on failure, followed by the
                            // error message.
                            if (rowCells[0].equals("0")) {
                                failed = true;
                                errorMessage = rowCells[1];
                            }
                        }

                        if (workerThread != activeThread) {
                            return;
                        }
                    } catch (Exception er) {
                        // Every exception while reading or parsing ends up with this message, not
                        // only running out of memory.
                        errorMessage="Out of memory. Close the application and try again.";
                        failed = true;
                    }
                }
            }
        } catch (IOException e) {
            errorMessage = "Connection error. Please try again";
            failed = true;
        } catch (Exception e) {
            errorMessage = "Connection error. Please try again";
            failed = true;
        } finally {
            // Closes this worker's own connection and streams. The fields with the same names are
            // left as they are.
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }
                if (outStream != null) {
                    outStream.close();
                    outStream = null;
                }
            } catch (Exception err) {
            }
        }

        // A cancelled or superseded worker stops here without writing result or clearing busy,
        // since those now belong to cancel() or a newer request. Otherwise result is filled
        // completely before busy drops, because the waiting caller returns as soon as it sees busy
        // false.
        if (workerThread != activeThread) {
            return;
        }

        // Done; store results.
        if (failed) {
            // Report the error to the user.
            result[0][0] = "false";
            result[0][1] = errorMessage;
        } else if (requestType == 1) {
            // Format real leaderboard data from rowCells into result.
            result[0][0] = "true";
            result[0][1] = "";

            // Row r reads cells 2r+1 and 2r+2. With totalRows 10 the last row reads cells 21 and
            // 22 of 26, and cells the response never reached stay "".
            for (int r = 0; r < totalRows + 1; r++) {
                try {
                    // Each row is a pair of cells following the status cell.
                    result[r + 1][0] = rowCells[1 + (r * 2)];
                    result[r + 1][1] = rowCells[2 + (r * 2)];
                } catch (Exception e) {
                    result[r + 1][0] = "-";
                    result[r + 1][1] = "0";
                }
            }
        }

        // Done!
        busy = false;
    }
}
