/*
 * Keeps one record of scores and progress in the device record store named "CTU". The constructor
 * loads the first record into the fields, or, if reading fails for any reason, writes the current
 * field values as a new record. saveProgress later overwrites record 1 using the same layout. That
 * layout is eight ints in field order (best score, last score, level, bonus, time, kills,
 * difficulty, flags) followed by the player name in modified UTF-8. Both methods must keep this
 * order identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Simple persistence helper for reading and writing high score data.
 */
public final class SaveData {
    /**
     * Index 0 holds the best score and index 1 the most recent one.
     */
    public int[] highScores;
    public int currentLevel;
    public int bonus;
    public int time;
    public int kills;
    public int difficulty;
    public int flags;
    public String playerName;

    public SaveData() {
        this.highScores = new int[]{0, 0};
        // Defaults that stay in place when no record can be read, and that are then written as the
        // first record; time is left at 0.
        this.currentLevel = -1;
        this.bonus = 0;
        this.kills = 0;
        this.difficulty = 3;
        this.flags = 0;
        this.playerName = "";
        RecordStore store = null;
        DataInputStream reader = null;
        DataOutputStream writer = null;

        try {
            // true creates the store if it is absent; a new store has no records, so nextRecordId
            // throws and the catch block writes the defaults.
            store = RecordStore.openRecordStore("CTU", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(enumeration.nextRecordId()));
            reader = new DataInputStream(bais);
            this.highScores[0] = reader.readInt();
            this.highScores[1] = reader.readInt();
            this.currentLevel = reader.readInt();
            this.bonus = reader.readInt();
            this.time = reader.readInt();
            this.kills = reader.readInt();
            this.difficulty = reader.readInt();
            this.flags = reader.readInt();
            this.playerName = reader.readUTF();
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                writer = new DataOutputStream(baos);
                writer.writeInt(this.highScores[0]);
                writer.writeInt(this.highScores[1]);
                writer.writeInt(this.currentLevel);
                writer.writeInt(this.bonus);
                writer.writeInt(this.time);
                writer.writeInt(this.kills);
                writer.writeInt(this.difficulty);
                writer.writeInt(this.flags);
                writer.writeUTF(this.playerName);
                writer.flush();
                writer.close();
                byte[] data = baos.toByteArray();
                // In a freshly created store this first record gets ID 1, the ID that saveProgress
                // overwrites.
                store.addRecord(data, 0, data.length);
            } catch (Exception e1) {
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Update and persist the stored high score and related fields.
     *
     * @param score      latest score to store
     * @param level      current level identifier
     * @param bonus      bonus points
     * @param time       elapsed time
     * @param enemies    enemies defeated
     * @param difficulty difficulty setting
     * @param flags      level completion flags
     * @param playerName player name
     */
    public final void saveProgress(int score, int level, int bonus, int time, int enemies, int difficulty, int flags, String playerName) {
        // The best score only rises, e.g. stored {500, 300} and a score of 400 become {500, 400}.
        if (score > this.highScores[0]) {
            this.highScores[0] = score;
        }

        this.highScores[1] = score;
        this.currentLevel = level;
        this.bonus = bonus;
        this.time = time;
        this.kills = enemies;
        this.difficulty = difficulty;
        this.flags = flags;
        this.playerName = playerName;
        RecordStore store = null;
        DataOutputStream writer = null;

        try {
            store = RecordStore.openRecordStore("CTU", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writer = new DataOutputStream(baos);
            writer.writeInt(this.highScores[0]);
            writer.writeInt(this.highScores[1]);
            writer.writeInt(this.currentLevel);
            writer.writeInt(this.bonus);
            writer.writeInt(this.time);
            writer.writeInt(this.kills);
            writer.writeInt(this.difficulty);
            writer.writeInt(this.flags);
            writer.writeUTF(this.playerName);
            writer.flush();
            writer.close();
            byte[] data = baos.toByteArray();
            // Replaces record 1 in place rather than adding a record.
            store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            // Store failures are dropped silently; the fields keep their new values in memory even
            // when nothing was written.
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }

        }

    }
}
