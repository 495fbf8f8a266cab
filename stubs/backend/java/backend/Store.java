package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's PHP web service. The web service's state: one table (a
 * JSON array of objects) per data file in stubs/backend/data/, kept in memory and changed by the
 * endpoints; uploaded files under target/backend/multimedia/; the texts the SMS gateway was asked to send, which also go to target/backend/sms.log; and the
 * e-mails the service sent (password reminders), which go to target/backend/mail.log.
 */
public final class Store {
    private final File dataDir;
    private final File workDir;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final List<String[]> sms = new ArrayList<>();
    private final List<String[]> mail = new ArrayList<>();

    Store(File dataDir, File workDir) {
        this.dataDir = dataDir;
        this.workDir = workDir;
        workDir.mkdirs();
    }

    /** The rows of a data file, loaded on first use. */
    public synchronized JSONArray table(String name) {
        JSONArray rows = tables.get(name);
        if (rows == null) {
            try {
                File file = new File(dataDir, name + ".json");
                rows = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + name, e);
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose field has the value, or null. */
    public synchronized JSONObject find(String table, String field, String value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equalsIgnoreCase(rows.optJSONObject(i).optString(field))) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /** The rows of the table whose field has the value (compared as text, case-insensitive). */
    public synchronized List<JSONObject> rows(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equalsIgnoreCase(rows.optJSONObject(i).optString(field))) {
                found.add(rows.optJSONObject(i));
            }
        }
        return found;
    }

    /** All rows of the table, in file order. */
    public synchronized List<JSONObject> all(String table) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            found.add(rows.optJSONObject(i));
        }
        return found;
    }

    /** Removes the row (the same object) from the table. */
    public synchronized void remove(String table, JSONObject row) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** Adds the row with the next free numeric id and returns that id. */
    public synchronized String insert(String table, JSONObject row) throws JSONException {
        JSONArray rows = table(table);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optInt("id"));
        }
        row.put("id", String.valueOf(max + 1));
        rows.put(row);
        return String.valueOf(max + 1);
    }

    /** A media file by its path under /multimedia/: an upload, or one shipped beside the data. */
    public File media(String path) {
        if (path.contains("..")) {
            return null;
        }
        for (File root : new File[] {new File(workDir, "multimedia"), new File(dataDir.getParentFile(), "multimedia")}) {
            File file = new File(root, path);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** Stores an uploaded file under /multimedia/folder/ and returns the name it is served by. */
    public String saveUpload(String folder, Request.Upload upload) throws IOException {
        File dir = new File(workDir, "multimedia/" + folder);
        dir.mkdirs();
        String name = System.currentTimeMillis() + "_" + new File(upload.fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(dir, name).toPath(), upload.content);
        return name;
    }

    synchronized void recordSms(String number, String text) throws IOException {
        sms.add(new String[] {number, text});
        try (FileWriter log = new FileWriter(new File(workDir, "sms.log"), true)) {
            log.write(number + "\t" + text + "\n");
        }
    }

    synchronized void recordMail(String address, String text) throws IOException {
        mail.add(new String[] {address, text});
        try (FileWriter log = new FileWriter(new File(workDir, "mail.log"), true)) {
            log.write(address + "\t" + text + "\n");
        }
    }

    /** The e-mails sent to an address, oldest first. */
    public synchronized List<String> mailTo(String address) {
        List<String> texts = new ArrayList<>();
        for (String[] message : mail) {
            if (message[0].equalsIgnoreCase(address)) {
                texts.add(message[1]);
            }
        }
        return texts;
    }

    /** The texts sent to a number (its digits compared: the gateway reads a "+" as a space), oldest first. */
    public synchronized List<String> smsTo(String number) {
        List<String> texts = new ArrayList<>();
        for (String[] message : sms) {
            if (message[0].replaceAll("\\D", "").equals(number.replaceAll("\\D", ""))) {
                texts.add(message[1]);
            }
        }
        return texts;
    }
}
