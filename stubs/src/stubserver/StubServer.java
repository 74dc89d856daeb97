/*
 * Every /api call but login must carry a token header that login mapped to a user id, and api then
 * runs one call at a time under the server's lock. Most reads come from the LISTS and GETS tables,
 * and rows of the OWNED collections are shown or changed only for their owner's uid. Orders move
 * through numeric status codes: settle prices them, pay takes the balance, and undo or the refund
 * cases give things back. reset reloads the seed, clears the served files and restarts the id
 * counter at 1000, but it keeps the issued tokens.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's own HTTP backend, which cannot be reached from here: a JDK HttpServer
 * keeping everything in memory, seeded from stubs/seed.json. POST /api/&lt;method&gt; with a JSON body
 * answers in the app's ResultBean shape; GET /files/&lt;name&gt; serves uploads and generated pictures.
 * Run from the repo root: java -cp &lt;gson-2.10.1.jar&gt;:&lt;zxing core-3.4.1.jar&gt; stubs/src/stubserver/StubServer.java [port]  (default 8089).
 */
public class StubServer {
    private static StubServer running;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> OWNED = new HashSet<>(Arrays.asList("visitors", "prodAddrs", "peiAddrs", "bills",
            "cart", "serverOrders", "prodOrders", "refunds", "integrals", "myCoupons", "signs", "yuyues", "evaluates"));
    // method -> collection[, fixed filter k=v]
    private static final Map<String, String[]> LISTS = new HashMap<>();
    // method -> collection, id key
    private static final Map<String, String[]> GETS = new HashMap<>();

    static {
        String[][] lists = {{"getNavBannerList", "banners"}, {"getNavNoticeList", "notices"}, {"getDongtCateList", "dongtCates"},
                {"findDongtList", "dongts"}, {"getChongsetList", "chongsets"}, {"findServerList", "services"},
                {"getTuiServerList", "services", "isTui=1"}, {"getDoctorList", "doctors"}, {"getTuiDoctorList", "doctors", "isTui=1"},
                {"findProdList", "prods"}, {"getFaqList", "faqs"}, {"getCustVisetInfoList", "visitors"}, {"getProdAddress", "prodAddrs"},
                {"getCustPeiAddress", "peiAddrs"}, {"findBalanceList", "bills"}, {"getCartList", "cart"},
                {"findServerOrderList", "serverOrders"}, {"findProdOrderList", "prodOrders"}, {"getRefundList", "refunds"},
                {"getRefundDetailList", "refundDetails"}, {"getServerRefundDetailList", "serverRefundDetails"},
                {"findIntegralInfoList", "integrals"}};
        for (String[] l : lists) LISTS.put(l[0], Arrays.copyOfRange(l, 1, l.length));
        String[][] gets = {{"getServerDetailById", "services", "id"}, {"getProdDetailById", "prods", "id"},
                {"getHospitalDetailById", "hospitals", "hospitalId"}, {"getActivityInfoById", "activities", "avtivityId"},
                {"getServerOrderById", "serverOrders", "id"}, {"getProdOrderById", "prodOrders", "id"},
                {"getHuInfoById", "hus", "id"}, {"getRichText", "articles", "id"}};
        for (String[] g : gets) GETS.put(g[0], new String[]{g[1], g[2]});
    }

