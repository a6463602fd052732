package campus;

import crypto.CryptoHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the campus server, which can't be had here: serves the app's endpoints under
 * /idcard/ at the address of the server_url setting, from a store seeded from campus.json beside
 * this file. Requests and answers are ciphertext of crypto.CryptoHelper, as the app sends them.
 * NanoHTTPD serves it, as it sends header names such as X-REFRESH in the case they are given.
 */
public final class CampusServer extends NanoHTTPD {
    private static CampusServer running;

    /** The store: persons, visitors, notice and app_versionList of campus.json, and the cards. */
    public JSONObject store;
    /** Issued tokens: access and refresh token to the person's portal id. */
    public final Map<String, String> accessTokens = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();

    private CampusServer(String host, int port) {
        super(host, port);
    }

    /** Starts the server for the given base URL once in this process, or resets its store. */
    public static synchronized CampusServer start(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        if (running == null) {
            running = new CampusServer(uri.getHost(), uri.getPort());
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        running.reset();
        return running;
    }

    public synchronized void reset() throws IOException {
        try (InputStream in = CampusServer.class.getResourceAsStream("campus.json")) {
            store = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            store.put("cards", new JSONObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        accessTokens.clear();
        refreshTokens.clear();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (session.getMethod() == Method.POST) session.parseBody(new HashMap<>());
            List<String> keyParam = session.getParameters().get("key");
            // The image URL carries the Base64 key unescaped; form decoding turns its '+' into ' '.
            String keyText = keyParam == null ? "" : CryptoHelper.decrypt(keyParam.get(0).replace(' ', '+'));
            JSONObject key = keyText.isEmpty() ? new JSONObject() : new JSONObject(keyText);
            String auth = session.getHeaders().get("authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            if (endpoint.equals("vallavo_outer_my_image")) {
                byte[] image = visitorImage(key);
                return image == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                        : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(image), image.length);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            JSONObject answer;
            synchronized (this) {
                answer = answer(endpoint, key, bearer, headers);
            }
            if (answer == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            Response response = newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", CryptoHelper.encrypt(answer.toString()));
            headers.forEach(response::addHeader);
            return response;
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "");
        }
    }

    private JSONObject answer(String endpoint, JSONObject key, String bearer, Map<String, String> headers) throws JSONException {
        switch (endpoint) {
            case "person.jwt":
                return issueToken(person("portal_id", key.optString("duser_id")), false, headers);
            case "person2.jwt":
                return issueToken(person("portal_id", key.optString("duser_id")), true, headers);
            case "person.new":
                return refresh(bearer, headers);
            case "person.do":
                return personDetail(key.optString("duser_id"), headers);
            case "photo2.do":
                return photo(key.optString("duser_id"), bearer);
            case "get_app_version":
                return ok().put("result", new JSONObject().put("app_versionList", store.getJSONArray("app_versionList")));
            case "get_vallavo_config":
                return config();
            case "vallavo_add_card_mobile":
                return addCard(key);
            case "campus_outer_login":
                return visitorLogin(key.optString("ou_id"), key.optString("ou_pw"), headers);
            case "campus_outer_chg_pw":
                return changePassword(key);
            default:
                return null;
        }
    }

    private static JSONObject status(String xmsg, String alpha) throws JSONException {
        return new JSONObject().put("xidedu", new JSONObject().put("xmsg", xmsg).put("alpha", alpha))
                .put("sTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date()));
    }

    private static JSONObject ok() throws JSONException {
        return status("Ok", "");
    }

    private JSONObject person(String field, String value) throws JSONException {
        JSONArray persons = store.getJSONArray("persons");
        for (int i = 0; i < persons.length(); i++) {
            JSONObject person = persons.getJSONObject(i);
            if (!value.isEmpty() && value.equals(person.optString(field))) return person;
        }
        return null;
    }

    /** The campus person whose student or employee number is the given id. */
    private JSONObject personByNumber(String id) throws JSONException {
        JSONObject person = person("std_no", id);
        return person != null ? person : person("emp_no", id);
    }

    private String newTokens(JSONObject person, Map<String, String> headers) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, person.getString("portal_id"));
        refreshTokens.put(refresh, person.getString("portal_id"));
        headers.put("X-REFRESH", refresh);
        return access;
    }

    private JSONObject issueToken(JSONObject person, boolean userInfoForm, Map<String, String> headers) throws JSONException {
        if (person == null) return status("NoUser", "User Not Exists.").put("errorCode", "E404");
        JSONObject info = userInfoForm
                ? new JSONObject().put("socps_cd", person.get("type")).put("emp_no", person.get("emp_no")).put("std_no", person.get("std_no"))
                : new JSONObject().put("employeeType", person.get("type")).put("ku_employee_number", person.get("emp_no")).put("ku_std_no", person.get("std_no"));
        JSONObject sso = userInfoForm
                ? new JSONObject().put("userInfo", info)
                : new JSONObject().put("dataMap", new JSONObject().put("USER_INFO", info));
        return ok().put("result", new JSONObject().put("access", newTokens(person, headers)).put("ssoData", sso));
    }

    private JSONObject refresh(String refreshToken, Map<String, String> headers) throws JSONException {
        String portalId = refreshTokens.remove(refreshToken);
        if (portalId == null) return status("AuthJ", "Token Expired.");
        return ok().put("result", new JSONObject().put("access", newTokens(person("portal_id", portalId), headers)));
    }

    private JSONObject personDetail(String id, Map<String, String> headers) throws JSONException {
        JSONObject person = personByNumber(id);
        if (person == null) return status("NoUser", "User Not Exists.");
        headers.put("Set-Cookie", "XSESSION=" + UUID.randomUUID() + "; Path=/idcard");
        return ok().put("result", new JSONObject()
                .put("card_num", person.get("card_num"))
                .put("student", person.has("student") ? person.get("student") : JSONObject.NULL)
                .put("personal", person.has("personal") ? person.get("personal") : JSONObject.NULL));
    }

    private JSONObject photo(String id, String accessToken) throws JSONException {
        JSONObject person = personByNumber(id);
        if (person == null || !person.getString("portal_id").equals(accessTokens.get(accessToken))) {
            return status("AuthJ", "Token Expired.").put("result", new JSONObject());
        }
        if (person.isNull("photo")) return status("NoPhoto", "Photo Not Exists.");
        return ok().put("result", new JSONObject().put("PHOTO", person.getString("photo")));
    }

    private JSONObject config() throws JSONException {
        JSONObject notice = store.getJSONObject("notice");
        JSONObject alpha = new JSONObject();
        for (String field : new String[]{"is_use", "SUBJECT", "CONTENTS", "START_DATE", "END_DATE"}) {
            alpha.put(field, notice.get(field));
        }
        JSONObject entry = new JSONObject().put("CONFIG_TYPE", "vallavo_notice_content")
                .put("ALPHA", alpha.toString()).put("BRAVO", notice.getString("BRAVO"));
        return ok().put("result", new JSONObject().put("vallavo_configList", new JSONArray().put(entry)));
    }

    private JSONObject addCard(JSONObject key) throws JSONException {
        String cardNo = key.optString("CARDNO");
        if (cardNo.isEmpty()) return status("State_412", "param check error");
        JSONObject cards = store.getJSONObject("cards");
        JSONObject card = cards.optJSONObject(cardNo);
        int count = card == null ? 1 : card.getInt("REG_COUNT") + 1;
        card = new JSONObject().put("CARDNO", cardNo).put("REG_COUNT", String.valueOf(count))
                .put("REG_DATE", new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()))
                .put("HAG_SABEON", key.optString("HAG_SABEON")).put("KOR_NAME", key.optString("KOR_NAME"));
        cards.put(cardNo, card);
        return ok().put("result", new JSONObject().put("vallavo_mobile", card));
    }

