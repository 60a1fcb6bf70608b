/*
 * Stand-in for the content server (CMS) that the app calls: it can't be had, so this small
 * NanoHTTPD program answers the app's requests on this machine from its own state and from the
 * data file content.json beside it. Tests and the README's start run it on 127.0.0.1 and point
 * VCmsConstants.VCMS_URL_CONTENT at baseUrl() + "/api".
 *
 *   /api?action=user        the user, the subscription page and status URLs, the licence types
 *   /api?action=gallery     the featured items
 *   /status?transactionid=  {"status","substatus"}: substatus 1 once the transaction is subscribed
 *   /subscribe?transactionid= marks the transaction and the user subscribed
 *   /page                   the subscription page (page.html)
 *   /files/NAME             a file of the data folder (poster, subtitles)
 */
package cms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class ContentServer extends NanoHTTPD {
    private static final String JSON = "application/json";
    private final File mDataDir;
    private final JSONObject mData;
    private final Set<String> mSubscribedTransactions = new CopyOnWriteArraySet<String>();
    private volatile boolean mUserSubscribed;

    public ContentServer(File dataDir) throws IOException, JSONException {
        super("127.0.0.1", 0);
        mDataDir = dataDir;
        mData = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "content.json").toPath()),
                StandardCharsets.UTF_8));
        mUserSubscribed = !mData.getJSONObject("user").optString("activesub", "").isEmpty();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String transaction = session.getParms().get("transactionid");
        try {
            if (uri.equals("/api")) {
                String action = session.getParms().get("action");
                if ("user".equals(action)) {
                    return json(user());
                } else if ("gallery".equals(action)) {
                    return json(gallery());
                }
            } else if (uri.equals("/status")) {
                boolean done = transaction != null && mSubscribedTransactions.contains(transaction);
                return json(new JSONObject().put("status", done ? "success" : "pending").put("substatus", done ? 1 : 0));
            } else if (uri.equals("/subscribe")) {
                if (transaction == null || transaction.isEmpty()) {
                    return json(new JSONObject().put("status", "failed").put("msg", "No transaction to subscribe."));
                }
                mSubscribedTransactions.add(transaction);
                mUserSubscribed = true;
                return json(new JSONObject().put("status", "success").put("msg", "You are subscribed."));
            } else if (uri.equals("/page")) {
                return file("page.html", "text/html");
            } else if (uri.startsWith("/files/")) {
                return file(uri.substring("/files/".length()), null);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private JSONObject user() throws JSONException {
        JSONObject user = mData.getJSONObject("user");
        JSONObject sub = mData.getJSONObject("subscription");
        JSONArray licenses = new JSONArray().put(new JSONObject().put("id", sub.getString("id"))
                .put("promote", sub.getString("promote")).put("text", sub.getString("label")));
        return new JSONObject().put("msisdn", user.getString("msisdn")).put("lang", user.getString("lang"))
                .put("activesub", mUserSubscribed ? sub.getString("id") : "")
                .put("suburl", baseUrl() + "/page").put("subtext", sub.getString("text"))
                .put("statusurl", baseUrl() + "/status").put("licenses", licenses);
    }

    private JSONObject gallery() throws JSONException {
        JSONArray items = new JSONArray(mData.getJSONArray("items").toString());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String key : new String[] {"limg", "file", "srt"}) {
                if (item.optString(key).startsWith("/")) {
                    item.put(key, baseUrl() + item.getString(key));
                }
            }
        }
        return new JSONObject().put("items", items);
    }

    private Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, body.toString());
    }

    private Response file(String name, String mime) throws IOException {
        File f = new File(mDataDir, new File(name).getName());
        if (!f.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : getMimeTypeForFile(name),
                new FileInputStream(f), f.length());
    }
}
