// Stand-in for the merchant gateway's endpoints: what the gateway server stand-in (GatewayServer)
// answers on each path, computed from the request and the kept state (GatewayState).
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import gateway.GatewayServer.Reply;
import gateway.GatewayServer.Req;

import static gateway.GatewayState.str;

class Endpoints {

    /** Order status as the app reads it: 1 paid, 2 waiting for the payer, 3 refunded, 4 closed. */
    static final String PAID = "1", WAITING = "2", REFUNDED = "3", CLOSED = "4";

    /** What outside apps may call with their open_id and open key. */
    static final java.util.Set<String> OPEN_PATHS = new java.util.HashSet<>(java.util.Arrays.asList("/paylist",
            "/payorder", "/preorder/index", "/paystatus", "/payrefund", "/order/view", "/superpass/validate"));

    private final GatewayServer server;
    private final GatewayState st;

    Endpoints(GatewayServer server, GatewayState st) {
        this.server = server;
        this.st = st;
    }

    Reply dispatch(Req q) throws Exception {
        switch (q.path) {
            // before login
            case "/user/login": return login(q);
            case "/user/forgetpass": return forgetPass(q);
            case "/tips/tips": return tips();
            case "/oemver": return Reply.plain(GatewayServer.GSON.toJson(st.seed.getAsJsonObject("version")));
            case "/register": return register(q);
            case "/register/check": return registerCheck(q);
            case "/Bugreport": return bugReport(q);
            case "/country": return countries();
            default: break;
        }
        if (q.session == null && (q.openKey == null || !OPEN_PATHS.contains(q.path))) {
            return Reply.err(GatewayServer.RET_SESSION, "登录已失效，请重新登录");
        }
        switch (q.path) {
            case "/user": return user(q);
            case "/user/jump_to": return jumpTo(q);
            case "/user/heartbeat": case "/terminal/heartbeat": case "/terminal/special_heartbeat":
                return heartbeat(q);
            case "/organ": return organ(q);
            case "/merchant/cert_mobile": return certMobile(q);
            case "/merchant/cert_down": return certDown(q);
            case "/terminal/tml_no": return tmlNo(q);
            case "/terminal/online": return online(q);
            case "/terminal/offline": return handover(q);
            case "/terminal/cdkey": return Reply.err(1, "激活码无效");
            case "/terminal/fenceOptEdit": return fence(q);
            case "/message": return Reply.ok(page(messages(q, "0".equals(q.s("read_status"))), q));
            case "/message/setok": return setRead(q);
            case "/register/basic_info": return basicInfo(q);
            case "/register/bank_no": return bankNo(q);
            case "/register/mctca2": case "/register/bank_info": case "/register/payment":
                return registerSave(q);
            case "/register/submit_check": return submitCheck(q);
            case "/register/query_status": case "/register/submit_status": return registerStatus(q);
            case "/shop/add_qrcode": return addQrcode(q, false);
            case "/terminal/bind_trade_qrcode": return addQrcode(q, true);
            case "/shop/qrcode_list": return qrcodeList(q);
            case "/shop/set_qrcode_remark": return qrcodeRemark(q);
            case "/cashierQrCode/untiedQrCode": return untieQrcode(q);
            case "/terminal/qrcode": return terminalQrcode(q);
            case "/paylist": return Reply.ok(st.seed.getAsJsonArray("payments"));
            case "/payorder": case "/preorder/index": return payOrder(q);
            case "/paystatus": return payStatus(q);
            case "/payrefund": return payRefund(q);
            case "/order": return orderList(q);
            case "/order/view": return orderView(q);
            case "/order/report": case "/order/report_payment": return report(q, false);
            case "/order/report_days": return report(q, true);
            case "/admin": return admins(q);
            case "/admin/password": return changePassword(q);
            case "/superpass/validate": return superPass(q);
            case "/codeBin/uniqueOrdNoSelect": return codeBinSelect(q);
            case "/codeBin/finishPreAuthorization": return finishPreAuth(q);
            case "/shopapp": return myApps(q);
            case "/shopapp/entry": return appEntry(q);
            case "/shopapp/appver": return appVer(q);
            case "/shopappstore": return store(q);
            case "/shopappstore/detail": return storeDetail(q);
            case "/shopappstore/roles": return roles(q);
            case "/shopappstore/buy": return buy(q);
            case "/accountshop": return account(q);
            case "/accountshop/register": return accountRegister(q);
            case "/accountshop/report": return accountReport(q);
            case "/accountshop/cash": return cash(q);
            case "/accountshop/tlog": return tlog(q);
            case "/accountshop/applog": return applog(q);
            case "/recharge/paylist": return rechargePayList();
            case "/recharge/getqrcode": return rechargeQrcode(q);
            case "/recharge/paystatus": return rechargeStatus(q);
            case "/customerservice/index": return customerService(q);
            case "/fileup1/mct1": case "/upload": return upload(q);
            default: return null;
        }
    }

    // ─── Login and start ────────────────────────────────────────────────────────

    private Reply login(Req q) {
        JsonObject c = st.cashiers.get(q.s("user_name", ""));
        if (c == null || !str(c, "password").equalsIgnoreCase(q.s("password", ""))) {
            return Reply.err(1003, "用户名或密码错误");
        }
        if ("0".equals(str(c, "status"))) return Reply.err(1, "账号已停用");
        GatewayState.Session s = st.newSession(str(c, "mct_no"), str(c, "user_name"));
        JsonObject d = new JsonObject();
        d.addProperty("token", s.token);
        d.addProperty("aes_key", s.aesKey);
        d.addProperty("mct_no", s.mctNo);
        return Reply.ok(d);
    }

    private JsonObject cashier(Req q) {
        return st.cashiers.get(q.session.userName);
    }

    private JsonObject shopOf(Req q) {
        JsonObject c = q.session != null ? cashier(q) : null;
        return st.shop(q.merchant, q.s("shop_no", c == null ? null : str(c, "shop_no")));
    }

    private Reply user(Req q) {
        JsonObject c = cashier(q);
        JsonObject shop = st.shop(q.merchant, str(c, "shop_no"));
        JsonObject d = new JsonObject();
        for (String k : new String[]{"user_name", "true_name", "scr_id", "roles_id", "role_name", "mobile", "email", "face"}) {
            d.addProperty(k, str(c, k) == null ? "" : str(c, k));
        }
        for (String k : new String[]{"mct_no", "mct_name", "brand_name", "org_no", "agent_no", "logo", "status"}) {
            d.addProperty(k, str(q.merchant, k) == null ? "" : str(q.merchant, k));
        }
        d.addProperty("shop_no", str(shop, "shop_no"));
        d.addProperty("shop_name", str(shop, "shop_name"));
        d.addProperty("shop_full_name", str(shop, "shop_full_name"));
        d.addProperty("shop_num", String.valueOf(q.merchant.getAsJsonArray("shops").size()));
        d.addProperty("shop", str(shop, "shop_name"));
        JsonObject roles = new JsonObject();
        for (JsonElement e : st.seed.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            if (("," + str(c, "roles_id") + ",").contains("," + str(r, "role_id") + ",")) {
                roles.addProperty(str(r, "role_id"), str(r, "role_name"));
            }
        }
        d.add("roles", roles);
        d.add("auths", new JsonObject());
        return Reply.ok(d);
    }

    private Reply organ(Req q) {
        JsonObject d = st.seed.getAsJsonObject("organ").deepCopy();
        d.addProperty("org_no", str(q.merchant, "org_no"));
        d.addProperty("mct_url", server.rootUrl() + "/web/jump");
        return Reply.ok(d);
    }

    /** Read plain by the app: {errcode, msg, data:[{country, currency, currency_name, currency_sign, api_url, ...}]}. */
    private Reply countries() {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("api_url", server.baseUrl());
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("ret", 0);
        o.addProperty("msg", "成功");
        o.add("data", list);
        return Reply.plain(GatewayServer.GSON.toJson(o));
    }

    private Reply customerService(Req q) {
        JsonObject d = st.seed.getAsJsonObject("customer_service").deepCopy();
        d.addProperty("app_token", GatewayState.random(32));
        d.addProperty("scr_id", str(cashier(q), "scr_id"));
        return Reply.ok(d);
    }

