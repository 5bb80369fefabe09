/*
 * Keeps the data string of a VIEW intent and later turns a ykp-cywp link into a login request for
 * AccountLoginHandler. parseIntent must run first. isHandled reports whether a URL was stored, and
 * handleStoredUrl replays that URL through handleUrl.
 */
package com.velvovik.cloud.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeUrlHandler {
    private static SchemeUrlHandler instance;
    private boolean handled;
    private String url;

    public static synchronized SchemeUrlHandler getInstance() {
        if (instance == null) {
            instance = new SchemeUrlHandler();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Resets state on each call; only VIEW intents with a non-empty data string set handled.
     */
    public void parseIntent(Intent intent) {
        handled = false;
        url = null;
        String action = intent.getAction();
        if ("android.intent.action.VIEW".equals(action)) {
            String host = intent.getData().toString();
            if (!TextUtils.isEmpty(host)) {
                handled = true;
                url = host;
            }
        }
    }

    public void handleUrl(String url) {
        // Other schemes are ignored. String.replace removes every occurrence of the prefix, not
        // only the leading one.
        if (url.startsWith("ykp-cywp://")) {
            url = url.replace("ykp-cywp://", "");
            try {
                // The rest is a URL-encoded JSON object: %7B%22action%22%3A%22login%22%7D decodes
                // to {"action":"login"}. Its action and params strings are copied into extras
                // under the same keys, which parseLoginIntent reads.
                url = URLDecoder.decode(url, "UTF-8");

                JSONObject jsonObject = new JSONObject(url);
                String actionValue = jsonObject.optString("action");
                String paramsValue = jsonObject.optString("params");

                Bundle bundle = new Bundle();
                Intent intent = new Intent();

                bundle.putString("action", actionValue);
                bundle.putString("params", paramsValue);
                intent.putExtras(bundle);

                AccountLoginHandler.getInstance().handleIntent(intent);
            } catch (JSONException e) {
                // Bad JSON, an unsupported encoding or malformed percent escapes are logged and
                // the link is dropped.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isHandled() {
        return handled;
    }

    public void handleStoredUrl() {
        handleUrl(url);
    }
}
