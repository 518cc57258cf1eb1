/*
 * Stand-in for the app's server (which can't be had here), written from the app's callers: the
 * routes of com.cynelin.controller and the fields each screen reads from the replies. Members,
 * codes, cards, invests, transactions, sign-ins and uploads live in memory, starting from
 * /stub/data.json; static files come from /stub/files on the class path.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    private static final String API = "/jrzh/mobile/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String SETTLED = "已结清";

    private final int port;
    private final Random random = new Random();
    private HttpServer http;
    private JSONObject data;                                   // banks, banners, bids, members, serverAppVersion
    private final Map<String, String> codes = new HashMap<>();  // mobile -> last code sent
    private final Map<String, byte[]> files = new HashMap<>();  // uploaded photos and QR codes by path
    private int seq;

    /** A request the server turns down: status "0" with the reason. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    public AppServer(int port) {
        this.port = port;
        reset();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent by SMS to mobile and not used yet, as the phone's owner reads it. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void reset() {
        try (InputStream in = AppServer.class.getResourceAsStream("/stub/data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        codes.clear();
        files.clear();
        seq = 0;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in app server on http://127.0.0.1:" + server.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        if (path.startsWith(API) && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> p = new HashMap<>();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                multipart(raw, ct, p);
            } else {
                form(new String(raw, UTF_8), p);
            }
            form(ex.getRequestURI().getRawQuery(), p);
            String route = path.substring(API.length());
            JSONObject reply = new JSONObject(true);
            try {
                JSONObject object;
                synchronized (this) {
                    object = route(route, p);
                }
                if (object == null) {
                    code = 404;
                    throw new Refusal("接口不存在");
                }
                reply.put("status", "1");
                reply.put("message", object.remove("message"));
                object.put("method", route.substring(route.lastIndexOf('/') + 1));
                reply.put("object", object);
            } catch (Refusal r) {
                reply.put("status", "0");
                reply.put("message", r.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                reply.put("status", "0");
                reply.put("message", "服务器内部错误");
            }
            body = reply.toJSONString().getBytes(UTF_8);
        } else {
            synchronized (this) {
                body = files.get(path);
            }
            if (body == null && !path.contains("..")) {
                try (InputStream in = AppServer.class.getResourceAsStream("/stub/files" + path)) {
                    body = in == null ? null : in.readAllBytes();
                }
            }
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "application/octet-stream";
            if (body == null) {
                code = 404;
                type = "text/plain";
                body = "not found".getBytes(UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** Text parts go in under their names; a file part's bytes under "file" (as ISO-8859-1) and its name under "fileName". */
    private static void multipart(byte[] raw, String type, Map<String, String> p) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(h, 0)));
            if (h < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (file.find()) {
                p.put("file", content);
                p.put("fileName", file.group(1));
            } else {
                p.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- routes

    /** The reply's object for a route (its "message" moved up by serve), or null for an unknown route. */
    private JSONObject route(String route, Map<String, String> p) {
        switch (route) {
            case "member/sendMobileMsg": return sendMobileMsg(p);
            case "member/register": return register(p);
            case "member/login": {
                JSONObject m = byMobile(p.get("mobile"));
                check(m != null && m.getString("password").equals(p.get("password")), "用户名或密码错误");
                return obj("登录成功", "userId", m.getString("userId"));
            }
            case "member/setInformation": return setInformation(p);
            case "member/bankList": return obj("获取成功", "bankList", data.getJSONArray("banks"));
            case "member/passwordChange": return passwordChange(p);
            case "member/payPasswordChange": {
                JSONObject m = member(p);
                check(m.getString("mobile").equals(p.get("mobile")), "手机号与账号不符");
                check(p.getOrDefault("payPassword", "").matches("\\d{6}"), "交易密码为6位数字");
                useCode(p.get("mobile"), p.get("code"));
                m.put("payPassword", p.get("payPassword"));
                return obj("交易密码设置成功");
            }
            case "member/authenticationInfo": {
                JSONObject m = member(p);
                return obj("获取成功", "ifAuthentication", String.valueOf(m.containsKey("realName")),
                        "realName", m.getString("realName"), "idNum", m.getString("idNum"));
            }
            case "member/authentication": {
                JSONObject m = member(p);
                check(!m.containsKey("realName"), "已完成实名认证");
                check(has(p.get("realName")), "请输入真实姓名");
                check(p.getOrDefault("idNum", "").matches("\\d{15}|\\d{17}[\\dXx]"), "身份证号格式不正确");
                m.put("realName", p.get("realName").trim());
                m.put("idNum", p.get("idNum"));
                return obj("实名认证成功");
            }
            case "member/memberInfo": {
                JSONObject m = member(p);
                return obj("获取成功", "ifAuthentication", String.valueOf(m.containsKey("realName")),
                        "ifSetPayPassword", String.valueOf(m.containsKey("payPassword")), "mobile", m.getString("mobile"),
                        "memberHeadPhoto", m.getOrDefault("headPhoto", "/public/images/default.png"));
            }
            case "member/upload": {
                JSONObject m = member(p);
                check(p.containsKey("file"), "请选择图片");
                String model = p.get("model"), name = p.get("fileName");
                check("1".equals(model) || "2".equals(model), "上传类型有误");
                String path = "/public/upload/" + ("1".equals(model) ? "head/" : "idcard/") + m.getString("userId") + "_"
                        + (++seq) + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".png");
                files.put(path, p.get("file").getBytes(ISO_8859_1));
                if ("1".equals(model)) {
                    m.put("headPhoto", path);
                }
                return obj("上传成功", "filePath", path);
            }
            case "member/accountInformation": return accountInformation(member(p));
            case "member/getMemberBalance": return obj("获取成功", "balance", fmt(balance(member(p))));
            case "member/transactionRecord": {
                List<JSONObject> all = arr(member(p), "transactions");
                return obj("获取成功", "currPage", page(p), "transactionList", page(all, p, 10));
            }
            case "member/investBill": return investBill(member(p), p);
            case "member/myBankList": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : arr(member(p), "cards")) {
                    list.add(obj(null, "strBankName", bankName(c.getString("bankCode")), "account", c.getString("bankNum"),
                            "strIfStarStatus", c.getBooleanValue("inUse") ? "使用中" : "未使用"));
                }
                return obj("获取成功", "bankList", list);
            }
            case "member/useBank": {
                JSONObject m = member(p), card = card(m, p.get("bankNum"));
                for (JSONObject c : arr(m, "cards")) {
                    c.put("inUse", c == card);
                }
                return obj("设置成功");
            }
            case "member/delBank": {
                JSONObject m = member(p), card = card(m, p.get("bankNum"));
                List<JSONObject> cards = arr(m, "cards");
                cards.remove(card);
                if (card.getBooleanValue("inUse") && !cards.isEmpty()) {
                    cards.get(0).put("inUse", true);
                }
                return obj("解绑成功");
            }
            case "member/addBank": {
                JSONObject m = member(p);
                check(m.containsKey("realName"), "请先实名认证");
                check(m.getString("realName").equals(p.get("realName")), "持卡人姓名与实名信息不符");
                addCard(m, p.get("bankCode"), p.get("bankNum"));
                return obj("绑定成功");
            }
            case "member/getRealName": return obj("获取成功", "realName", member(p).getString("realName"));
            case "member/withdrawal": {
                JSONObject m = member(p);
                BigDecimal amount = amount(p.get("amount"));
                JSONObject card = card(m, p.get("bankNum"));
                payPassword(m, p.get("payPassword"));
                check(amount.compareTo(balance(m)) <= 0, "余额不足");
                m.put("balance", fmt(balance(m).subtract(amount)));
                String num = card.getString("bankNum");
                record(m, "提现", amount.negate(), "提现至" + bankName(card.getString("bankCode")) + "(尾号"
                        + num.substring(num.length() - 4) + ")");
                return obj("提现申请成功", "balance", m.getString("balance"));
            }
            case "recharge/getRechargeJsonTl": {
                JSONObject m = member(p);
                BigDecimal amount = amount(p.get("amount"));
                JSONObject card = card(m, p.get("bankNum"));
                payPassword(m, p.get("payPassword"));
                String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                JSONObject order = obj(null, "orderNo", "R" + now + (++seq), "orderAmount", fmt(amount),
                        "orderDatetime", now, "cardNo", card.getString("bankNum"), "userId", m.getString("userId"));
                return obj("订单已生成", "payJson", order.toJSONString());
            }
            case "member/userPromotion": return userPromotion(member(p), p);
            case "member/qrCode": return qrCode(member(p));
            case "member/signIn": {
                JSONObject m = member(p);
                String today = LocalDate.now().toString();
                List<Object> days = m.getJSONArray("signIns");
                check(!days.contains(today), "今日已签到");
                days.add(today);
                return obj("签到成功", "date", today);
            }
            case "member/getSignIn": {
                JSONObject m = member(p);
                String today = LocalDate.now().toString();
                List<JSONObject> history = new ArrayList<>();
                for (Object d : m.getJSONArray("signIns")) {
                    history.add(obj(null, "date", d));
                }
                return obj("获取成功", "isSign", String.valueOf(m.getJSONArray("signIns").contains(today)),
                        "today", today, "historySigninList", history);
            }
            case "tool/calculate": return calculate(p);
            case "product/hotBid": {
                for (JSONObject b : arr(data, "bids")) {
                    if (remain(b).signum() > 0 && !b.containsKey("preReleaseTime")) {
                        return obj("获取成功", "bannerList", data.getJSONArray("banners"), "bid", bidView(b));
                    }
                }
                throw new Refusal("暂无可投项目");
            }
            case "product/investHome": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject b : page(arr(data, "bids"), p, 10)) {
                    list.add(bidView(b));
                }
                return obj("获取成功", "currPage", page(p), "listBid", list);
            }
            case "product/productDetail": return obj("获取成功", "bid", bidView(bid(p.get("bidId"))));
            case "product/confirmInvest": return confirmInvest(member(p), p);
            case "product/guarantee": {
                JSONObject b = bid(p.get("bidId"));
                check(b.getBooleanValue("isGuarantee"), "该项目无担保机构");
                return obj("获取成功", "guaranteeView", b.getJSONObject("guarantee"));
            }
            case "appversion/appversion": return obj("获取成功", "serverAppVersion", data.getString("serverAppVersion"));
            default: return null;
        }
    }

    private JSONObject sendMobileMsg(Map<String, String> p) {
        String mobile = p.get("mobile"), method = p.get("method");
        check(mobile != null && mobile.matches("1\\d{10}"), "请输入正确的手机号");
        boolean known = byMobile(mobile) != null;
        check(!"1".equals(method) || !known, "该手机号已注册");
        check(!"2".equals(method) || known, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);   // the code reaches the phone, not the app
        return obj("验证码已发送");
    }

    private JSONObject register(Map<String, String> p) {
        String mobile = p.get("mobile"), invitation = p.getOrDefault("invitationCode", "").trim();
        check(mobile != null && mobile.matches("1\\d{10}"), "请输入正确的手机号");
        check(byMobile(mobile) == null, "该手机号已注册");
        check(has(p.get("password")), "密码不能为空");
        check(invitation.isEmpty() || byMobile(invitation) != null, "邀请码不存在");
        useCode(mobile, p.get("code"));
        int id = 0;
        for (JSONObject m : arr(data, "members")) {
            id = Math.max(id, m.getIntValue("userId"));
        }
        JSONObject m = obj(null, "userId", String.valueOf(id + 1), "mobile", mobile, "password", p.get("password"),
                "balance", "0.00", "registerTime", LocalDateTime.now().format(TIME), "invitationCode", invitation,
                "cards", new JSONArray(), "invests", new JSONArray(), "transactions", new JSONArray(), "signIns", new JSONArray());
        arr(data, "members").add(m);
        return obj("注册成功", "userId", m.getString("userId"));
    }

    private JSONObject setInformation(Map<String, String> p) {
        JSONObject m = member(p);
        check(has(p.get("realName")), "姓名不能为空");
        check(p.getOrDefault("idNum", "").matches("\\d{15}|\\d{17}[\\dXx]"), "身份证号格式不正确");
        check(p.getOrDefault("payPassword", "").matches("\\d{6}"), "交易密码为6位数字");
        check(m.getString("mobile").equals(p.get("mobile")), "手机号与账号不符");
        bankName(p.get("bankCode"));
        check(p.getOrDefault("bankNum", "").matches("\\d{12,19}"), "银行卡号不正确");
        useCode(p.get("mobile"), p.get("code"));
        m.put("realName", p.get("realName").trim());
        m.put("idNum", p.get("idNum"));
        m.put("payPassword", p.get("payPassword"));
        addCard(m, p.get("bankCode"), p.get("bankNum"));
        return obj("信息设置成功");
    }

    private JSONObject passwordChange(Map<String, String> p) {
        JSONObject m = byMobile(p.get("mobile"));
        check(m != null, "该手机号未注册");
        for (JSONObject o : arr(data, "members")) {
            check(o == m || !o.getString("userId").equals(p.get("userId")), "手机号与账号不符");
        }
        check(has(p.get("password")), "密码不能为空");
        useCode(p.get("mobile"), p.get("code"));
        m.put("password", p.get("password"));
        return obj("登录密码修改成功");
    }

    private JSONObject accountInformation(JSONObject m) {
        BigDecimal freeze = BigDecimal.ZERO, invested = BigDecimal.ZERO, receive = BigDecimal.ZERO;
        for (JSONObject iv : arr(m, "invests")) {
            JSONObject b = bid(iv.getString("bidId")), view = investView(iv);
            BigDecimal amount = iv.getBigDecimal("amount");
            invested = invested.add(amount);
            if (remain(b).signum() > 0) {
                freeze = freeze.add(amount);      // held until the bid is full
            }
            if (!SETTLED.equals(view.getString("status"))) {
                receive = receive.add(amount).add(new BigDecimal(view.getString("needGetProfit")));
            }
        }
        BigDecimal available = balance(m);
        JSONObject info = obj(null, "available_balance", fmt(available), "current_balance", fmt(available.add(freeze)),
                "freeze", fmt(freeze), "receive_amount", fmt(receive), "investAmount", fmt(invested),
                "investCount", String.valueOf(arr(m, "invests").size()), "loan_amount", "0.00", "successLoanCount", "0",
                "total_amount", fmt(available.add(receive)));
        return obj("获取成功", "userAccuntInfo", info);
    }

    /** method "0": invests not yet settled (募集中, 回款中); "1": settled ones (已结清). */
    private JSONObject investBill(JSONObject m, Map<String, String> p) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject iv : arr(m, "invests")) {
            JSONObject view = investView(iv);
            if (SETTLED.equals(view.getString("status")) == "1".equals(p.get("method"))) {
                all.add(view);
            }
        }
        return obj("获取成功", "currPage", page(p), "investBillList", page(all, p, 10));
    }

    private JSONObject investView(JSONObject iv) {
        JSONObject b = bid(iv.getString("bidId"));
        BigDecimal amount = iv.getBigDecimal("amount");
        BigDecimal all = money(calc(way(b.getString("repaymentType")), b.getIntValue("period"), b.getString("periodUnit"),
                amount.doubleValue(), b.getDoubleValue("apr"))[0]).subtract(amount);
        BigDecimal got = new BigDecimal(iv.getOrDefault("hasGetProfit", "0").toString());
        LocalDate start = LocalDateTime.parse(iv.getString("time"), TIME).toLocalDate();
        int n = b.getIntValue("period");
        String unit = b.getString("periodUnit");
        LocalDate last = "日".equals(unit) ? start.plusDays(n) : "年".equals(unit) ? start.plusYears(n) : start.plusMonths(n);
        String status = remain(b).signum() > 0 ? "募集中" : got.compareTo(all) < 0 ? "回款中" : SETTLED;
        return obj(null, "bidId", b.getString("bidId"), "title", b.getString("title"), "amount", fmt(amount),
                "status", status, "lastRepayTime", last.toString(), "profitAll", fmt(all), "hasGetProfit", fmt(got),
                "needGetProfit", fmt(all.subtract(got)));
    }

    private JSONObject userPromotion(JSONObject m, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        int investors = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject o : arr(data, "members")) {
            if (m.getString("mobile").equals(o.getString("invitationCode"))) {
                List<JSONObject> invests = arr(o, "invests");
                investors += invests.isEmpty() ? 0 : 1;
                for (JSONObject iv : invests) {
                    sum = sum.add(iv.getBigDecimal("amount"));
                }
                String mobile = o.getString("mobile");
                rows.add(0, obj(null, "strTime", o.getString("registerTime").substring(0, 10),
                        "memberName", mobile.substring(0, 3) + "****" + mobile.substring(7),
                        "isInvestMember", invests.isEmpty() ? "否" : "是"));
            }
        }
        return obj("获取成功", "currPage", page(p), "promotionNum", String.valueOf(rows.size()),
                "investNum", String.valueOf(investors), "amountSum", fmt(sum), "listPromotion", page(rows, p, 10));
    }

    private JSONObject qrCode(JSONObject m) {
        String link = "http://127.0.0.1:" + getPort() + "/register?invitationCode=" + m.getString("mobile");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String path = "/public/qrcode/" + m.getString("userId") + ".png";
            files.put(path, png.toByteArray());
            return obj("获取成功", "qrCode", path);
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject calculate(Map<String, String> p) {
        int way;
        double amount, rate;
        int period;
        try {
            way = Integer.parseInt(p.get("repayWay"));
        } catch (RuntimeException e) {
            way = 0;
        }
        check(way >= 1 && way <= 3, "还款方式有误");
        check(p.get("periodUnit") != null && p.get("periodUnit").matches("[月年日]"), "借款期限单位有误");
        try {
            amount = Double.parseDouble(p.get("amount"));
            rate = Double.parseDouble(p.get("yearRate"));
            period = Integer.parseInt(p.get("period"));
        } catch (RuntimeException e) {
            throw new Refusal("请填写正确的金额、年化利率和期限");
        }
        check(amount > 0, "借款金额有误");
        check(rate > 0, "年利率有误");
        check(period > 0, "借款期限有误");
        double[] c = calc(way, period, p.get("periodUnit"), amount, rate);
        return obj("计算成功", "allPay", String.format("%.2f", c[0]), "monRate", String.format("%.2f", c[1]),
                "monPay", String.format("%.2f", c[2]));
    }

    /**
     * {total repayment, monthly interest, monthly payment} by the formulas of ProductInvestActivity.calculate():
     * way 1 按月还款、等额本息, 2 按月付息、到期还本, 3 一次性还款; a period in 日 earns apr/36000 a day.
     */
    static double[] calc(int way, int n, String unit, double money, double apr) {
        double r = apr / 1200, interest = mul(money, r);
        if ("日".equals(unit)) {
            return new double[]{money + mul(mul(apr / 36000, money), n), interest, interest};
        }
        if ("年".equals(unit)) {
            n = n * 12;
        }
        if (way == 1) {
            double pay = (mul(money, r) * Math.pow(1 + r, n)) / (Math.pow(1 + r, n) - 1);
            return new double[]{money(mul(pay, n)).doubleValue(), interest, pay};
        }
        return new double[]{new BigDecimal(Double.toString(money)).add(new BigDecimal(Double.toString(mul(interest, n))))
                .doubleValue(), interest, interest};
    }

    private static double mul(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    private static int way(String repaymentType) {
        return "按月还款、等额本息".equals(repaymentType) ? 1 : "按月付息、到期还本".equals(repaymentType) ? 2 : 3;
    }

    private JSONObject confirmInvest(JSONObject m, Map<String, String> p) {
        JSONObject b = bid(p.get("bidId"));
        check(!b.containsKey("preReleaseTime"), "项目尚未发布");
        check(remain(b).signum() > 0, "项目已满标");
        BigDecimal money;
        if (b.getBooleanValue("isCopy")) {
            BigDecimal shares;
            try {
                shares = new BigDecimal(p.get("amount"));
            } catch (RuntimeException e) {
                throw new Refusal("请输入正确的份数");
            }
            check(shares.signum() > 0 && shares.stripTrailingZeros().scale() <= 0, "请输入正确的份数");
            money = shares.multiply(b.getBigDecimal("averageInvestAmount"));
        } else {
            money = amount(p.get("amount"));
        }
        payPassword(m, p.get("password"));
        check(money.compareTo(b.getBigDecimal("minInvestAmount")) >= 0,
                "投资金额不能低于最低投资金额" + b.getString("minInvestAmount") + "元");
        check(money.compareTo(remain(b)) <= 0, "投资金额超过项目剩余可投金额");
        check(money.compareTo(balance(m)) <= 0, "余额不足");
        m.put("balance", fmt(balance(m).subtract(money)));
        b.put("remainAmount", remain(b).subtract(money).toPlainString());
        arr(m, "invests").add(0, obj(null, "bidId", b.getString("bidId"), "amount", fmt(money),
                "time", LocalDateTime.now().format(TIME), "hasGetProfit", "0.00"));
        record(m, "投资", money.negate(), "投资项目《" + b.getString("title") + "》");
        return obj("投资成功", "amount", fmt(money), "balance", m.getString("balance"));
    }

    // ---------------------------------------------------------------- state helpers

    private JSONObject member(Map<String, String> p) {
        check(has(p.get("userId")), "请先登录");
        for (JSONObject m : arr(data, "members")) {
            if (m.getString("userId").equals(p.get("userId"))) {
                return m;
            }
        }
        throw new Refusal("用户不存在");
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject m : arr(data, "members")) {
            if (m.getString("mobile").equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    private void useCode(String mobile, String code) {
        check(has(code) && code.equals(codes.get(mobile)), "验证码错误");
        codes.remove(mobile);
    }

    private static void payPassword(JSONObject m, String password) {
        check(m.containsKey("payPassword"), "请先设置交易密码");
        check(m.getString("payPassword").equals(password), "交易密码错误");
    }

    private String bankName(String code) {
        for (JSONObject bank : arr(data, "banks")) {
            if (bank.getString("code").equals(code)) {
                return bank.getString("name");
            }
        }
        throw new Refusal("请选择银行");
    }

    private JSONObject card(JSONObject m, String bankNum) {
        for (JSONObject c : arr(m, "cards")) {
            if (c.getString("bankNum").equals(bankNum)) {
                return c;
            }
        }
        throw new Refusal("银行卡不存在");
    }

    private void addCard(JSONObject m, String bankCode, String bankNum) {
        bankName(bankCode);
        check(bankNum != null && bankNum.matches("\\d{12,19}"), "银行卡号不正确");
        boolean inUse = true;
        for (JSONObject c : arr(m, "cards")) {
            check(!c.getString("bankNum").equals(bankNum), "该银行卡已绑定");
            inUse &= !c.getBooleanValue("inUse");
        }
        arr(m, "cards").add(obj(null, "bankCode", bankCode, "bankNum", bankNum, "inUse", inUse));
    }

    private static void record(JSONObject m, String operation, BigDecimal amount, String summary) {
        arr(m, "transactions").add(0, obj(null, "operation", operation, "time", LocalDateTime.now().format(TIME),
                "amount", fmt(amount), "summary", summary));
    }

    private JSONObject bid(String bidId) {
        for (JSONObject b : arr(data, "bids")) {
            if (b.getString("bidId").equals(bidId)) {
                return b;
            }
        }
        throw new Refusal("项目不存在");
    }

    private static BigDecimal remain(JSONObject b) {
        return b.getBigDecimal("remainAmount");
    }

    private static JSONObject bidView(JSONObject b) {
        BigDecimal amount = b.getBigDecimal("amount");
        BigDecimal schedule = amount.subtract(remain(b)).multiply(BigDecimal.valueOf(100))
                .divide(amount, 2, RoundingMode.DOWN).stripTrailingZeros();
        JSONObject g = b.getJSONObject("guarantee");
        return obj(null, "bidId", b.getString("bidId"), "title", b.getString("title"), "amount", b.getString("amount"),
                "period", b.getString("period"), "periodUnit", b.getString("periodUnit"), "apr", b.getString("apr"),
                "loanSchedule", schedule.toPlainString(), "isGuarantee", String.valueOf(b.getBooleanValue("isGuarantee")),
                "guaranteeName", g == null ? null : g.getString("name"), "repaymentType", b.getString("repaymentType"),
                "preReleaseTime", b.getString("preReleaseTime"), "minInvestAmount", b.getString("minInvestAmount"),
                "isCopy", String.valueOf(b.getBooleanValue("isCopy")), "averageInvestAmount", b.getString("averageInvestAmount"),
                "needAmount", remain(b).toPlainString());
    }

    private static BigDecimal balance(JSONObject m) {
        return m.getBigDecimal("balance");
    }

    // ---------------------------------------------------------------- small helpers

    @SuppressWarnings("unchecked")
    private static List<JSONObject> arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            o.put(key, a = new JSONArray());
        }
        return (List<JSONObject>) (List<?>) a;
    }

    /** An ordered object of the key/value pairs (null values left out), with "message" first when given. */
    private static JSONObject obj(String message, Object... kv) {
        JSONObject o = new JSONObject(true);
        if (message != null) {
            o.put("message", message);
        }
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refusal(message);
        }
    }

    private static boolean has(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** A positive amount of money with at most two decimals. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            check(a.signum() > 0 && a.stripTrailingZeros().scale() <= 2, "请输入正确的金额");
            return a;
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal("请输入正确的金额");
        }
    }

    private static BigDecimal money(double d) {
        return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP);
    }

    private static String fmt(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String page(Map<String, String> p) {
        return String.valueOf(number(p.get("currPage"), 1));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int from = (number(p.get("currPage"), 1) - 1) * number(p.get("pageSize"), size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + number(p.get("pageSize"), size), all.size())));
    }

    private static int number(String s, int otherwise) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