    private Reply tips() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("msg", "成功");
        o.add("data", st.seed.getAsJsonObject("tips"));
        return Reply.plain(GatewayServer.GSON.toJson(o));
    }

    private Reply jumpTo(Req q) {
        JsonObject d = new JsonObject();
        d.addProperty("url", server.rootUrl() + "/web/jump");
        d.addProperty("data", q.session.token);
        return Reply.ok(d);
    }

    /**
     * Read plain by the app (HeartbeatHandler stores it as AppData.shopFence): the fence kept for the terminal's
     * shop as count {fence_status, shop_lat, shop_lng, province, city, county, fence_remark (radius in metres)}.
     * fence_status is 1 (within the area) unless the position the terminal reported lies farther from the shop
     * than the radius; then it is the kept 2, and the app measures the distance itself.
     */
    private Reply fence(Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("errcode", 0);
        o.addProperty("msg", "成功");
        JsonObject shop = shopOf(q);
        if (shop.has("fence")) {
            JsonObject count = shop.getAsJsonObject("fence").deepCopy();
            String lat = q.form.containsKey("lat") ? q.form.get("lat") : q.s("lat");
            String lng = q.form.containsKey("lng") ? q.form.get("lng") : q.s("lng");
            boolean outside = false;
            try {
                double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(Double.parseDouble(str(count, "shop_lat")));
                double dLng = Math.toRadians(Double.parseDouble(str(count, "shop_lng")) - Double.parseDouble(lng));
                double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
                outside = 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))) > Double.parseDouble(str(count, "fence_remark"));
            } catch (RuntimeException e) {
                // no position reported (the terminal has no fix yet): nothing places it outside
            }
            if (!outside) count.addProperty("fence_status", "1");
            o.add("count", count);
        }
        return Reply.plain(GatewayServer.GSON.toJson(o));
    }

    /** Read plain by the app: count is the number of unread messages, which it then fetches at /message. */
    private Reply heartbeat(Req q) {
        JsonObject d = new JsonObject();
        d.addProperty("ret", 0);
        d.addProperty("errcode", 0);
        d.addProperty("msg", "成功");
        d.addProperty("count", String.valueOf(messages(q, true).size()));
        d.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return Reply.plain(GatewayServer.GSON.toJson(d));
    }

    /** One order message (msg_type 4) for each paid order of the merchant, oldest first. */
    private JsonArray messages(Req q, boolean unreadOnly) {
        JsonArray a = new JsonArray();
        synchronized (st.orders) {
            for (JsonObject o : st.orders.values()) {
                if (!mine(q, o) || !PAID.equals(str(o, "status"))) continue;
                if (!o.has("msg_id")) o.addProperty("msg_id", String.valueOf(st.next()));
                if (unreadOnly && o.has("msg_read")) continue;
                JsonObject c = new JsonObject();
                c.addProperty("type", "order");
                // the gateway's own number of the order: the numbers it pushes begin with 9
                c.addProperty("ord_no", "9" + String.format("%011d", Long.parseLong(str(o, "msg_id"))));
                c.addProperty("out_no", str(o, "ord_no"));
                c.addProperty("amount", str(o, "trade_amount"));
                c.addProperty("status", "1");
                JsonObject m = new JsonObject();
                m.addProperty("msg_id", str(o, "msg_id"));
                m.addProperty("msg_type", "4");
                m.addProperty("title", "收款通知");
                m.addProperty("content", c.toString());
                m.addProperty("msg_to", str(o, "shop_no"));
                m.addProperty("send_time", str(o, "trade_pay_time"));
                m.addProperty("read_status", o.has("msg_read") ? "1" : "0");
                a.add(m);
            }
        }
        return a;
    }

    private Reply setRead(Req q) {
        synchronized (st.orders) {
            for (JsonObject o : st.orders.values()) {
                if (mine(q, o) && q.s("msg_id", "").equals(str(o, "msg_id"))) o.addProperty("msg_read", true);
            }
        }
        return Reply.ok(new JsonObject());
    }

    private Reply certMobile(Req q) {
        String mobile = str(q.merchant, "mobile");
        JsonObject d = new JsonObject();
        d.addProperty("sms_id", st.sendSms(mobile, q.session.userName));
        d.addProperty("mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        return Reply.ok(d);
    }

    private Reply certDown(Req q) throws Exception {
        if (st.useSms(q.s("sms_id"), q.s("sms_code")) == null) return Reply.err(1, "验证码错误");
        JsonObject d = new JsonObject();
        d.addProperty("public_key", st.merchantPublicPem(q.session.mctNo));
        d.addProperty("mct_no", q.session.mctNo);
        return Reply.ok(d);
    }

    /** Registers the device as a terminal; no activation code is given. add_days tells the app how many trial days
     *  are used: the days the data gives plus those since the terminal was added (the app allows seven). */
    private Reply tmlNo(Req q) {
        String device = q.s("device_code", "device-" + q.session.userName);
        JsonObject t = st.terminals.get(device);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("tml_no", String.format("T%08d", st.next()));
            t.addProperty("device_code", device);
            t.addProperty("mct_no", q.session.mctNo);
            t.addProperty("tml_type", q.s("tml_type", ""));
            t.addProperty("add_days", st.seed.get("used_trial_days").getAsString());
            t.addProperty("created", System.currentTimeMillis());
            st.terminals.put(device, t);
        }
        q.session.tmlNo = str(t, "tml_no");
        JsonObject d = new JsonObject();
        d.addProperty("tml_no", str(t, "tml_no"));
        // none is handed out here; a terminal that holds one (activated elsewhere) has the app re-check it
        d.addProperty("cdkey", t.has("cdkey") ? str(t, "cdkey") : "");
        long days = Long.parseLong(str(t, "add_days"))
                + (System.currentTimeMillis() - t.get("created").getAsLong()) / 86400000L;
        d.addProperty("add_days", String.valueOf(days));
        return Reply.ok(d);
    }

    private Reply online(Req q) {
        q.session.tmlToken = GatewayState.random(32);
        if (q.s("tml_no") != null) q.session.tmlNo = q.s("tml_no");
        JsonObject d = new JsonObject();
        d.addProperty("tml_token", q.session.tmlToken);
        d.addProperty("tml_no", q.session.tmlNo == null ? "" : q.session.tmlNo);
        return Reply.ok(d);
    }

    private Reply forgetPass(Req q) {
        if (q.s("user_name") != null) {
            JsonObject c = st.cashiers.get(q.s("user_name"));
            if (c == null) c = st.cashierByMobile(q.s("user_name"));
            if (c == null) return Reply.err(1002, "账号不存在");
            JsonObject d = new JsonObject();
            d.addProperty("sms_id", st.sendSms(str(c, "mobile"), str(c, "user_name")));
            return Reply.ok(d);
        }
        JsonObject sent = st.useSms(q.s("sms_id"), q.s("sms_code"));
        if (sent == null) return Reply.err(1, "验证码错误");
        st.cashiers.get(str(sent, "user_name")).addProperty("password", q.s("password", ""));
        return Reply.ok(new JsonObject());
    }

    // ─── Registration ───────────────────────────────────────────────────────────

    /**
     * Checks a registration code and opens the account: a new merchant with one shop and its first cashier, under
     * the mobile and password that /register sent with the code; answered like a login. The code is not used up:
     * /merchant/cert_down takes it once the account exists.
     */
    private Reply registerCheck(Req q) {
        JsonObject sent = st.sms.get(q.s("sms_id", q.s("eml_id", "")));
        if (sent == null || !str(sent, "code").equals(q.s("sms_code", q.s("eml_code")))) return Reply.err(1, "验证码错误");
        String mobile = str(sent, "mobile");
        if (st.cashierByMobile(mobile) != null) return Reply.err(1, "该手机号已注册");
        String mctNo = String.valueOf(800000000L + st.next());
        JsonObject m = new JsonObject();
        m.addProperty("mct_no", mctNo);
        m.addProperty("mct_name", mobile);
        m.addProperty("brand_name", mobile);
        m.addProperty("org_no", str(st.merchants.values().iterator().next(), "org_no"));
        m.addProperty("mobile", mobile);
        m.addProperty("status", "0");
        m.addProperty("open_id", "op" + mctNo);
        m.addProperty("open_key", GatewayState.random(16));
        JsonArray shops = new JsonArray();
        JsonObject shop = new JsonObject();
        shop.addProperty("shop_no", String.valueOf(900000000L + st.next()));
        shop.addProperty("shop_name", mobile);
        shop.addProperty("shop_full_name", mobile);
        shops.add(shop);
        m.add("shops", shops);
        st.merchants.put(mctNo, m);
        JsonObject c = new JsonObject();
        c.addProperty("user_name", mobile);
        c.addProperty("password", str(sent, "password"));
        c.addProperty("mct_no", mctNo);
        c.addProperty("shop_no", str(shop, "shop_no"));
        c.addProperty("scr_id", String.valueOf(st.next()));
        c.addProperty("true_name", mobile);
        c.addProperty("roles_id", "301,308");
        c.addProperty("role_name", "店长");
        c.addProperty("mobile", mobile);
        st.cashiers.put(mobile, c);
        JsonObject reg = new JsonObject();
        reg.addProperty("status", "0");
        st.registrations.put(mctNo, reg);
        GatewayState.Session s = st.newSession(mctNo, mobile);
        JsonObject d = new JsonObject();
        d.addProperty("token", s.token);
        d.addProperty("aes_key", s.aesKey);
        d.addProperty("mct_no", s.mctNo);
        return Reply.ok(d);
    }

    /**
     * senc_code 0: checks that the mobile is free; senc_code 1: sends the registration code to the mobile
     * ({sms_id, mobile}) and keeps the password with it for /register/check.
     */
    private Reply register(Req q) {
        String mobile = q.s("mobile", "");
        if (mobile.isEmpty()) return Reply.err(1, "请输入手机号");
        if (st.cashierByMobile(mobile) != null) return Reply.err(1, "该手机号已注册");
        JsonObject d = new JsonObject();
        d.addProperty("mobile", mobile);
        if (!"1".equals(q.s("senc_code"))) return Reply.ok(d);
        String id = st.sendSms(mobile, mobile);
        st.sms.get(id).addProperty("password", q.s("password", ""));
        d.addProperty("sms_id", id);
        return Reply.ok(d);
    }

    private Reply basicInfo(Req q) {
        JsonObject d = st.seed.getAsJsonObject("register_basic").deepCopy();
        d.addProperty("upload_server", server.uploadUrl());
        // the app reads each payment method as [pmt_id, pmt_name]
        JsonArray pay = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("payments")) {
            JsonArray p = new JsonArray();
            p.add(str(e.getAsJsonObject(), "pmt_id"));
            p.add(str(e.getAsJsonObject(), "pmt_name"));
            pay.add(p);
        }
        d.add("payment", pay);
        return Reply.ok(d);
    }

    private Reply bankNo(Req q) {
        String kw = q.s("keyword", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("banks")) {
            if (str(e.getAsJsonObject(), "branch_name").contains(kw)) list.add(e);
        }
        return Reply.ok(page(list, q));
    }

    private JsonObject registration(Req q) {
        JsonObject reg = st.registrations.get(q.session.mctNo);
        if (reg == null) {
            reg = new JsonObject();
            reg.addProperty("status", str(q.merchant, "status"));
            st.registrations.put(q.session.mctNo, reg);
        }
        return reg;
    }

    private Reply registerSave(Req q) {
        JsonObject reg = registration(q);
        for (Map.Entry<String, JsonElement> e : q.data.entrySet()) reg.add(e.getKey(), e.getValue());
        return Reply.ok(new JsonObject());
    }

    private Reply submitCheck(Req q) {
        JsonObject reg = registration(q);
        reg.addProperty("status", "2");
        reg.addProperty("submit_time", now());
        return Reply.ok(reg);
    }

    private Reply registerStatus(Req q) {
        JsonObject reg = registration(q);
        JsonObject m = new JsonObject();
        m.addProperty("status", str(reg, "status") == null ? str(q.merchant, "status") : str(reg, "status"));
        m.addProperty("remark", str(reg, "remark") == null ? "" : str(reg, "remark"));
        JsonObject acc = q.merchant.getAsJsonObject("account");
        m.addProperty("account_no", acc == null ? str(reg, "account_no") : str(acc, "account_no"));
        m.addProperty("account_name", acc == null ? str(reg, "account_name") : str(acc, "account_name"));
        m.addProperty("bank_name", acc == null ? str(reg, "bank_name") : str(acc, "bank_name"));
        JsonObject d = new JsonObject();
        d.add("merchant", m);
        return Reply.ok(d);
    }

    // ─── QR codes ───────────────────────────────────────────────────────────────

    private Reply addQrcode(Req q, boolean toTerminal) {
        String code = q.s("qrcode", "");
        String id = code.contains("qrc_id=") ? code.substring(code.indexOf("qrc_id=") + 7) : code;
        if (id.isEmpty()) return Reply.err(1, "二维码无效");
        JsonObject qr = st.qrcodes.get(id);
        if (qr != null && !q.session.mctNo.equals(str(qr, "mct_no"))) return Reply.err(1, "二维码已被绑定");
        if (qr == null) {
            qr = new JsonObject();
            qr.addProperty("qrc_id", id);
            qr.addProperty("mct_no", q.session.mctNo);
            qr.addProperty("qrc_remark", "");
            st.qrcodes.put(id, qr);
        }
        JsonObject shop = shopOf(q);
        qr.addProperty("shop_no", str(shop, "shop_no"));
        qr.addProperty("shop_name", str(shop, "shop_name"));
        if (toTerminal) qr.addProperty("tml_no", q.session.tmlNo == null ? "" : q.session.tmlNo);
        return Reply.ok(qr);
    }

    private Reply qrcodeList(Req q) {
        JsonArray list = new JsonArray();
        String shopNo = q.s("shop_no");
        synchronized (st.qrcodes) {
            for (JsonObject qr : st.qrcodes.values()) {
                if (q.session.mctNo.equals(str(qr, "mct_no")) && (shopNo == null || shopNo.isEmpty()
                        || shopNo.equals(str(qr, "shop_no")))) list.add(qr);
            }
        }
        return Reply.ok(list.size() == 0 ? null : list);
    }

    private JsonObject ownQrcode(Req q) {
        JsonObject qr = st.qrcodes.get(q.s("qrc_id", ""));
        return qr != null && q.session.mctNo.equals(str(qr, "mct_no")) ? qr : null;
    }

    private Reply qrcodeRemark(Req q) {
        JsonObject qr = ownQrcode(q);
        if (qr == null) return Reply.err(1, "二维码不存在");
        qr.addProperty("qrc_remark", q.s("qrc_remark", ""));
        return Reply.ok(qr);
    }

    private Reply untieQrcode(Req q) {
        JsonObject qr = ownQrcode(q);
        if (qr == null) return Reply.err(1, "二维码不存在");
        st.qrcodes.remove(str(qr, "qrc_id"));
        JsonObject d = new JsonObject();
        d.addProperty("success", true);
        return Reply.ok(d);
    }

    private Reply terminalQrcode(Req q) {
        JsonArray list = new JsonArray();
        synchronized (st.qrcodes) {
            for (JsonObject qr : st.qrcodes.values()) {
                if (q.session.tmlNo != null && q.session.tmlNo.equals(str(qr, "tml_no"))) list.add(qr);
            }
        }
        return Reply.ok(list.size() == 0 ? null : list);
    }

    // ─── Payments and orders ────────────────────────────────────────────────────

    /** A payer's code scanned by the cashier: 10 to 30 digits. */
    static boolean wellFormedAuthCode(String code) {
        return code != null && code.matches("[0-9]{10,30}");
    }

    private Reply payOrder(Req q) {
        BigDecimal amount = amount(q.s("trade_amount", q.s("original_amount", "")));
        if (amount == null || amount.signum() <= 0) return Reply.err(1, "金额错误");
        String outNo = q.s("out_no", q.s("ord_no"));
        JsonObject sent = findOrder(outNo);
        if (mine(q, sent)) return Reply.ok(sent);
        JsonObject shop = shopOf(q);
        JsonObject c = q.session != null ? cashier(q) : null;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : q.data.entrySet()) {
            if (e.getValue().isJsonPrimitive()) o.add(e.getKey(), e.getValue());
        }
        // the app numbers its own orders (it keys its trade cache by that number); one is made only when none came
        String ordNo = q.s("ord_no", "").isEmpty()
                ? String.format("%s%06d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), st.next()) : q.s("ord_no");
        o.addProperty("ord_no", ordNo);
        o.addProperty("out_no", outNo == null ? ordNo : outNo);
        o.addProperty("ord_mct_id", str(q.merchant, "mct_no"));
        o.addProperty("ord_shop_id", str(shop, "shop_no"));
        o.addProperty("shop_no", str(shop, "shop_no"));
        o.addProperty("shop_name", str(shop, "shop_name"));
        o.addProperty("shop_full_name", str(shop, "shop_full_name"));
        o.addProperty("ord_type", "1");
        o.addProperty("trade_amount", amount.toPlainString());
        if (!o.has("original_amount")) o.addProperty("original_amount", amount.toPlainString());
        JsonObject pmt = payment(q.s("pmt_tag"));
        o.addProperty("pmt_tag", str(pmt, "pmt_tag"));
        o.addProperty("pmt_name", q.s("diy_pmt_name", q.s("pmt_name", str(pmt, "pmt_name"))));
        if (c != null) {
            o.addProperty("scr_id", str(c, "scr_id"));
            o.addProperty("scr_true_name", str(c, "true_name"));
            o.addProperty("scr_user_name", str(c, "user_name"));
        }
        o.addProperty("tml_no", q.session != null && q.session.tmlNo != null ? q.session.tmlNo : "");
        o.addProperty("currency", q.s("currency", "CNY"));
        o.addProperty("add_time", now());
        o.addProperty("trade_time", now());
        o.remove("auth_code");
        o.remove("tml_token");
        String authCode = q.s("auth_code");
        if ("Cash".equals(str(pmt, "pmt_tag")) || "Diy".equals(str(pmt, "pmt_tag"))) {
            // money the cashier took in hand
            markPaid(o, "");
        } else if (("Kayouzhifu".equals(str(pmt, "pmt_tag")) || "Chinaums".equals(str(pmt, "pmt_tag"))) && !q.s("trade_no", "").isEmpty()) {
            // a card sale the acquirer approved: the app commits it with the host's voucher as trade_no
            markPaid(o, q.s("trade_account", ""));
            o.addProperty("trade_no", q.s("trade_no"));
        } else if (authCode != null && !authCode.isEmpty()) {
            // Only the code's shape (10 to 30 digits) decides that the sale is paid. No payer's
            // wallet is charged, unlike a live gateway, which settles the scanned code with the
            // payer's provider before it reports the order paid.
            if (!wellFormedAuthCode(authCode)) return Reply.err(1, "付款码无效");
            markPaid(o, authCode.substring(0, 4) + "****" + authCode.substring(authCode.length() - 4));
        } else {
            // The waiting order's trade_qrcode points at this server's /_stub/pay, which only a
            // test or the console pays (payOrder(String)). A live gateway hands out a code from
            // the payer's provider instead.
            o.addProperty("status", WAITING);
            o.addProperty("trade_qrcode", server.rootUrl() + "/_stub/pay?ord_no=" + ordNo);
        }
        st.orders.put(ordNo, o);
        GatewayServer.log("order " + ordNo + " " + amount + " status " + str(o, "status"));
        return Reply.ok(o);
    }

    private void markPaid(JsonObject o, String account) {
        o.addProperty("status", PAID);
        // trade_no comes from the local counter ("P" plus a number), not from a payment provider
        // as a live gateway's would.
        o.addProperty("trade_no", "P" + st.next());
        o.addProperty("trade_account", account);
        o.addProperty("trade_pay_time", now());
        o.addProperty("trade_result", "SUCCESS");
        // a pre-authorisation gets the code that its completion must quote (six digits, typed on the amount keys)
        if ("Y".equals(str(o, "pre_authorized"))) o.addProperty("code_bin", String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000)));
    }

    /** The payer pays an open order (a test or a person: /_stub/pay or the console). */
    public boolean payOrder(String ordNo) {
        JsonObject o = findOrder(ordNo);
        if (o == null || !WAITING.equals(str(o, "status"))) return false;
        markPaid(o, "payer" + st.next());
        GatewayServer.log("order " + str(o, "ord_no") + " paid");
        return true;
    }

    private JsonObject findOrder(String no) {
        if (no == null) return null;
        JsonObject o = st.orders.get(no);
        if (o != null) return o;
        synchronized (st.orders) {
            for (JsonObject x : st.orders.values()) {
                if (no.equals(str(x, "out_no")) || no.equals(str(x, "trade_no"))) return x;
            }
        }
        return null;
    }

    private boolean mine(Req q, JsonObject o) {
        return o != null && str(q.merchant, "mct_no").equals(str(o, "ord_mct_id"));
    }

    private Reply payStatus(Req q) {
        JsonObject o = findOrder(q.s("ord_no", q.s("out_no")));
        if (!mine(q, o)) return Reply.err(1, "订单不存在");
        return Reply.ok(o);
    }

    private Reply orderView(Req q) {
        JsonObject o = findOrder(q.s("ord_no", q.s("out_no")));
        if (!mine(q, o)) return Reply.err(1, "订单不存在");
        JsonObject d = withSign(o);
        // a refund's related order is the order it refunds; an order's are its refunds
        JsonObject original = "2".equals(str(o, "ord_type")) ? findOrder(str(o, "original_ord_no")) : null;
        JsonArray rel = original == null ? related(str(o, "ord_no")) : new JsonArray();
        if (original != null) rel.add(withSign(original));
        d.add("related_order", rel);
        if ("finishPreAuthorizationDetail".equals(q.s("pre_tag"))) d.addProperty("original_ord_no", str(o, "ord_no"));
        return Reply.ok(d);
    }

    /** The paid pre-authorisation whose code the cashier typed. */
    private Reply codeBinSelect(Req q) {
        synchronized (st.orders) {
            for (JsonObject o : st.orders.values()) {
                if (mine(q, o) && PAID.equals(str(o, "status")) && q.s("code_bin", "-").equals(str(o, "code_bin"))) {
                    JsonObject d = new JsonObject();
                    d.addProperty("codeBin", str(o, "code_bin"));
                    d.addProperty("original_ord_no", str(o, "ord_no"));
                    return Reply.ok(d);
                }
            }
        }
        return Reply.err(1, "授权码与订单号不匹配");
    }

    private JsonArray related(String ordNo) {
        JsonArray a = new JsonArray();
        synchronized (st.refunds) {
            for (JsonObject r : st.refunds) if (ordNo.equals(str(r, "original_ord_no"))) a.add(r);
        }
        return a;
    }

    private Reply payRefund(Req q) {
        JsonObject o = findOrder(q.s("ord_no", q.s("out_no")));
        if (!mine(q, o)) return Reply.err(1, "订单不存在");
        String pass = q.s("shop_pass");
        if (pass != null && !pass.equalsIgnoreCase(str(q.merchant, "shop_pass"))) return Reply.err(1, "退款密码错误");
        if (!PAID.equals(str(o, "status"))) return Reply.err(1, "订单不可退款");
        BigDecimal paid = amount(str(o, "trade_amount"));
        BigDecimal done = BigDecimal.ZERO;
        for (JsonElement e : related(str(o, "ord_no"))) done = done.add(amount0(str(e.getAsJsonObject(), "trade_amount")));
        BigDecimal want = amount(q.s("refund_amount", paid.subtract(done).toPlainString()));
        if (want == null || want.signum() <= 0 || want.compareTo(paid.subtract(done)) > 0) {
            return Reply.err(1, "退款金额超过可退金额");
        }
        JsonObject r = o.deepCopy();
        String no = q.s("refund_ord_no", "R" + st.next());
        r.addProperty("ord_no", no);
        r.addProperty("out_no", q.s("refund_out_no", no));
        r.addProperty("original_ord_no", str(o, "ord_no"));
        r.addProperty("ord_type", "2");
        r.addProperty("status", PAID);
        r.addProperty("trade_amount", want.toPlainString());
        r.addProperty("refund_time", now());
        r.addProperty("trade_pay_time", now());
        r.addProperty("add_time", now());
        r.addProperty("trade_no", "RF" + st.next());
        r.remove("trade_qrcode");
        st.refunds.add(r);
        st.orders.put(no, r);
        if (done.add(want).compareTo(paid) == 0) o.addProperty("status", REFUNDED);
        return Reply.ok(r);
    }

    /** The merchant's orders, filtered by what the list screens send. */
    private List<JsonObject> orders(Req q) {
        List<JsonObject> out = new ArrayList<>();
        String sdate = q.s("sdate"), edate = q.s("edate");
        synchronized (st.orders) {
            for (JsonObject o : st.orders.values()) {
                if (!mine(q, o)) continue;
                if (!match(q, o, "ord_no") || !match(q, o, "status") || !match(q, o, "ord_type")
                        || !match(q, o, "pmt_tag") || !match(q, o, "scr_id") || !match(q, o, "qrc_id")
                        || !match(q, o, "tml_no")) continue;
                String shopNo = q.s("shop_no", q.s("shop_id"));
                if (shopNo != null && !shopNo.isEmpty() && !shopNo.equals(str(o, "shop_no"))) continue;
                String day = str(o, "add_time").substring(0, 10);
                if (sdate != null && !sdate.isEmpty() && day.compareTo(sdate.substring(0, Math.min(10, sdate.length()))) < 0) continue;
                if (edate != null && !edate.isEmpty() && day.compareTo(edate.substring(0, Math.min(10, edate.length()))) > 0) continue;
                out.add(o);
            }
        }
        java.util.Collections.reverse(out);
        return out;
    }

    /** No filter, or the field is one of the comma-separated values asked for. */
    private static boolean match(Req q, JsonObject o, String field) {
        String want = q.s(field);
        if (want == null || want.isEmpty()) return true;
        for (String w : want.split(",")) {
            if (w.trim().equals(str(o, field))) return true;
        }
        return false;
    }

    private Reply orderList(Req q) {
        JsonArray a = new JsonArray();
        for (JsonObject o : orders(q)) a.add(withSign(o));
        return Reply.ok(page(a, q));
    }

    /** A copy of the order with the sign of its currency (its own, or its pay kind's), as the seed's countries give it. */
    private JsonObject withSign(JsonObject o) {
        JsonObject d = o.deepCopy();
        String currency = str(o, "currency") != null ? str(o, "currency") : str(payment(str(o, "pmt_tag")), "pmt_currency");
        for (JsonElement e : st.seed.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), "currency").equals(currency)) d.addProperty("currency_sign", str(e.getAsJsonObject(), "currency_sign"));
        }
        return d;
    }

    /** One line of DataReportModel's income or refund list: the sums of these orders. */
    private JsonObject bean(List<JsonObject> os, JsonObject pmt, String day) {
        BigDecimal amt = BigDecimal.ZERO, orig = BigDecimal.ZERO, disc = BigDecimal.ZERO, ign = BigDecimal.ZERO;
        for (JsonObject o : os) {
            amt = amt.add(amount0(str(o, "trade_amount")));
            orig = orig.add(amount0(str(o, "original_amount")));
            disc = disc.add(amount0(str(o, "discount_amount")));
            ign = ign.add(amount0(str(o, "ignore_amount")));
        }
        JsonObject s = new JsonObject();
        s.addProperty("pmt_tag", str(pmt, "pmt_tag"));
        s.addProperty("pmt_name", str(pmt, "pmt_name"));
        s.addProperty("trans_count", String.valueOf(os.size()));
        s.addProperty("trans_date", day == null ? "" : day);
        s.addProperty("trade_amount", amt.toPlainString());
        s.addProperty("original_amount", orig.toPlainString());
        s.addProperty("discount_amount", disc.toPlainString());
        s.addProperty("ignore_amount", ign.toPlainString());
        s.addProperty("trade_discout_amount", disc.toPlainString());
        s.addProperty("currency", "CNY");
        s.addProperty("currency_sign", "¥");
        return s;
    }

    /** {sdate, edate, income:[...], refund:[...]}: paid orders and refunds, per payment kind (and per day). */
    private Reply report(Req q, boolean perDay) {
        java.util.TreeMap<String, List<JsonObject>> income = new java.util.TreeMap<>(), refund = new java.util.TreeMap<>();
        for (JsonObject o : orders(q)) {
            // /order/report sums per currency (the dashboard's pages), the others per payment kind
            String key = "/order/report".equals(q.path) ? "|"
                    : (perDay ? str(o, "add_time").substring(0, 10) : "") + "|" + str(o, "pmt_tag");
            if ("2".equals(str(o, "ord_type"))) {
                refund.computeIfAbsent(key, k -> new ArrayList<>()).add(o);
            } else if (PAID.equals(str(o, "status")) || REFUNDED.equals(str(o, "status"))) {
                income.computeIfAbsent(key, k -> new ArrayList<>()).add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("sdate", q.s("sdate", ""));
        d.addProperty("edate", q.s("edate", ""));
        d.add("income", beans(income, perDay));
        d.add("refund", beans(refund, perDay));
        return Reply.ok(d);
    }

    private JsonArray beans(Map<String, List<JsonObject>> groups, boolean perDay) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            String[] k = e.getKey().split("\\|", 2);
            a.add(bean(e.getValue(), k[1].isEmpty() ? null : payment(k[1]), perDay ? k[0] : null));
        }
        return a;
    }

    private Reply finishPreAuth(Req q) {
        JsonObject o = findOrder(q.s("original_ord_no", q.s("ord_no")));
        if (!mine(q, o) || !PAID.equals(str(o, "status"))) return Reply.err(1, "预授权订单不存在");
        if (!q.s("code_bin", "-").equals(str(o, "code_bin"))) return Reply.err(1, "授权码与订单号不匹配");
        BigDecimal amt = amount(q.s("trade_amount", ""));
        if (amt == null || amt.compareTo(amount(str(o, "trade_amount"))) > 0) return Reply.err(1, "金额错误");
        o.addProperty("pre_authorized", "2");
        o.addProperty("trade_amount", amt.toPlainString());
        JsonObject d = o.deepCopy();
        d.addProperty("original_ord_no", str(o, "ord_no"));
        d.addProperty("ord_no", q.s("ord_no", str(o, "ord_no")));
        return Reply.ok(d);
    }

    // ─── Cashiers ───────────────────────────────────────────────────────────────

    private Reply admins(Req q) {
        JsonArray a = new JsonArray();
        String shopNo = q.s("shop_no");
        for (JsonObject c : st.cashiers.values()) {
            if (!q.session.mctNo.equals(str(c, "mct_no"))) continue;
            if (shopNo != null && !shopNo.isEmpty() && !shopNo.equals(str(c, "shop_no"))) continue;
            JsonObject x = c.deepCopy();
            x.remove("password");
            a.add(x);
        }
        return Reply.ok(page(a, q));
    }

    private Reply changePassword(Req q) {
        JsonObject c = cashier(q);
        if (!str(c, "password").equalsIgnoreCase(q.s("old_password", ""))) return Reply.err(1, "原密码错误");
        c.addProperty("password", q.s("password", ""));
        return Reply.ok(new JsonObject());
    }

    /** The manager password: a cashier of this merchant with the manager role (301) has it. */
    private Reply superPass(Req q) {
        String pass = q.s("password", "");
        boolean right = false;
        for (JsonObject c : st.cashiers.values()) {
            if (str(q.merchant, "mct_no").equals(str(c, "mct_no")) && str(c, "roles_id").contains("301")
                    && str(c, "password").equalsIgnoreCase(pass)) right = true;
        }
        JsonObject d = new JsonObject();
        d.addProperty("validate_result", right ? "true" : "false");
        Reply r = Reply.ok(d);
        if (!right) r.msg = "主管密码错误";
        return r;
    }

    // ─── Shift and sign-out ─────────────────────────────────────────────────────

    private Reply handover(Req q) {
        JsonObject c = cashier(q);
        JsonObject s = new JsonObject();
        s.addProperty("scr_id", str(c, "scr_id"));
        s.addProperty("true_name", str(c, "true_name"));
        s.addProperty("tml_no", q.session.tmlNo == null ? "" : q.session.tmlNo);
        s.addProperty("exitdate", now());
        st.shifts.add(s);
        q.session.tmlToken = null;
        return Reply.ok(s);
    }

    // ─── Merchant apps and app store ────────────────────────────────────────────

    private JsonObject app(String appId) {
        for (JsonElement e : st.seed.getAsJsonArray("apps")) {
            if (str(e.getAsJsonObject(), "app_id").equals(appId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A purchase in force: paid (only a test sets that) and not expired. */
    private JsonObject purchase(Req q, String appId) {
        JsonObject p = bought(q, appId);
        return p != null && p.get("expires").getAsLong() > System.currentTimeMillis() ? p : null;
    }

    /** The merchant's paid purchase of the app that runs longest, expired or not. */
    private JsonObject bought(Req q, String appId) {
        JsonObject last = null;
        synchronized (st.purchases) {
            for (JsonObject p : st.purchases.values()) {
                if (q.session.mctNo.equals(str(p, "mct_no")) && appId.equals(str(p, "app_id"))
                        && "1".equals(str(p, "status"))
                        && (last == null || p.get("expires").getAsLong() > last.get("expires").getAsLong())) last = p;
            }
        }
        return last;
    }

    private JsonObject appItem(Req q, JsonObject app) {
        JsonObject a = app.deepCopy();
        if (str(a, "app_logo") == null || str(a, "app_logo").isEmpty()) a.addProperty("app_logo", server.rootUrl() + "/app/" + str(app, "app_id") + "/logo.png");
        if (str(a, "down_url") != null && str(a, "down_url").startsWith("/")) a.addProperty("down_url", server.rootUrl() + str(a, "down_url"));
        a.remove("coupons");
        if (a.has("setting")) {
            for (String k : a.getAsJsonObject("setting").keySet()) {
                a.getAsJsonObject("setting").getAsJsonObject(k).addProperty("url", server.rootUrl() + "/app/" + str(app, "app_id") + "/" + k);
            }
        }
        a.addProperty("status", purchase(q, str(app, "app_id")) == null ? "0" : "1");
        // a bought app (paid, in force or expired) carries its version and what is left of it, in days
        JsonObject p = bought(q, str(app, "app_id"));
        if (p != null) {
            long left = p.get("expires").getAsLong() - System.currentTimeMillis();
            long days = left > 0 ? (left + 86399999L) / 86400000L : left / 86400000L;
            a.addProperty("sap_ver_id", str(app, "app_ver_id"));
            a.addProperty("sap_expired_days", String.valueOf(days));
            a.addProperty("expired_date", String.valueOf(days));
            a.addProperty("sap_expired_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("expires").getAsLong())));
            a.addProperty("buy_time", str(p, "add_time"));
        }
        return a;
    }

    private Reply myApps(Req q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("apps")) {
            if (purchase(q, str(e.getAsJsonObject(), "app_id")) != null) a.add(appItem(q, e.getAsJsonObject()));
        }
        return Reply.ok(page(a, q));
    }

    /** Whether two comma lists share an item. */
    private static boolean overlaps(String a, String b) {
        for (String x : a.split(",")) {
            if (java.util.Arrays.asList(b.split(",")).contains(x)) return true;
        }
        return false;
    }

    private Reply store(Req q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String type = q.s("app_type"), size = q.s("app_size");
            if (type != null && !type.isEmpty() && !java.util.Arrays.asList(type.split(",")).contains(str(app, "app_type"))) continue;
            if (size != null && !size.isEmpty() && !overlaps(size, str(app, "app_size"))) continue;
            a.add(appItem(q, app));
        }
        JsonObject d = page(a, q);
        d.add("apt_list", st.seed.getAsJsonArray("app_types"));
        return Reply.ok(d);
    }

    private Reply storeDetail(Req q) {
        JsonObject app = app(q.s("app_id", ""));
        return app == null ? Reply.err(1, "应用不存在") : Reply.ok(appItem(q, app));
    }

    /** The merchant's roles; AppInfoFragment checks this reply's sign over the raw msg, so the msg stays ASCII. */
    private Reply roles(Req q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("role_mct_no", q.session.mctNo);
            r.addProperty("checked", "0");
            a.add(r);
        }
        Reply r = Reply.ok(a);
        r.msg = "OK";
        return r;
    }

    private Reply appVer(Req q) {
        JsonObject app = app(q.s("app_id", ""));
        if (app == null) return Reply.err(1, "应用不存在");
        // the app's versions (UpdateLogModel.ver_list); the seed keeps the current one
        JsonObject v = new JsonObject();
        v.addProperty("ver_id", str(app, "app_ver_id"));
        v.addProperty("ver_ver", str(app, "app_ver"));
        v.addProperty("ver_num", str(app, "ver_num") == null ? str(app, "app_ver_id") : str(app, "ver_num"));
        v.addProperty("upd_time", str(app, "ver_upd_time"));
        v.addProperty("intro", str(app, "ver_intro"));
        JsonArray list = new JsonArray();
        list.add(v);
        JsonObject d = new JsonObject();
        d.addProperty("app_id", str(app, "app_id"));
        d.add("ver_list", list);
        return Reply.ok(d);
    }

    /** Buying, trying or renewing an app is billing: recorded unpaid, and only a test sets it paid. */
    private Reply buy(Req q) {
        JsonObject app = app(q.s("app_id", ""));
        if (app == null) return Reply.err(1, "应用不存在");
        JsonObject p = new JsonObject();
        String id = "A" + st.next();
        p.addProperty("sap_id", id);
        p.addProperty("aod_id", id);
        p.addProperty("mct_no", q.session.mctNo);
        p.addProperty("app_id", str(app, "app_id"));
        p.addProperty("app_name", str(app, "app_name"));
        p.addProperty("buy_num", q.s("buy_num", "1"));
        p.addProperty("roles", q.s("roles", ""));
        BigDecimal price = amount(str(app, "app_price"));
        p.addProperty("amount", price.multiply(new BigDecimal(q.s("buy_num", "1"))).toPlainString());
        p.addProperty("status", "0");
        p.addProperty("add_time", now());
        // buy_num counts the app's pay unit (app_pay_type 1 day, 2 week, 3 month, 4 quarter, 5 year)
        long[] unitDays = {30, 1, 7, 30, 90, 365, 30};
        int unit = Integer.parseInt(str(app, "app_pay_type"));
        p.addProperty("expires", System.currentTimeMillis() + unitDays[unit >= 0 && unit < unitDays.length ? unit : 0] * 86400000L * new BigDecimal(q.s("buy_num", "1")).longValue());
        st.purchases.put(id, p);
        // Unpaid: the app's billing answers "balance too low" with the T-account balance (4007).
        JsonObject acc = q.merchant.getAsJsonObject("account");
        p.addProperty("act_balance", acc == null ? "0" : str(acc, "act_balance"));
        // The reply is 4007 whatever act_balance holds, and nothing is charged to the T-account. A
        // live gateway's billing would take the price from the balance when it is enough.
        Reply r = Reply.err(4007, "余额不足，请先充值");
        r.data = p;
        return r;
    }

    /** Hands a bought app its entry: its token, AES key and the urls that point back here. */
    private Reply appEntry(Req q) {
        JsonObject app = app(q.s("app_id", ""));
        if (app == null) return Reply.err(1, "应用不存在");
        // an expired one is answered too: the app reads expired_date (days left) and offers renewal
        JsonObject p = bought(q, str(app, "app_id"));
        if (p == null) return Reply.err(1, "应用未购买");
        if (!p.has("token")) {
            p.addProperty("token", GatewayState.random(32));
            p.addProperty("aes_key", GatewayState.random(16));
        }
        JsonObject d = appItem(q, app);
        d.addProperty("token", str(p, "token"));
        d.addProperty("aes_key", str(p, "aes_key"));
        String url = server.rootUrl() + "/app/" + str(app, "app_id") + "/";
        d.addProperty("token_url", url + "token");
        d.addProperty("tml_url", url + "terminal");
        d.addProperty("buy_time", str(p, "add_time"));
        JsonObject setting = new JsonObject();
        for (String k : new String[]{"trade", "query", "refund"}) {
            JsonObject b = new JsonObject();
            b.addProperty("url", url + k);
            setting.add(k, b);
        }
        if (!d.has("setting")) d.add("setting", setting);
        return Reply.ok(d);
    }

    /** A merchant app's own calls (trade_type=app_token, trade, query, refund), with its AES key. */
    String merchantApp(Req q, JsonObject purchase, String data) throws Exception {
        String key = str(purchase, "aes_key");
        JsonObject in = data == null || data.isEmpty() ? new JsonObject()
                : GatewayServer.parseJson(GatewayServer.aesDecrypt(data, key));
        String type = q.query.containsKey("trade_type") ? q.query.get("trade_type")
                : q.path.substring(q.path.lastIndexOf('/') + 1);
        JsonObject d = new JsonObject();
        int code = 0;
        JsonElement out = null;
        String err = "订单不存在";
        if ("app_token".equals(type) || "token".equals(type)) {
            purchase.addProperty("app_token", GatewayState.random(32));
            d.addProperty("app_token", str(purchase, "app_token"));
            d.addProperty("mct_no", str(purchase, "mct_no"));
        } else if ("query".equals(type) && str(in, "card_no") != null) {
            // a member card's coupons (the marketing app's query form)
            JsonArray list = new JsonArray();
            for (JsonObject c : coupons(purchase)) {
                if (str(in, "card_no").equals(str(c, "card_no"))) list.add(c);
            }
            if (list.size() == 0) code = 1;
            out = list;
            err = "会员卡不存在";
        } else if ("trade".equals(type) && str(in, "rows_id") != null) {
            // uses the chosen coupon on the order: its discount, when the order reaches the coupon's threshold
            JsonObject c = null;
            for (JsonObject x : coupons(purchase)) if (str(in, "rows_id").equals(str(x, "rows_id"))) c = x;
            BigDecimal amt = amount(str(in, "trade_amount") == null ? "" : str(in, "trade_amount"));
            if (c == null || !"1".equals(str(c, "status")) || amt == null || amt.compareTo(amount(str(c, "least"))) < 0) {
                code = 1;
                err = "优惠券不可用";
            } else {
                c.addProperty("status", "0");
            d.addProperty("type", "2");
            d.addProperty("status", "1");
            d.addProperty("app_id", str(purchase, "app_id"));
            d.addProperty("app_name", str(purchase, "app_name"));
            d.addProperty("trade_no", "AP" + st.next());
            d.addProperty("discount", amount(str(c, "discount")).min(amt).toPlainString());
                d.addProperty("remark", str(c, "remark"));
            }
        } else if ("query".equals(type) || "refund".equals(type)) {
            JsonObject o = findOrder(str(in, "ord_no") != null ? str(in, "ord_no") : str(in, "out_no"));
            if (o == null || !str(purchase, "mct_no").equals(str(o, "ord_mct_id"))) code = 1;
            else d = o;
        } else {
            d.addProperty("status", "1");
            d.addProperty("trade_no", "AP" + st.next());
            d.addProperty("trade_amount", str(in, "trade_amount") == null ? "0" : str(in, "trade_amount"));
        }
        JsonObject env = new JsonObject();
        env.addProperty("errcode", code);
        env.addProperty("ret", code);
        env.addProperty("msg", code == 0 ? "成功" : err);
        if (code == 0) env.addProperty("data", GatewayServer.aesEncrypt(GatewayServer.escape(GatewayServer.GSON.toJson(out != null ? out : d)), key));
        return GatewayServer.GSON_RAW.toJson(env);
    }

    /** The coupons that the seed gives a marketing app (kept in memory, so a used one stays used). */
    private List<JsonObject> coupons(JsonObject purchase) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject app = app(str(purchase, "app_id"));
        if (app != null && app.has("coupons")) {
            for (JsonElement e : app.getAsJsonArray("coupons")) list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ─── T-account ──────────────────────────────────────────────────────────────

    private Reply account(Req q) {
        JsonObject acc = q.merchant.getAsJsonObject("account");
        if (acc == null) return Reply.err(2, "未开通T账户");
        JsonObject d = acc.deepCopy();
        String today = now().substring(0, 10);
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO, cashed = BigDecimal.ZERO, recharged = BigDecimal.ZERO;
        synchronized (st.accountLog) {
            for (JsonObject l : st.accountLog) {
                if (!q.session.mctNo.equals(str(l, "mct_no")) || !str(l, "acl_time").startsWith(today)) continue;
                BigDecimal a = amount0(str(l, "acl_amount"));
                if (a.signum() >= 0) in = in.add(a);
                else out = out.add(a.negate());
                if ("5".equals(str(l, "acl_type"))) cashed = cashed.add(a.negate());
                if ("1".equals(str(l, "acl_type"))) recharged = recharged.add(a);
            }
        }
        d.addProperty("today_in", in.toPlainString());
        d.addProperty("today_out", out.toPlainString());
        d.addProperty("today_cash", cashed.toPlainString());
        d.addProperty("today_recharge", recharged.toPlainString());
        d.addProperty("today_buy_app", "0");
        d.addProperty("today_earn", in.toPlainString());
        return Reply.ok(d);
    }

    private Reply accountRegister(Req q) {
        if (!"1".equals(q.s("accept"))) return Reply.err(1, "请先同意协议");
        if (q.merchant.has("account")) return Reply.ok(q.merchant.getAsJsonObject("account"));
        JsonObject acc = new JsonObject();
        acc.addProperty("act_no", "T" + q.session.mctNo);
        acc.addProperty("account_name", str(q.merchant, "mct_name"));
        acc.addProperty("act_balance", "0");
        acc.addProperty("act_cash_amount", "0");
        acc.addProperty("act_amount", "0");
        q.merchant.add("account", acc);
        return Reply.ok(acc);
    }

    private List<JsonObject> accountLog(Req q, String type) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (st.accountLog) {
            for (JsonObject l : st.accountLog) {
                if (q.session.mctNo.equals(str(l, "mct_no")) && (type == null || type.isEmpty() || type.equals(str(l, "acl_type")))) {
                    out.add(l);
                }
            }
        }
        return out;
    }

    /** The period's takings (in) and spending (out), and the sum of each acl_type as type1 ... type9. */
    private Reply accountReport(Req q) {
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        BigDecimal[] types = new BigDecimal[10];
        java.util.Arrays.fill(types, BigDecimal.ZERO);
        for (JsonObject l : accountLog(q, null)) {
            String day = str(l, "acl_time").substring(0, 10);
            if (!q.s("sdate", "").isEmpty() && day.compareTo(q.s("sdate")) < 0) continue;
            if (!q.s("edate", "~").isEmpty() && day.compareTo(q.s("edate", "~")) > 0) continue;
            BigDecimal a = amount0(str(l, "acl_amount"));
            if (a.signum() >= 0) in = in.add(a);
            else out = out.add(a.negate());
            int t = Integer.parseInt(str(l, "acl_type"));
            if (t > 0 && t < types.length) types[t] = types[t].add(a.abs());
        }
        JsonObject d = new JsonObject();
        d.addProperty("sdate", q.s("sdate", ""));
        d.addProperty("edate", q.s("edate", ""));
        d.addProperty("in", in.toPlainString());
        d.addProperty("out", out.toPlainString());
        for (int t = 1; t < types.length; t++) d.addProperty("type" + t, types[t].toPlainString());
        return Reply.ok(d);
    }

    /** A withdrawal from the T-account balance. */
    private Reply cash(Req q) {
        JsonObject acc = q.merchant.getAsJsonObject("account");
        if (acc == null) return Reply.err(2, "未开通T账户");
        BigDecimal amt = amount(q.s("amount", ""));
        if (amt != null) amt = amt.setScale(0, java.math.RoundingMode.HALF_UP); // fen: the app sends "12000.0"
        BigDecimal cashable = amount0(str(acc, "act_cash_amount"));
        if (amt == null || amt.signum() <= 0) return Reply.err(1, "金额错误");
        if (amt.compareTo(cashable) > 0) return Reply.err(1, "余额不足");
        acc.addProperty("act_cash_amount", cashable.subtract(amt).toPlainString());
        acc.addProperty("act_balance", amount0(str(acc, "act_balance")).subtract(amt).toPlainString());
        return Reply.ok(accountEntry(q, acc, "5", amt.negate(), "提现"));
    }

    /** Books a T-account log line (acl_type 1 top-up, 5 withdrawal) after the balance changed. */
    private JsonObject accountEntry(Req q, JsonObject acc, String type, BigDecimal amount, String remark) {
        JsonObject l = new JsonObject();
        l.addProperty("mct_no", q.session.mctNo);
        l.addProperty("acl_id", String.valueOf(st.next()));
        l.addProperty("acl_type", type);
        l.addProperty("acl_time", now());
        l.addProperty("acl_amount", amount.toPlainString());
        l.addProperty("acl_status", "1");
        l.addProperty("acl_balance", str(acc, "act_balance"));
        l.addProperty("acl_remark", remark);
        l.addProperty("scr_id", str(cashier(q), "scr_id"));
        l.addProperty("scr_true_name", str(cashier(q), "true_name"));
        st.accountLog.add(l);
        return l;
    }

    private Reply tlog(Req q) {
        JsonArray a = new JsonArray();
        for (JsonObject l : accountLog(q, q.s("type"))) {
            String day = str(l, "acl_time").substring(0, 10);
            if (!q.s("sdate", "").isEmpty() && day.compareTo(q.s("sdate")) < 0) continue;
            if (!q.s("edate", "").isEmpty() && day.compareTo(q.s("edate")) > 0) continue;
            if (!q.s("status", "").isEmpty() && !q.s("status").equals(str(l, "acl_status"))) continue;
            a.add(l);
        }
        return Reply.ok(page(a, q));
    }

    /** The merchant's paid app purchases (AppRecordModel: list, pages, app_count, app_amount). */
    private Reply applog(Req q) {
        JsonArray a = new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        String id = q.s("aod_id");
        synchronized (st.purchases) {
            for (JsonObject p : st.purchases.values()) {
                if (q.session.mctNo.equals(str(p, "mct_no")) && "1".equals(str(p, "status"))
                        && (id == null || id.isEmpty() || id.equals(str(p, "aod_id")))) {
                    JsonObject x = p.deepCopy();
                    x.addProperty("buy_time", str(p, "add_time"));
                    x.addProperty("price", str(app(str(p, "app_id")), "app_price"));
                    x.addProperty("expired_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("expires").getAsLong())));
                    x.addProperty("currency_sign", "¥");
                    a.add(x);
                    sum = sum.add(amount0(str(p, "amount")));
                }
            }
        }
        JsonObject d = page(a, q);
        d.addProperty("app_count", String.valueOf(a.size()));
        d.addProperty("app_amount", sum.toPlainString());
        return Reply.ok(d);
    }

    /** The top-up's payment kinds; the recharge screen keeps each icon under its URL's file name. */
    private Reply rechargePayList() {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (str(p, "pmt_icon") == null || str(p, "pmt_icon").isEmpty()) p.addProperty("pmt_icon", server.rootUrl() + "/pmt/" + str(p, "pmt_tag") + ".png");
            a.add(p);
        }
        return Reply.ok(a);
    }

    /** A top-up is billing: its code stays unpaid, and only a test sets it paid. */
    private Reply rechargeQrcode(Req q) {
        BigDecimal amt = amount(q.s("amount", ""));
        if (amt == null || amt.signum() <= 0) return Reply.err(1, "金额错误");
        JsonObject r = new JsonObject();
        String no = "C" + st.next();
        r.addProperty("ord_no", no);
        r.addProperty("mct_no", q.session.mctNo);
        r.addProperty("amount", amt.toPlainString());
        r.addProperty("pmt_tag", q.s("pmt_tag", ""));
        r.addProperty("status", WAITING);
        // The top-up code points at this server's /recharge/ path, not at a payment provider. It
        // turns PAID only when a test sets it, and /recharge/paystatus then credits the account
        // once.
        r.addProperty("trade_qrcode", server.rootUrl() + "/recharge/" + no);
        st.recharges.put(no, r);
        return Reply.ok(r);
    }

    private Reply rechargeStatus(Req q) {
        JsonObject r = st.recharges.get(q.s("ord_no", ""));
        if (r == null || !q.session.mctNo.equals(str(r, "mct_no"))) return Reply.err(1, "订单不存在");
        if (PAID.equals(str(r, "status")) && !r.has("credited")) {
            JsonObject acc = q.merchant.getAsJsonObject("account");
            if (acc != null) {
                acc.addProperty("act_balance", amount0(str(acc, "act_balance")).add(amount0(str(r, "amount"))).toPlainString());
                acc.addProperty("act_cash_amount", amount0(str(acc, "act_cash_amount")).add(amount0(str(r, "amount"))).toPlainString());
                accountEntry(q, acc, "1", amount0(str(r, "amount")), "充值");
            }
            r.addProperty("credited", "1");
        }
        return Reply.ok(r);
    }

    // ─── Files and reports ──────────────────────────────────────────────────────

    private Reply upload(Req q) {
        String content = q.s("file_content");
        if (content == null) return Reply.err(1, "文件为空");
        byte[] bytes = content.matches("([0-9a-fA-F]{2})+") ? GatewayServer.hexToBytes(content)
                : Base64.getMimeDecoder().decode(content);
        // The bytes are kept in GatewayState.files under a URL on this server, not in a file
        // store. file_md5 is echoed as sent and is never computed from the bytes.
        String url = server.rootUrl() + "/files/" + st.next() + "." + q.s("file_ext", "jpg");
        st.files.put(url, bytes);
        JsonObject d = new JsonObject();
        d.addProperty("pic_url", url);
        d.addProperty("file_md5", q.s("file_md5", ""));
        return Reply.ok(d);
    }

    /** Plain form fields; the app reads the plain answer "success". */
    private Reply bugReport(Req q) {
        String title = q.form.getOrDefault("title", "");
        st.bugReports.add(q.form);
        GatewayServer.log("bug report: " + title + " / " + q.form.getOrDefault("version", ""));
        return Reply.plain("success");
    }

    /** The web pages the app opens: the user agreement and the merchant back office it jumps to. */
    String page(Req q) {
        JsonObject a = st.seed.getAsJsonObject("agreement");
        if (q.path.equals("/register/agreement")) {
            return "<html><body><h3>" + str(a, "title") + "</h3><p>" + str(a, "content") + "</p></body></html>";
        }
        GatewayState.Session s = st.sessions.get(q.query.getOrDefault("data", q.form.getOrDefault("data", "")));
        // This is a one-line page that names the merchant of the session whose token came as data;
        // it is not the live back office's pages.
        return "<html><body>" + (s == null ? "登录已失效" : "商户 " + s.mctNo + " 管理后台") + "</body></html>";
    }

    // ─── Test and console side ──────────────────────────────────────────────────

    /** /_stub/pay?ord_no=...: the payer pays an open order; /_stub/sms?mobile=...: the last code sent. */
    String stubCommand(Req q) {
        if (q.path.equals("/_stub/pay")) {
            return payOrder(q.query.get("ord_no")) ? "paid" : "no open order";
        }
        if (q.path.equals("/_stub/sms")) {
            String code = st.lastSmsCode(q.query.get("mobile"));
            return code == null ? "" : code;
        }
        return "unknown";
    }

    String console(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "pay": return w.length > 1 && payOrder(w[1]) ? "paid" : "no open order";
            case "sms": return String.valueOf(st.lastSmsCode(w.length > 1 ? w[1] : null));
            case "orders": {
                StringBuilder sb = new StringBuilder();
                synchronized (st.orders) {
                    for (JsonObject o : st.orders.values()) {
                        sb.append(str(o, "ord_no")).append(' ').append(str(o, "trade_amount")).append(" status ")
                                .append(str(o, "status")).append('\n');
                    }
                }
                return sb.toString();
            }
            default: return "commands: orders | pay <ord_no> | sms [mobile] | quit";
        }
    }

    // ─── Helpers ────────────────────────────────────────────────────────────────

    private JsonObject payment(String tag) {
        JsonArray ps = st.seed.getAsJsonArray("payments");
        for (JsonElement e : ps) {
            if (str(e.getAsJsonObject(), "pmt_tag").equals(tag)) return e.getAsJsonObject();
        }
        if (tag == null || tag.isEmpty() || tag.equals("null")) return ps.get(0).getAsJsonObject();
        JsonObject own = new JsonObject();
        own.addProperty("pmt_tag", tag);
        own.addProperty("pmt_name", tag);
        return own;
    }

    /** {list, pages:{page, pagesize, totalnum, totalpage}} for the page asked. */
    static JsonObject page(JsonArray all, Req q) {
        int size = 20, page = 1;
        try {
            size = Integer.parseInt(q.s("pagesize", "20"));
            page = Integer.parseInt(q.s("page", "1"));
        } catch (NumberFormatException ignored) {
            // keep the defaults
        }
        size = Math.max(1, size);
        page = Math.max(1, page);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject pages = new JsonObject();
        pages.addProperty("page", page);
        pages.addProperty("pagesize", size);
        pages.addProperty("totalnum", String.valueOf(all.size()));
        pages.addProperty("totalpage", (all.size() + size - 1) / size);
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.add("pages", pages);
        return d;
    }

    static BigDecimal amount(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal amount0(String s) {
        BigDecimal b = amount(s);
        return b == null ? BigDecimal.ZERO : b;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

}