    private final HttpServer http;
    private final int port;
    private JsonObject db;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private int seq;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer(int port) throws IOException {
        this.port = port;
        reset();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Once per class loader (Robolectric may load this class again): a server left by another loader is stopped first. */
    public static synchronized StubServer start(int port) {
        if (running == null) {
            Object old = System.getProperties().get("stubserver.stop");
            if (old instanceof Runnable) ((Runnable) old).run();
            try {
                running = new StubServer(port);
                HttpServer h = running.http;
                System.getProperties().put("stubserver.stop", (Runnable) () -> h.stop(0));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public static void main(String[] a) throws InterruptedException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8089;
        start(port);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/  (user 13800138000 / 123456)");
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        String path = System.getProperty("stub.seed");
        File f = null;
        for (String p : new String[]{path, "stubs/seed.json", "seed.json", "../stubs/seed.json"}) {
            if (p != null && new File(p).isFile()) {
                f = new File(p);
                break;
            }
        }
        if (f == null) throw new IllegalStateException("stubs/seed.json not found from " + new File(".").getAbsolutePath());
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            db = JsonParser.parseString(text.replace("{base}", "http://127.0.0.1:" + port)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (JsonObject p : all("prods")) {
            JsonArray names = p.getAsJsonArray("skuNameList");
            for (JsonObject sku : objs(p.getAsJsonArray("skuList"))) {
                JsonArray vals = sku.getAsJsonArray("vals"), content = new JsonArray();
                List<String> parts = new ArrayList<>();
                for (int i = 0; i < vals.size(); i++) {
                    JsonObject kv = new JsonObject();
                    kv.addProperty("id", s(names.get(i).getAsJsonObject(), "skunameid"));
                    kv.addProperty("value", vals.get(i).getAsString());
                    content.add(kv);
                    parts.add(vals.get(i).getAsString());
                }
                put(sku, "id", s(sku, "specId"), "content", GSON.toJson(content), "skuname", String.join(",", parts));
            }
        }
        files.clear();
        seq = 1000;
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            out = file(name);
            type = name.endsWith(".html") ? "text/html;charset=utf-8" : name.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "image/png";
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else if (path.startsWith("/api/")) {
            JsonObject res;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    res = api(path.substring(5), ex, body);
                }
            } catch (Fail e) {
                res = new JsonObject();
                res.addProperty("code", e.code);
                res.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = new JsonObject();
                res.addProperty("code", 500);
                res.addProperty("msg", "服务器错误：" + e);
            }
            out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] file(String name) {
        if (files.containsKey(name)) return files.get(name);
        if (name.endsWith(".apk")) return "PK stub apk".getBytes(StandardCharsets.UTF_8);
        if (name.endsWith(".html")) {
            String title = name;
            for (JsonObject o : concat(all("notices"), all("banners")))
                if (s(o, "linkUrl") != null && s(o, "linkUrl").endsWith("/" + name)) title = s(o, "title");
            return ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + title
                    + "，详情请咨询客服。</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (!name.endsWith(".png")) return null;
        BitMatrix qr = null;
        try {
            // a user's QR picture (erImg) holds its uid, as the app's scanner reads it
            if (name.startsWith("qr_")) qr = new QRCodeWriter().encode(name.substring(3, name.length() - 4), BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
        files.put(name, png(name.hashCode(), qr));
        return files.get(name);
    }

    /** A 240x240 PNG: the QR code qr, or else a colour taken from h with a light disc in the middle. */
    private static byte[] png(int h, BitMatrix qr) {
        int n = 240;
        byte[] raw = new byte[n * (1 + n * 3)];
        for (int y = 0, i = 0; y < n; y++) {
            raw[i++] = 0;
            for (int x = 0; x < n; x++) {
                boolean disc = (x - 120) * (x - 120) + (y - 120) * (y - 120) < 3600;
                for (int c = 0; c < 3; c++)
                    raw[i++] = (byte) (qr != null ? (qr.get(x, y) ? 0 : 255) : disc ? 235 : 80 + ((h >> (8 * c)) & 0x7f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- api

    private JsonObject api(String m, HttpExchange ex, byte[] body) {
        if (m.equals("login")) return login(json(body));
        String uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
        JsonObject user = uid == null ? null : find("users", uid);
        if (user == null || "1".equals(s(user, "deleted"))) throw new Fail(401, "请先登录");
        if (m.equals("upload")) return upload(ex, body);
        JsonObject q = json(body);
        String[] l = LISTS.get(m), g = GETS.get(m);
        if (l != null) {
            if (l.length > 1) q.addProperty(l[1].split("=")[0], l[1].split("=")[1]);
            if (q.has("id") && (m.equals("getRefundList") || m.equals("getServerRefundDetailList"))) q.add("orderId", q.remove("id"));
            JsonObject r = list(l[0], q, uid);
            if (m.equals("findIntegralInfoList")) r.addProperty("integral", s(user, "integral"));
            return r;
        }
        if (g != null) {
            String id = first(q, g[1], "id", "orderId");
            JsonObject o = id == null && m.equals("getHospitalDetailById") ? all(g[0]).get(0) : find(g[0], id);
            if (o == null || (OWNED.contains(g[0]) && !uid.equals(s(o, "uid")))) throw new Fail(500, "数据不存在");
            return ok(o);
        }
        switch (m) {
            case "getUserInfo":
            case "getDoctorInfo": {
                JsonObject u = user.deepCopy();
                u.remove("password");
                return ok(u);
            }
            case "getParam": {
                JsonObject p = find("params", s(q, "id"));
                JsonObject r = ok(null);
                r.addProperty("value", p == null ? "" : s(p, "value"));
                return r;
            }
            case "versionUpdate":
                for (JsonObject v : all("versions")) if (s(v, "cate").equals(first(q, "cate"))) return ok(v);
                return ok(new JsonObject());
            case "getProdSpecList": {
                JsonObject p = need(find("prods", s(q, "prodId")), "商品不存在"), r = new JsonObject();
                r.add("skuNameList", p.get("skuNameList"));
                r.add("skuList", p.get("skuList"));
                return ok(r);
            }
            case "saveProductAddress":
                return saveAddr("prodAddrs", q, uid);
            case "saveCustPeiAddress":
                return saveAddr("peiAddrs", q, uid);
            case "delProductAddressById":
                return del("prodAddrs", first(q, "addId", "id"), uid);
            case "delCustPeiAddressById":
                return del("peiAddrs", first(q, "addId", "id"), uid);
            case "addCartProd":
                return addCart(q, uid);
            case "findCouponList":
                return coupons(q, uid);
            case "receiveCoupon": {
                JsonObject c = need(find("coupons", first(q, "id", "couponId")), "优惠券不存在");
                for (JsonObject mc : mine("myCoupons", uid))
                    if (s(c, "id").equals(s(mc, "couponId"))) throw new Fail(500, "您已领取过该优惠券");
                JsonObject mc = c.deepCopy();
                mc.addProperty("couponId", s(c, "id"));
                mc.addProperty("status", "1");
                add("myCoupons", mc, uid, true);
                return ok(null);
            }
            case "findActivityList":
                return activities(q, uid);
            case "signActivity": {
                JsonObject a = need(find("activities", first(q, "activityId", "id")), "活动不存在");
                if (first(q, "heCode") != null && !s(a, "heCode").equals(s(q, "heCode"))) throw new Fail(500, "核销码错误");
                for (JsonObject sg : mine("signs", uid))
                    if (s(a, "id").equals(s(sg, "activityId"))) throw new Fail(500, "您已签到");
                add("signs", put(new JsonObject(), "activityId", s(a, "id")), uid, true);
                return ok(null);
            }
            case "saveYuyue": {
                JsonObject h = need(find("hospitals", first(q, "hospitalId", "id")), "医院不存在");
                JsonObject v = own("visitors", first(q, "visetId", "jiuId"), uid, "请选择就诊人");
                String date = need(first(q, "yueDate", "date"), "请选择预约时间");
                add("yuyues", put(new JsonObject(), "hospitalId", s(h, "id"), "visetId", s(v, "id"), "name", s(v, "name"),
                        "yueDate", date, "remark", s(q, "remark")), uid, true);
                return ok(null);
            }
            case "bindZfb":
                for (String k : new String[]{"zfbName", "zfbPhone", "zfbZh"}) user.addProperty(k, need(s(q, k), "请完善支付宝信息"));
                return ok(null);
            case "userlogoff":
                user.addProperty("deleted", "1");
                tokens.values().removeIf(uid::equals);
                return ok(null);
            case "saveServerOrder":
                return saveServerOrder(q, user);
            case "saveProductOrder":
                return saveProductOrder(q, user);
            case "payServerOrder":
            case "payProdOrder": {
                String col = m.equals("payServerOrder") ? "serverOrders" : "prodOrders";
                JsonObject o = own(col, first(q, "orderId", "id"), uid, "订单不存在");
                if (!"10".equals(s(o, "status"))) throw new Fail(500, "订单状态已变更");
                String pt = need(s(q, "payType"), "请选择支付方式");
                if ("3".equals(pt) && dec(s(user, "balance")).compareTo(dec(s(o, "dactMoney"))) < 0)
                    throw new Fail(500, "余额不足");
                return pay(o, pt, user);
            }
            case "cancelProdOrderById": {
                JsonObject o = own("prodOrders", first(q, "orderId", "id"), uid, "订单不存在");
                String st = s(o, "status");
                if (!"10".equals(st) && !"11".equals(st)) throw new Fail(500, "当前订单状态不可取消");
                undo(o, user, "11".equals(st));
                for (JsonObject sub : objs(o.getAsJsonArray("subs"))) {
                    JsonObject sku = sku(s(sub, "prodId"), s(sub, "specId"));
                    if (sku != null) sku.addProperty("stock", sku.get("stock").getAsInt() + Integer.parseInt(s(sub, "num")));
                }
                o.addProperty("status", "18");
                return ok(null);
            }
            case "cancelServerOrderById": {
                JsonObject o = own("serverOrders", first(q, "orderId", "id"), uid, "订单不存在");
                String st = s(o, "status");
                if (!Arrays.asList("10", "11", "12").contains(st)) throw new Fail(500, "当前订单状态不可取消");
                undo(o, user, !"10".equals(st));
                o.addProperty("status", "16");
                o.addProperty("cancelInfo", first(q, "cancelInfo", "info", "reason"));
                return ok(null);
            }
            case "saveProdOrderwan":
                return step("prodOrders", q, uid, "12", "13");
            case "saveServerOrderWanById":
                return step("serverOrders", q, uid, "13", "14");
            case "saveEvaluate": {
                boolean svc = "1".equals(s(q, "type"));
                JsonObject o = own(svc ? "serverOrders" : "prodOrders", first(q, "orderId", "id"), uid, "订单不存在");
                if (!(svc ? "14" : "13").equals(s(o, "status"))) throw new Fail(500, "当前订单不可评价");
                o.addProperty("status", svc ? "15" : "14");
                JsonObject e = q.deepCopy();
                e.remove("id");
                e.addProperty("orderId", s(o, "id"));
                add("evaluates", e, uid, true);
                return ok(null);
            }
            case "addServerOrderRefund": {
                JsonObject o = own("serverOrders", first(q, "orderId", "id"), uid, "订单不存在");
                if (!Arrays.asList("13", "14").contains(s(o, "status"))) throw new Fail(500, "当前订单不可申请售后");
                put(o, "prevStatus", s(o, "status"), "status", "17", "tuiInfo", need(first(q, "tuiInfo", "info"), "请选择原因"),
                        "tuiContent", s(q, "tuiContent"));
                detail("serverRefundDetails", "orderId", s(o, "id"), "提交售后申请（" + s(o, "tuiInfo") + "），等待平台审核");
                return ok(null);
            }
            case "addProdOrderRefund":
                return addRefund(q, uid);
            case "saveRefundTuih": {
                JsonObject r = own("refunds", s(q, "refundId"), uid, "售后单不存在");
                if (!"4".equals(s(r, "status"))) throw new Fail(500, "当前售后状态不可填写物流");
                put(r, "kdname", need(s(q, "kdName"), "请填写快递公司"), "kdno", need(s(q, "kdNo"), "请填写快递单号"), "status", "5");
                detail("refundDetails", "refundId", s(r, "id"),
                        "买家已寄回商品（" + s(r, "kdname") + " " + s(r, "kdno") + "），等待商家收货");
                return ok(r);
            }
            case "cancelRefundById": {
                JsonObject r = own("refunds", s(q, "refundId"), uid, "售后单不存在");
                if (!Arrays.asList("1", "4", "5").contains(s(r, "status"))) throw new Fail(500, "当前售后状态不可撤销");
                r.addProperty("status", "7");
                JsonObject o = find("prodOrders", s(r, "orderId"));
                Set<String> ids = new HashSet<>();
                for (JsonObject sub : objs(r.getAsJsonArray("subs"))) ids.add(s(sub, "subId"));
                for (JsonObject sub : objs(o.getAsJsonArray("subs")))
                    if (ids.contains(s(sub, "subId"))) sub.addProperty("status", "1");
                boolean active = false;
                for (JsonObject x : mine("refunds", uid))
                    active |= s(o, "id").equals(s(x, "orderId")) && Arrays.asList("1", "4", "5").contains(s(x, "status"));
                if (!active) o.addProperty("status", s(o, "prevStatus"));
                detail("refundDetails", "refundId", s(r, "id"), "买家已撤销退款申请");
                return ok(null);
            }
            case "payBalanceChong": {
                JsonObject c = find("chongsets", s(q, "chongSetId"));
                BigDecimal money = c != null ? dec(s(c, "money")) : dec(s(q, "money"));
                if (money.signum() <= 0) throw new Fail(500, "请选择充值金额");
                return unpaid(ok(null), "CZ" + System.currentTimeMillis(), money);
            }
            case "applyBalanceTixian": {
                BigDecimal money = dec(s(q, "tiMoney"));
                if (s(user, "zfbZh") == null || s(user, "zfbZh").isEmpty()) throw new Fail(500, "请先绑定支付宝");
                if (money.compareTo(dec(param("5"))) < 0) throw new Fail(500, "最低提现金额" + param("5"));
                if (money.compareTo(dec(param("6"))) > 0) throw new Fail(500, "最高提现金额" + param("6"));
                if (money.compareTo(dec(s(user, "balance"))) > 0) throw new Fail(500, "余额不足");
                user.addProperty("balance", money(dec(s(user, "balance")).subtract(money)));
                String real = money(money.multiply(dec(param("7"))).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                bill(uid, "余额提现（实际到账" + real + "）", money.negate(), "3");
                return ok(null);
            }
            case "imUsers":
            case "imGroups": {
                boolean u = m.equals("imUsers");
                JsonArray want = q.getAsJsonArray(u ? "userIds" : "groupIds");
                List<JsonObject> li = all(u ? "imUsers" : "imGroups");
                li.removeIf(o -> want != null && !want.contains(o.get(u ? "uid" : "id")));
                return page(li, q);
            }
            case "imFriends": {
                List<JsonObject> li = all("imUsers");
                li.removeIf(o -> uid.equals(s(o, "uid")));
                return page(li, q);
            }
            case "imSend":
                add("messages", put(new JsonObject(), "to", need(s(q, "to"), "缺少接收人"), "content", s(q, "data")), uid, false);
                return ok(null);
        }
        throw new Fail(404, "未知接口：" + m);
    }

    private JsonObject login(JsonObject q) {
        for (JsonObject u : all("users")) {
            if (s(u, "phone").equals(s(q, "phone"))) {
                if (!s(u, "password").equals(s(q, "password"))) break;
                if ("1".equals(s(u, "deleted"))) throw new Fail(500, "账号已注销");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s(u, "id"));
                JsonObject copy = u.deepCopy();
                copy.remove("password");
                JsonObject r = ok(copy);
                r.addProperty("value", token);
                r.addProperty("userSig", "sig_" + s(u, "uid"));
                return r;
            }
        }
        throw new Fail(500, "手机号或密码错误");
    }

    private JsonObject upload(HttpExchange ex, byte[] body) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.contains("boundary=")) throw new Fail(500, "请选择文件");
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int part = latin.indexOf(boundary), head = latin.indexOf("\r\n\r\n", part);
        int end = latin.indexOf("\r\n" + boundary, head);
        if (part < 0 || head < 0 || end < 0) throw new Fail(500, "请选择文件");
        String headers = latin.substring(part, head);
        int fn = headers.indexOf("filename=\"");
        String orig = fn < 0 ? "" : headers.substring(fn + 10, headers.indexOf('"', fn + 10));
        String ext = orig.contains(".") ? orig.substring(orig.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "u" + (++seq) + ext;
        files.put(name, Arrays.copyOfRange(body, head + 4, end));
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "success");
        r.addProperty("result", "http://" + (host == null ? "127.0.0.1:" + port : host) + "/files/" + name);
        return r;
    }

    private JsonObject list(String col, JsonObject q, String uid) {
        List<JsonObject> src = OWNED.contains(col) ? mine(col, uid) : all(col), items = new ArrayList<>();
        for (JsonObject o : src) {
            boolean keep = true;
            for (String k : q.keySet()) {
                if (k.equals("pageNo") || k.equals("pageSize") || !q.get(k).isJsonPrimitive()) continue;
                String v = s(q, k);
                if (v.isEmpty() || src.stream().noneMatch(x -> x.has(k))) continue;
                keep &= Arrays.asList(v.split(",")).contains(s(o, k));
            }
            if (keep) items.add(o);
        }
        return page(items, q);
    }

    private JsonObject page(List<JsonObject> items, JsonObject q) {
        JsonObject r = ok(null);
        JsonArray out = new JsonArray();
        int total = 1;
        if (s(q, "pageNo") != null) {
            int no = Math.max(1, (int) Double.parseDouble(s(q, "pageNo")));
            int size = s(q, "pageSize") == null ? 10 : (int) Double.parseDouble(s(q, "pageSize"));
            total = (items.size() + size - 1) / size;
            items = items.subList(Math.min(items.size(), (no - 1) * size), Math.min(items.size(), no * size));
        }
        items.forEach(out::add);
        r.add("dataList", out);
        r.addProperty("totalPage", total);
        return r;
    }

    private JsonObject coupons(JsonObject q, String uid) {
        if (!"1".equals(s(q, "center"))) return list("myCoupons", q, uid);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : all("coupons")) {
            JsonObject x = c.deepCopy();
            x.addProperty("isLing", "0");
            for (JsonObject mc : mine("myCoupons", uid)) if (s(c, "id").equals(s(mc, "couponId"))) x.addProperty("isLing", "1");
            items.add(x);
        }
        return page(items, q);
    }

    private JsonObject activities(JsonObject q, String uid) {
        Set<String> signed = new HashSet<>();
        for (JsonObject sg : mine("signs", uid)) signed.add(s(sg, "activityId"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : all("activities")) {
            if ("1".equals(s(q, "type")) && !signed.contains(s(a, "id"))) continue;
            JsonObject x = a.deepCopy();
            x.addProperty("status", signed.contains(s(a, "id")) ? "1" : "0");
            items.add(x);
        }
        return page(items, q);
    }

    private JsonObject saveAddr(String col, JsonObject q, String uid) {
        JsonObject o = s(q, "id") == null ? add(col, new JsonObject(), uid, false) : own(col, s(q, "id"), uid, "地址不存在");
        need(s(q, "name"), "请填写联系人");
        need(s(q, "phone"), "请填写联系电话");
        for (String k : q.keySet()) if (!k.equals("id") && !k.equals("uid")) o.add(k, q.get(k));
        if ("1".equals(s(o, "isDefault")))
            for (JsonObject x : mine(col, uid)) if (x != o) x.addProperty("isDefault", "0");
        return ok(null);
    }

    private JsonObject del(String col, String id, String uid) {
        JsonObject o = own(col, id, uid, "数据不存在");
        db.getAsJsonArray(col).remove(o);
        return ok(null);
    }

    private JsonObject addCart(JsonObject q, String uid) {
        JsonObject p = need(find("prods", s(q, "prodId")), "商品不存在");
        JsonObject sku = need(sku(s(p, "id"), s(q, "specId")), "请选择规格");
        int num = Integer.parseInt(need(s(q, "num"), "请选择数量"));
        JsonObject row = null;
        for (JsonObject c : mine("cart", uid)) if (s(sku, "specId").equals(s(c, "specId"))) row = c;
        int total = num + (row == null ? 0 : Integer.parseInt(s(row, "num")));
        if (num < 1 || total > sku.get("stock").getAsInt()) throw new Fail(500, "库存不足");
        if (row == null) {
            row = add("cart", new JsonObject(), uid, true);
            put(row, "prodId", s(p, "id"), "prodName", s(p, "name"), "specId", s(sku, "specId"),
                    "specName", s(sku, "skuname"), "price", s(sku, "price"),
                    "img", s(sku, "img") != null ? s(sku, "img") : s(p, "img"));
        }
        row.addProperty("num", String.valueOf(total));
        return ok(null);
    }

    // ---------------------------------------------------------------- orders

    private JsonObject saveServerOrder(JsonObject q, JsonObject user) {
        String uid = s(user, "id");
        JsonObject svc = need(find("services", s(q, "serverId")), "服务不存在");
        JsonObject spec = null;
        for (JsonObject x : objs(svc.getAsJsonArray("skuList"))) if (s(x, "specId").equals(s(q, "specId"))) spec = x;
        need(spec, "请选择规格");
        JsonObject pei = own("peiAddrs", s(q, "peiId"), uid, "请选择地址");
        JsonObject jiu = own("visitors", s(q, "jiuId"), uid, "请选择下单人");
        int num = Integer.parseInt(need(s(q, "num"), "请选择数量"));
        if (num < 1) throw new Fail(500, "请选择数量");
        BigDecimal total = dec(s(spec, "price")).multiply(new BigDecimal(num));
        JsonObject o = settle(q, user, total, "1", "FW");
        put(o, "serverId", s(svc, "id"), "serverName", s(svc, "name"), "serverImg", s(svc, "img"),
                "specId", s(spec, "specId"), "specName", s(spec, "specName"), "num", String.valueOf(num),
                "price", s(spec, "price"), "serverTime", s(q, "serverTime"), "sex", s(q, "sex"), "peiId", s(pei, "id"),
                "peiName", s(pei, "name"), "peiPhone", s(pei, "phone"),
                "peiAddress", s(pei, "sprovince") + s(pei, "scity") + s(pei, "sregion") + s(pei, "saddress"),
                "jiuId", s(jiu, "id"), "jiuName", s(jiu, "name"), "jiuPhone", s(jiu, "phone"));
        add("serverOrders", o, uid, true);
        return pay(o, s(q, "payType"), user);
    }

    private JsonObject saveProductOrder(JsonObject q, JsonObject user) {
        String uid = s(user, "id");
        JsonObject addr = own("prodAddrs", s(q, "addId"), uid, "请选择地址");
        JsonArray subs = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        Map<JsonObject, Integer> take = new IdentityHashMap<>();
        for (JsonObject line : objs(q.getAsJsonArray("prods"))) {
            JsonObject sku = need(sku(s(line, "prodId"), s(line, "specId")), "商品规格不存在");
            JsonObject p = find("prods", s(sku, "prodId"));
            int num = Integer.parseInt(need(s(line, "num"), "请选择数量"));
            take.merge(sku, num, Integer::sum);
            if (num < 1 || take.get(sku) > sku.get("stock").getAsInt()) throw new Fail(500, s(p, "name") + " 库存不足");
            subs.add(put(new JsonObject(), "subId", "sub" + (++seq), "prodId", s(p, "id"), "prodName", s(p, "name"),
                    "specId", s(sku, "specId"), "specName", s(sku, "skuname"), "price", s(sku, "price"), "num", String.valueOf(num),
                    "img", s(sku, "img") != null ? s(sku, "img") : s(p, "img"), "status", "1"));
            total = total.add(dec(s(sku, "price")).multiply(new BigDecimal(num)));
        }
        if (subs.size() == 0) throw new Fail(500, "请选择商品");
        JsonObject o = settle(q, user, total, "2", "SC");
        take.forEach((sku, n) -> sku.addProperty("stock", sku.get("stock").getAsInt() - n));
        if (s(q, "cartIds") != null) {
            List<String> ids = Arrays.asList(s(q, "cartIds").split(","));
            db.getAsJsonArray("cart").asList()
                    .removeIf(c -> uid.equals(s(c.getAsJsonObject(), "uid")) && ids.contains(s(c.getAsJsonObject(), "id")));
        }
        o.add("subs", subs);
        put(o, "name", s(addr, "name"), "phone", s(addr, "phone"),
                "address", s(addr, "sprovince") + s(addr, "scity") + s(addr, "sregion") + s(addr, "saddress"));
        add("prodOrders", o, uid, true);
        return pay(o, s(q, "payType"), user);
    }

    /** Prices an order: coupon, then points (param 12 points per yuan); checks the balance for payType 3. */
    private JsonObject settle(JsonObject q, JsonObject user, BigDecimal total, String kind, String prefix) {
        String uid = s(user, "id");
        JsonObject coupon = null;
        BigDecimal rest = total, cm = BigDecimal.ZERO;
        if (s(q, "couponId") != null && !s(q, "couponId").isEmpty()) {
            coupon = own("myCoupons", s(q, "couponId"), uid, "优惠券不存在");
            if (!"1".equals(s(coupon, "status")) || !kind.equals(s(coupon, "type"))
                    || total.compareTo(dec(s(coupon, "manMoney"))) < 0) throw new Fail(500, "优惠券不可用");
            cm = dec(s(coupon, "money")).min(total);
            rest = total.subtract(cm);
        }
        int pts = s(q, "integral") == null || s(q, "integral").isEmpty() ? 0 : Integer.parseInt(s(q, "integral"));
        int bili = Integer.parseInt(param("12"));
        if (pts > 0) {
            if (pts > Integer.parseInt(s(user, "integral"))) throw new Fail(500, "积分不足");
            if (pts % bili != 0 || pts / bili > rest.intValue()) throw new Fail(500, "积分抵扣金额有误");
            rest = rest.subtract(new BigDecimal(pts / bili));
        }
        String payType = need(s(q, "payType"), "请选择支付方式");
        if ("3".equals(payType) && dec(s(user, "balance")).compareTo(rest) < 0) throw new Fail(500, "余额不足");
        if (coupon != null) coupon.addProperty("status", "2");
        if (pts > 0) points(user, -pts, "订单积分抵扣");
        String no = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
        return put(new JsonObject(), "orderNo", no, "status", "10", "payType", payType, "totalFee", money(total),
                "couponId", coupon == null ? "" : s(coupon, "id"), "couponMoney", money(cm), "integral", String.valueOf(pts),
                "dactMoney", money(rest), "remark", s(q, "remark"));
    }

    /** payType 3 takes the balance at once; WeChat (1) and Alipay (2) answer a prepay that no SDK accepts: the order stays unpaid. */
    private JsonObject pay(JsonObject o, String payType, JsonObject user) {
        o.addProperty("payType", payType);
        if (!"3".equals(payType)) return unpaid(ok(s(o, "id")), s(o, "orderNo"), dec(s(o, "dactMoney")));
        BigDecimal money = dec(s(o, "dactMoney"));
        user.addProperty("balance", money(dec(s(user, "balance")).subtract(money)));
        bill(s(user, "id"), (s(o, "orderNo").startsWith("FW") ? "服务" : "商城") + "订单支付", money.negate(), "2");
        o.addProperty("status", "11");
        o.addProperty("payDate", now());
        return ok(s(o, "id"));
    }

    private JsonObject unpaid(JsonObject r, String orderNo, BigDecimal money) {
        JsonObject wx = new JsonObject();
        for (String k : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"}) wx.addProperty(k, "");
        r.add("prepayInfo", wx);
        r.addProperty("prepayInfo1", "app_id=&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + orderNo
                + "\",\"total_amount\":\"" + money(money) + "\"}&sign=");
        return r;
    }

    /** Gives back coupon, points and (when paid) the money of a cancelled order. */
    private void undo(JsonObject o, JsonObject user, boolean paid) {
        if (first(o, "couponId") != null) find("myCoupons", s(o, "couponId")).addProperty("status", "1");
        int pts = Integer.parseInt(s(o, "integral") == null ? "0" : s(o, "integral"));
        if (pts > 0) points(user, pts, "取消订单退还积分");
        if (paid && "3".equals(s(o, "payType"))) {
            user.addProperty("balance", money(dec(s(user, "balance")).add(dec(s(o, "dactMoney")))));
            bill(s(user, "id"), "订单取消退款", dec(s(o, "dactMoney")), "4");
        }
    }

    private JsonObject step(String col, JsonObject q, String uid, String from, String to) {
        JsonObject o = own(col, first(q, "orderId", "id"), uid, "订单不存在");
        if (!from.equals(s(o, "status"))) throw new Fail(500, "订单状态已变更");
        o.addProperty("status", to);
        return ok(null);
    }

    private JsonObject addRefund(JsonObject q, String uid) {
        JsonObject o = own("prodOrders", first(q, "orderId", "id"), uid, "订单不存在");
        if (!Arrays.asList("12", "13", "15").contains(s(o, "status"))) throw new Fail(500, "当前订单不可申请售后");
        List<String> ids = new ArrayList<>();
        for (JsonElement e : q.has("subIds") ? q.getAsJsonArray("subIds") : new JsonArray()) ids.add(e.getAsString());
        JsonArray subs = new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject sub : objs(o.getAsJsonArray("subs"))) {
            if (!ids.contains(s(sub, "subId"))) continue;
            if (!"1".equals(s(sub, "status"))) throw new Fail(500, "该商品已申请退款");
            sub.addProperty("status", "2");
            subs.add(sub.deepCopy());
            sum = sum.add(dec(s(sub, "price")).multiply(dec(s(sub, "num"))));
        }
        if (subs.size() == 0) throw new Fail(500, "请选择退款商品");
        String type = need(s(q, "type"), "请选择退款方式");
        BigDecimal ratio = dec(s(o, "dactMoney")).divide(dec(s(o, "totalFee")), 6, RoundingMode.HALF_UP);
        JsonObject r = put(new JsonObject(), "orderId", s(o, "id"), "orderNo", s(o, "orderNo"), "type", type,
                "issh", s(q, "issh"), "tuiInfo", need(s(q, "tuiInfo"), "请选择原因"), "tuiContent", s(q, "tuiContent"));
        JsonArray imgs = new JsonArray();
        if (s(q, "tuiImg") != null) for (String u : s(q, "tuiImg").split("\\|")) if (!u.isEmpty()) imgs.add(u);
        r.add("tuiImgs", imgs);
        r.add("subs", subs);
        r.addProperty("tuiMoney", money(sum.multiply(ratio)));
        r.addProperty("status", "2".equals(type) ? "4" : "1");
        JsonObject ra = all("returnAddress").get(0);
        for (String k : new String[]{"rname", "rphone", "raddress"}) r.addProperty(k, "2".equals(type) ? s(ra, k) : "");
        add("refunds", r, uid, true);
        r.addProperty("refundId", s(r, "id"));
        if (!"15".equals(s(o, "status"))) o.addProperty("prevStatus", s(o, "status"));
        o.addProperty("status", "15");
        detail("refundDetails", "refundId", s(r, "id"),
                "提交" + ("2".equals(type) ? "退货退款" : "仅退款") + "申请：" + s(r, "tuiInfo"));
        if ("2".equals(type)) detail("refundDetails", "refundId", s(r, "id"), "商家已同意退货，请寄回商品并填写物流信息");
        return ok(null);
    }

    // ---------------------------------------------------------------- helpers

    private void detail(String col, String key, String id, String info) {
        add(col, put(new JsonObject(), key, id, "info", info, "date", now()), null, false);
    }

    private void bill(String uid, String title, BigDecimal money, String type) {
        String sign = money.signum() >= 0 ? "+" : "";
        add("bills", put(new JsonObject(), "title", title, "money", sign + money(money), "type", type), uid, true);
    }

    private void points(JsonObject user, int n, String title) {
        user.addProperty("integral", String.valueOf(Integer.parseInt(s(user, "integral")) + n));
        add("integrals", put(new JsonObject(), "title", title, "num", (n > 0 ? "+" : "") + n), s(user, "id"), true);
    }

    private String param(String id) {
        return s(find("params", id), "value");
    }

    private JsonObject sku(String prodId, String specId) {
        for (JsonObject p : all("prods")) {
            if (prodId != null && !prodId.equals(s(p, "id"))) continue;
            for (JsonObject k : objs(p.getAsJsonArray("skuList")))
                if (s(k, "specId").equals(specId)) {
                    k.addProperty("prodId", s(p, "id"));
                    return k;
                }
        }
        return null;
    }

    private JsonObject add(String col, JsonObject o, String uid, boolean front) {
        if (!o.has("id")) o.addProperty("id", col.substring(0, 2) + (++seq));
        if (uid != null) o.addProperty("uid", uid);
        if (!o.has("createDate")) o.addProperty("createDate", now());
        JsonArray arr = db.has(col) ? db.getAsJsonArray(col) : new JsonArray();
        List<JsonElement> l = arr.asList();
        if (front) l.add(0, o);
        else l.add(o);
        db.add(col, arr);
        return o;
    }

    private JsonObject own(String col, String id, String uid, String msg) {
        JsonObject o = find(col, id);
        if (o == null || !uid.equals(s(o, "uid"))) throw new Fail(500, msg);
        return o;
    }

    private JsonObject find(String col, String id) {
        if (id == null) return null;
        for (JsonObject o : all(col)) if (id.equals(s(o, "id"))) return o;
        return null;
    }

    private List<JsonObject> all(String col) {
        return objs(db.has(col) ? db.getAsJsonArray(col) : new JsonArray());
    }

    private List<JsonObject> mine(String col, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all(col)) if (uid.equals(s(o, "uid"))) l.add(o);
        return l;
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> concat(List<JsonObject> a, List<JsonObject> b) {
        a.addAll(b);
        return a;
    }

    private static JsonObject json(byte[] body) {
        String t = new String(body, StandardCharsets.UTF_8).trim();
        return t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
    }

    private static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        if (!e.isJsonPrimitive()) return e.toString();
        String v = e.getAsString();
        return e.getAsJsonPrimitive().isNumber() && v.endsWith(".0") ? v.substring(0, v.length() - 2) : v;
    }

    private static String first(JsonObject q, String... keys) {
        for (String k : keys) if (s(q, k) != null && !s(q, k).isEmpty()) return s(q, k);
        return null;
    }

    private static <T> T need(T v, String msg) {
        if (v == null || (v instanceof String && ((String) v).trim().isEmpty())) throw new Fail(500, msg);
        return v;
    }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.replace("+", ""));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject put(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject ok(Object result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "success");
        if (result instanceof JsonElement) r.add("result", (JsonElement) result);
        else if (result != null) r.addProperty("result", result.toString());
        return r;
    }
}
