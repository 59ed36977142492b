/*
 * Stand-in for the servers' storage (not the real service): what the stand-in knows, in memory,
 * seeded from stubs/standin/seed.json. Parts keep their own records beside it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class State {
    /** The seed file as read: accounts, org, public accounts, micro apps, buildings and rooms. */
    public final JsonObject seed;
    /** Each group's members by group id: the groups part keeps them, the chat relay reads them. */
    public final Map<Long, Set<Long>> groupMembers = new ConcurrentHashMap<Long, Set<Long>>();
    /** Each group's name by group id: the groups part keeps them, the search reads them. */
    public final Map<Long, String> groupNames = new ConcurrentHashMap<Long, String>();
    /** The last SMS code sent to each phone, as the stand-in's log shows it in place of the SMS. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong uids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    State() throws IOException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new java.io.FileInputStream("stubs/standin/seed.json");
        }
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.uid = o.get("uid").getAsLong();
            a.phone = o.get("phone").getAsString();
            a.password = o.get("password").getAsString();
            a.name = o.get("name").getAsString();
            a.company = o.get("company").getAsString();
            a.org = o.get("org").getAsString();
            a.cid = o.has("cid") ? o.get("cid").getAsInt() : 1;
            a.info = o;
            accounts.put(a.uid, a);
            uids.set(Math.max(uids.get(), a.uid));
        }
    }

    public Account account(long uid) {
        return accounts.get(uid);
    }

    public Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /** A new account for a phone that registers; it has no password until one is set. */
    public Account register(String phone, String interCode) {
        Account a = new Account();
        a.uid = uids.incrementAndGet();
        a.phone = phone;
        a.interCode = interCode == null ? "86" : interCode;
        a.name = phone;
        a.company = "";
        a.org = "";
        a.info.addProperty("uid", a.uid);
        a.info.addProperty("phone", phone);
        a.info.addProperty("name", a.name);
        accounts.put(a.uid, a);
        return a;
    }

    /** A new id, unique in this run: messages, groups, uploads, bookings. */
    public long newId() {
        return ids.incrementAndGet();
    }

    /** A new random secret: session ids, tokens. */
    public String newSecret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** A new six-digit code: SMS codes. */
    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }
}
