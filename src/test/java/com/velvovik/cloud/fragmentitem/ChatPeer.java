/*
 * Plays a second member in tests by talking to the stub server directly with HttpURLConnection,
 * outside the app's own client. The constructor signs in with a signed password-grant form and
 * trades the access token for a chat token. The say, share and messages methods then send that
 * chat token with every request. post form-encodes the fields, and read parses any response, error
 * or not, as a JSON object. A static helper also clears the app's stored files between tests.
 */
package com.velvovik.cloud.fragmentitem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** Another member on another phone: signs in to the stub and uses its chat server over plain HTTP. */
public final class ChatPeer {
    private final String host;
    private final String chatToken;

    public ChatPeer(String address, String user, String password) throws Exception {
        // The address is host and port only; the scheme is added here.
        host = "http://" + address;
        List<NameValuePair> grant = new ArrayList<>(Arrays.asList(new BasicNameValuePair("grant_type", "password"),
                new BasicNameValuePair("username", user), new BasicNameValuePair("password", password),
                new BasicNameValuePair("client_id", AppConfig.appKey)));
        // Signs with the same ApiClient.sign the app uses, over the four fields already in the
        // list; the sign field is appended afterwards, so it is not part of its own input.
        grant.add(new BasicNameValuePair("sign", ApiClient.getInstance().sign(grant)));
        // Sign-in takes two requests: "/" returns an access token, and "/login" exchanges it for
        // the chat token. If either response lacks the key, get returns null and the constructor
        // throws.
        String token = post("/", grant).get("access_token").getAsString();
        chatToken = post("/login", Arrays.asList(new BasicNameValuePair("token", token))).get("token").getAsString();
    }

    /**
     * Test hygiene: the app's databases and files under its storage folder go (the folders stay: the
     * database helpers keep their paths), so the next test starts empty.
     */
    public static void wipeAppFiles() throws Exception {
        // Closes the databases before their files are deleted under them.
        DatabaseHelper.closeAll();
        Path root = Paths.get(AppConfig.externalStorageDir, "cywp");
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Delete results are ignored; a file that cannot be deleted simply stays.
                paths.filter(Files::isRegularFile).forEach(p -> p.toFile().delete());
            }
        }
    }

    public void say(int orgId, String text) throws Exception {
        // The receiver is the library id as a decimal string; a text message sends empty metadata.
        post("/post-message", Arrays.asList(new BasicNameValuePair("receiver", "" + orgId),
                new BasicNameValuePair("token", chatToken), new BasicNameValuePair("content", text),
                new BasicNameValuePair("type", "text"), new BasicNameValuePair("metadata", "")));
    }

    /** A file message, with the file's ChatMetaData as the app sends it. */
    public void share(int orgId, String text, String metadata) throws Exception {
        post("/post-message", Arrays.asList(new BasicNameValuePair("receiver", "" + orgId),
                new BasicNameValuePair("token", chatToken), new BasicNameValuePair("content", text),
                new BasicNameValuePair("type", "file"), new BasicNameValuePair("metadata", metadata)));
    }

    /** The messages the chat server holds for this member, oldest first (type, sender, content). */
    public List<String> messages() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/get-message?token=" + chatToken + "&time=0").openConnection();
        JsonArray list = read(c).getAsJsonArray("list");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JsonObject m = list.get(i).getAsJsonObject();
            // Example entry: "text alice: hello bob".
            out.add(m.get("type").getAsString() + " " + m.get("sender").getAsString() + ": " + m.get("content").getAsString());
        }
        return out;
    }

    private JsonObject post(String path, List<? extends NameValuePair> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair p : form) {
            // The first field has no leading '&'; values are URL-encoded as UTF-8, names are sent
            // as they are.
            body.append(body.length() == 0 ? "" : "&").append(p.getName()).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The response is read only after the request body is written and its stream closed.
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        // A status of 400 or more reads the error stream, so the server's JSON error body is still
        // parsed instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