    private JSONObject visitor(String id) throws JSONException {
        JSONArray visitors = store.getJSONArray("visitors");
        for (int i = 0; i < visitors.length(); i++) {
            if (visitors.getJSONObject(i).getString("ou_id").equals(id)) return visitors.getJSONObject(i);
        }
        return null;
    }

    private JSONObject visitorLogin(String id, String password, Map<String, String> headers) throws JSONException {
        if (id.isEmpty() || password.isEmpty()) return status("State_412", "param check error");
        JSONObject visitor = visitor(id);
        if (visitor == null) return status("NoIdPass", "Outer User Not Exists.");
        if (visitor.getString("status").equals("INACTIVE")) return status("INACTIVE", "Inactive User.");
        if (visitor.getString("status").equals("EXPIRED")) return status("Expired", "Expired User.");
        if (visitor.getInt("wrong_count") >= 5) return status("PasswordErrorCountExceeded", "Password Error Count Exceeded.");
        if (!visitor.getString("password").equals(password)) {
            visitor.put("wrong_count", visitor.getInt("wrong_count") + 1);
            return status("NoIdPass", "Password Mismatch.");
        }
        visitor.put("wrong_count", 0);
        String token = UUID.randomUUID().toString();
        visitor.put("token", token);
        JSONObject user = new JSONObject();
        for (String field : new String[]{"ou_id", "ou_nm", "ou_en_nm", "ou_sosok", "ou_en_sosok", "ou_pos", "ou_en_pos", "expired_date", "able_date"}) {
            user.put(field, visitor.get(field));
        }
        headers.put("Set-Cookie", "XSESSION=" + UUID.randomUUID() + "; Path=/idcard");
        return ok().put("result", new JSONObject().put("token", token).put("outer_user", user));
    }

    private JSONObject changePassword(JSONObject key) throws JSONException {
        String id = key.optString("ou_id");
        String password = key.optString("ou_pw");
        if (id.isEmpty() || password.isEmpty()) return status("State_412", "param check error");
        JSONObject visitor = visitor(id);
        if (visitor == null || !key.optString("bravo").equals(visitor.optString("token"))) return status("State_403", "Forbidden.");
        visitor.put("password", password);
        return ok();
    }

    private byte[] visitorImage(JSONObject key) throws JSONException {
        JSONObject visitor = visitor(key.optString("ou_id"));
        if (visitor == null || visitor.isNull("photo") || !key.optString("bravo").equals(visitor.optString("token"))) return null;
        return Base64.getDecoder().decode(visitor.getString("photo"));
    }
}
