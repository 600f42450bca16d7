// Replacement server, accounts: the /account/* calls of the session stand-in (ShadowDmSession) and the account
// checks 4016 (mobile) and 4017 (e-mail). Error codes as the app handles them: 601 account exists, 602 no such
// account, 603 wrong password, 906 mobile in use, 907 captcha invalid.
package com.quavatro.host;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void install(final ReplacementServer s) {
        OutsideRoutes.install(s);
        s.routes.put("/account/preregister", r -> ReplacementServer.ok().put("uid", s.newUid()));
        s.routes.put("/account/login", r -> {
            Integer uid = s.accounts.get(r.param("account"));
            if (uid == null) {
                return ReplacementServer.error(602, "The account does not exist");
            }
            if (!s.passwords.get(uid).equals(r.param("password"))) {
                return ReplacementServer.error(603, "The password is wrong");
            }
            return s.signIn(uid);
        });
        // Third-party sign-in: the platform's open id names the account; the first sign-in creates it (at gender 0).
        s.routes.put("/account/third", r -> {
            String account = "third:" + r.param("type") + ":" + r.param("openid");
            Integer uid = s.accounts.get(account);
            if (uid == null) {
                uid = s.addUser(account, "", "").put("gender", 0).optInt("id");
            }
            return s.signIn(uid);
        });
        s.routes.put("/account/register", r -> {
            String email = r.body.optString("email");
            String mobile = r.body.optString("mobile");
            String account = email.length() > 0 ? email : mobile;
            if (account.length() == 0) {
                return ReplacementServer.error(602, "No account given");
            }
            if (s.accounts.containsKey(account)) {
                return email.length() > 0 ? ReplacementServer.error(601, "The account exists")
                        : ReplacementServer.error(906, "The mobile number is registered");
            }
            // Outside +86 the app verifies the number with the SMS-verify service and sends its fixed "dnccap".
            String captcha = r.body.optString("captcha");
            if (email.length() == 0 && !captchaMatches(s, mobile, captcha)
                    && !("dnccap".equals(captcha) && OutsideRoutes.verified(mobile))) {
                return ReplacementServer.error(907, "The captcha is invalid");
            }
            // The gender picked on the last sign-up page comes in a profile update.
            JSONObject u = s.addUser(account, r.body.optString("password"), "");
            u.put(email.length() > 0 ? "email" : "mobile", account);
            return s.signIn(u.optInt("id"));
        });
        // Captcha for a mobile number or e-mail address; intent 0 registers (the account must be new), 2 resets a
        // password (the account must exist).
        s.routes.put("/account/captcha", r -> {
            String email = r.body.optString("email");
            String key = email.length() > 0 ? email : r.body.optString("mobile");
            boolean known = s.accounts.containsKey(key);
            for (String name : s.accounts.keySet()) {
                // "+<area code><number>" names the account registered under the bare number too
                known |= key.startsWith("+") && name.length() > 0 && key.endsWith(name);
            }
            if (r.body.optInt("intent") == 2 && !known) {
                return ReplacementServer.error(602, "The account does not exist");
            }
            if (r.body.optInt("intent") == 0 && known) {
                return email.length() > 0 ? ReplacementServer.error(601, "The account exists")
                        : ReplacementServer.error(906, "The mobile number is registered");
            }
            s.newCaptcha(key);
            return ReplacementServer.ok();
        });
        s.routes.put("/account/resetpwd", r -> {
            String account = r.body.optString("account");
            Integer uid = s.accounts.get(account);
            if (uid == null) {
                return ReplacementServer.error(602, "The account does not exist");
            }
            if (!captchaMatches(s, account, r.body.optString("captcha"))) {
                return ReplacementServer.error(907, "The captcha is invalid");
            }
            s.passwords.put(uid, r.body.optString("password"));
            return ReplacementServer.ok();
        });
        // Change password: the old one must match, unless the account has none yet (registered by mobile).
        s.routes.put("/account/changepwd", r -> {
            if (r.uid == 0) {
                return ReplacementServer.error(602, "Not signed in");
            }
            String old = s.passwords.get(r.uid);
            if (old != null && old.length() > 0 && !old.equals(r.body.optString("old"))) {
                return ReplacementServer.error(603, "The password is wrong");
            }
            s.passwords.put(r.uid, r.body.optString("password"));
            return ReplacementServer.ok();
        });
        s.routes.put("/account/bindmobile", r -> {
            String mobile = r.body.optString("mobile");
            if (r.uid == 0) {
                return ReplacementServer.error(602, "Not signed in");
            }
            if (s.accounts.containsKey(mobile)) {
                return ReplacementServer.error(906, "The mobile number is registered");
            }
            if (!captchaMatches(s, mobile, r.body.optString("captcha"))) {
                return ReplacementServer.error(907, "The captcha is invalid");
            }
            s.accounts.put(mobile, r.uid);
            s.users.get(r.uid).put("mobile", mobile);
            return session(s, r);
        });
        // Update info / portrait / background: the given non-empty values replace the user's.
        s.routes.put("/account/update", r -> {
            if (r.uid == 0) {
                return ReplacementServer.error(602, "Not signed in");
            }
            JSONObject u = s.users.get(r.uid);
            for (Iterator<String> it = r.body.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = r.body.get(key);
                if (!(value instanceof String) || ((String) value).length() > 0) {
                    u.put(key, value);
                }
            }
            return session(s, r);
        });
        s.routes.put("/account/logout", r -> {
            s.sessions.remove(r.sid());
            return ReplacementServer.ok();
        });
        // 4016: 0 the number is free, 906 it is registered.
        s.routes.put("/account/check/mobile", r -> s.accounts.containsKey(r.param("phone"))
                ? ReplacementServer.error(906, "The mobile number is registered") : ReplacementServer.ok());
        // 4017: 0 the e-mail address is free, 601 it is registered.
        s.routes.put("/account/check/name", r -> s.accounts.containsKey(r.param("name"))
                ? ReplacementServer.error(601, "The account exists") : ReplacementServer.ok());
    }

    /** The reply that keeps the request's session and gives its user anew (the session stand-in reads it). */
    private static JSONObject session(ReplacementServer s, ReplacementServer.Request r) throws Exception {
        return ReplacementServer.ok().put("uid", r.uid).put("sid", r.sid()).put("user", s.user(r.uid, r.uid));
    }

    /**
     * Whether code is the last captcha issued for the mobile number or e-mail address. The app asks the captcha for
     * the number with its area code ("+86…") and may then send the bare number: a captcha issued for "+<code>"
     * followed by that number counts too.
     */
    private static boolean captchaMatches(ReplacementServer s, String account, String code) {
        if (code.length() == 0) {
            return false;
        }
        if (code.equals(s.captchas.get(account))) {
            return true;
        }
        for (Map.Entry<String, String> e : s.captchas.entrySet()) {
            if (e.getKey().startsWith("+") && e.getKey().endsWith(account) && code.equals(e.getValue())) {
                return true;
            }
        }
        return false;
    }
}
