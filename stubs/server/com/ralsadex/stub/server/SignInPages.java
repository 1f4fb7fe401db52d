// Stands in for the account service's sign-in web pages that the account SDK opens in its
// WebActivity (<base>/login.html, authorize.html, reg.html, forgot.html, verify_active.html,
// active.html). The page is a plain form; its submit posts the name and password to
// <base>/signin, which checks them against State.users, issues a token that account/login
// accepts, and answers the JSON the page hands to androidaccountsdk.onSuccess4Auth. Beside the
// pages, the service's profile API: <base>/user/updateInfo and <base>/user/updateHeadImg.
package com.ralsadex.stub.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class SignInPages implements StubServer.Route {

    private static final String[] PAGES = {"login", "authorize", "reg", "forgot", "verify_active", "active"};

    private final State s;

    SignInPages(State state) {
        this.s = state;
    }

    /** What the page hands to onSuccess4Auth for `account`: a fresh token and the user's details. */
    static String authResult(State s, String account) {
        synchronized (s) {
            State.User u = s.user(account);
            if (u == null) {
                throw new IllegalArgumentException("no such user: " + account);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ssotoken", s.issueToken(account));
            m.put("username", u.account);
            m.put("accountType", 0);
            m.put("email", u.email);
            m.put("phone", u.phone);
            m.put("verifyStatus", 1);
            m.put("expirationDate", -1);
            m.put("headpic", u.image);
            return Request.toJson(m);
        }
    }

    @Override
    public boolean handle(Request r) throws IOException {
        String last = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (last.equals("signin") && "POST".equals(r.method)) {
            String name = r.param("username").trim();
            boolean ok;
            synchronized (s) {
                State.User u = s.user(name);
                ok = u != null && u.password.equals(r.param("password"));
            }
            if (!ok) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("error", "Wrong account name or password");
                r.json(m);
            } else {
                r.send(200, "application/json; charset=utf-8", authResult(s, name).getBytes("UTF-8"));
            }
            return true;
        }
        if (r.path.endsWith("/user/updateInfo") || r.path.endsWith("/user/updateHeadImg")) {
            r.json(updateProfile(r));
            return true;
        }
        for (String p : PAGES) {
            if (last.equals(p + ".html")) {
                r.html(page(p));
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> updateProfile(Request r) {
        synchronized (s) {
            State.User u = s.session(r.param("username"), r.param("ssotoken"));
            if (u == null) {
                return RecipeApi.fail(RecipeApi.REFUSED, "not signed in");
            }
            if (r.path.endsWith("/user/updateHeadImg")) {
                byte[] file = r.files.get("file");
                if (file == null || file.length == 0) {
                    return RecipeApi.fail(RecipeApi.BAD_PARAMS, "no file part");
                }
                s.storeHead(u, file);
                return RecipeApi.ok();
            }
            String sex = r.param("sex");
            if (!sex.isEmpty() && !sex.matches("[012]")) {
                return RecipeApi.fail(RecipeApi.BAD_PARAMS, "sex is 0, 1 or 2");
            }
            if (!r.param("nickname").isEmpty()) {
                u.nickName = r.param("nickname");
            }
            if (!sex.isEmpty()) {
                u.gender = sex;
            }
            return RecipeApi.ok();
        }
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String page(String which) {
        String title = which.equals("reg") ? "Create an account" : which.equals("forgot") ? "Reset password"
                : "Sign in";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title>\n"
                + "<script>\n"
                // the SDK injects $("#close_bg").trigger('click') on back and
                // $("input[type='submit']").trigger('click') on Enter
                + "function $(sel){var e=document.querySelector(sel);return{trigger:function(t){if(e&&e[t])e[t]();}};}\n"
                + "function bridge(){return window.androidaccountsdk;}\n"
                + "function signIn(form){\n"
                + " var x=new XMLHttpRequest();x.open('POST','signin',true);\n"
                + " x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\n"
                + " x.onload=function(){var r=JSON.parse(x.responseText);\n"
                + "  if(r.error){document.getElementById('error').textContent=r.error;return;}\n"
                + "  if(bridge())bridge().onSuccess4Auth(x.responseText);};\n"
                + " x.send('username='+encodeURIComponent(form.username.value)"
                + "+'&password='+encodeURIComponent(form.password.value));\n"
                + " return false;}\n"
                + "window.onload=function(){var b=bridge();if(b&&b.getUsername())"
                + "document.getElementById('username').value=b.getUsername();};\n"
                + "</script></head>\n<body>\n"
                + "<div id=\"close_bg\" onclick=\"if(bridge())bridge().onCancel();\">&times;</div>\n"
                + "<h1>" + title + "</h1>\n"
                + "<form onsubmit=\"return signIn(this);\">\n"
                + "<input id=\"username\" name=\"username\" placeholder=\"Account\">\n"
                + "<input id=\"password\" name=\"password\" type=\"password\" placeholder=\"Password\">\n"
                + "<input type=\"submit\" value=\"Sign in\">\n"
                + "<p id=\"error\"></p>\n</form>\n</body></html>\n";
    }
}
