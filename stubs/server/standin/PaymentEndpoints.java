/*
 * Stand-in for the payment SDK's servers (cn.m4399.recharge): the pay script
 * pay/sdk_pay_notify.php under each host that the SDK names, and the single-mark check. It keeps
 * the orders it creates in memory; every order stays unpaid, and only test code marks one paid
 * (setPaid). Signs use the SDK's plain reversible encoding (stubs/native/m4399recharge.c): the
 * signed strings joined as they are, as hex of their UTF-8 bytes.
 *  - ac=paycon: the pay-channel config of data/payment/pay_config.json, pay_config as JSON text;
 *  - ac=off: places an order after checking its sign, channel, amount, account and mark; answers
 *    mark_repeat for a mark whose order is paid, request_unusual (a captcha first) for an account
 *    with three unpaid orders since its last captcha, and the channel's pay data otherwise;
 *  - ac=captcha / ac=checkcap: a PNG of a four-digit code for the session cookie, and its check;
 *  - ac=page / ac=display: the pay page of an order, and its state;
 *  - ac=offcall (mode=checkmark: the SDK reports a delivery): an order's state, signed back as
 *    porder|x|1 when paid and porder|x|0 otherwise;
 *  - openapi/pay-singleMark.html: registers a game's own order (extra) under one mark, refusing
 *    a bad sign or an extra that another mark holds (33) and one already paid (32).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class PaymentEndpoints {
    private static final String[] HOSTS = {
            "m.paycenter.example", "pay.example", "m.payments.example", "sdk.example", "m.recharge.example", "m.example",
    };
    /** Digits 0-9 of the captcha, 3x5 pixels each, one row of three bits per octal digit. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
    };
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> MARK_OWNERS = new ConcurrentHashMap<>();
    private static final Map<String, String> EXTRA_MARKS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> UNVERIFIED_ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final Random RANDOM = new Random();
    private static volatile boolean down;

    private PaymentEndpoints() {
    }

    /** One order the stand-in placed. */
    static final class Order {
        final String porder;
        final String payType;
        final String uid;
        final String mark;
        final String money;
        volatile boolean paid;
        volatile boolean notified;

        Order(String porder, String payType, String uid, String mark, String money) {
            this.porder = porder;
            this.payType = payType;
            this.uid = uid;
            this.mark = mark;
            this.money = money;
        }
    }

    static void register() {
        for (String host : HOSTS) {
            StandInServer.route(host, "/pay/sdk_pay_notify.php", PaymentEndpoints::payScript);
        }
        StandInServer.route("api.paycenter.example", "/openapi/pay-singleMark.html", PaymentEndpoints::singleMark);
    }

    /** Test code only: the payer has paid this order. */
    public static void setPaid(String porder) {
        ORDERS.get(porder).paid = true;
    }

    /** Test code only: while down, every payment endpoint answers 503. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static StandInServer.Reply payScript(StandInServer.Request request) throws Exception {
        if (down) {
            return StandInServer.Reply.text(503, "payment service unavailable");
        }
        String ac = String.valueOf(request.param("ac"));
        switch (ac) {
            case "paycon":
                return payConfig(request);
            case "off":
                return placeOrder(request);
            case "captcha":
                return captcha();
            case "checkcap":
                return checkCaptcha(request);
            case "page":
                return payPage(request);
            case "display":
                return display(request);
            case "offcall":
                return offcall(request);
            default:
                return StandInServer.Reply.text(404, "unknown ac " + ac);
        }
    }

    private static StandInServer.Reply error(String stat, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("stat", stat).put("msg", msg));
    }

    private static StandInServer.Reply payConfig(StandInServer.Request request) throws Exception {
        if (isEmpty(request.param("game_union"))) {
            return error("error", "game_union is required");
        }
        JSONObject data = new JSONObject(StandInServer.readData("payment/pay_config.json"));
        return StandInServer.Reply.json(new JSONObject()
                .put("version", data.getString("version"))
                .put("pay_config", data.getJSONObject("pay_config").toString()));
    }

    private static StandInServer.Reply placeOrder(StandInServer.Request request) throws Exception {
        String payType = request.param("pay_type");
        String union = request.param("game_union");
        String money = request.param("pay_money");
        String mark = request.param("mark");
        String sign = request.param("sdk_sign");
        if (isEmpty(payType) || isEmpty(union) || isEmpty(money) || isEmpty(mark) || isEmpty(sign)) {
            return error("error", "pay_type, game_union, pay_money, mark and sdk_sign are required");
        }
        String extra = EXTRA_MARKS.entrySet().stream().filter(e -> e.getValue().equals(mark))
                .map(Map.Entry::getKey).findFirst().orElse("");
        if (!(payType + union + mark + money + extra).equals(decode(sign))) {
            return error("error", "sdk_sign does not match the order");
        }
        JSONObject channel = new JSONObject(StandInServer.readData("payment/pay_config.json"))
                .getJSONObject("pay_config").optJSONObject(payType);
        if (channel == null || channel.optInt("stat") != 1) {
            return error("error", "pay type " + payType + " is not open");
        }
        if (!amountAllowed(money, channel.optString("sdk_allow_money"))) {
            return error("error", "pay type " + payType + " takes " + channel.optString("sdk_allow_money"));
        }
        boolean card = channel.optInt("sdk_pay_type") == 3;
        if (card && (isEmpty(request.param("kastr")) || isEmpty(request.param("kapwd")))) {
            return error("error", "the card number and password are required");
        }
        if ("710".equals(payType) && isEmpty(request.param("pay_bank"))) {
            return error("error", "pay_bank is required");
        }
        for (Order placed : ORDERS.values()) {
            if (placed.mark.equals(mark) && placed.paid) {
                return error("mark_repeat", "order " + placed.porder + " of this mark is paid");
            }
        }
        String given = request.param("uid");
        String uid = MARK_OWNERS.computeIfAbsent(mark,
                m -> isEmpty(given) ? "u" + (100000 + SEQUENCE.incrementAndGet()) : given);
        if (!isEmpty(given) && !uid.equals(given)) {
            // The mark belongs to another account: no order, and the answer names its owner.
            return StandInServer.Reply.json(new JSONObject().put("stat", "success").put("uid", uid));
        }
        if (UNVERIFIED_ORDERS.getOrDefault(uid, 0) >= 3) {
            return error("request_unusual", "too many unpaid orders: enter the code first");
        }
        String porder = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", SEQUENCE.incrementAndGet());
        ORDERS.put(porder, new Order(porder, payType, uid, mark, money));
        UNVERIFIED_ORDERS.merge(uid, 1, Integer::sum);

        JSONObject reply = new JSONObject().put("stat", "success").put("uid", uid).put("order", porder);
        String host = "https://" + request.host + request.path;
        switch (channel.optInt("sdk_pay_type")) {
            case 1:
                reply.put("params", "out_trade_no=\"" + porder + "\"&total_fee=\"" + money
                        + "\"&subject=\"" + request.param("subject") + "\"&body=\"" + request.param("body") + "\"");
                break;
            case 4:
                reply.put("url", "mqqapi://forward/pay?order=" + porder);
                break;
            case 5:
                reply.put("phone_num", "1069000" + payType).put("order_msg", "PAY " + porder);
                break;
            case 6:
                reply.put("code_url", "weixin://wxpay/bizpayurl?order=" + porder);
                break;
            default:
                reply.put("url", host + "?ac=page&order=" + porder);
                break;
        }
        return StandInServer.Reply.json(reply);
    }

    private static StandInServer.Reply captcha() throws Exception {
        String session = Long.toHexString(RANDOM.nextLong());
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CAPTCHAS.put(session, code);
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int column = x / scale % 4 - 1;
                int row = y / scale - 1;
                int digit = x / scale / 4;
                boolean ink = column >= 0 && row >= 0 && row < 5 && digit < code.length()
                        && (DIGITS[code.charAt(digit) - '0'][row] >> (2 - column) & 1) == 1;
                image.setRGB(x, y, ink ? 0x202020 : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray())
                .header("Set-Cookie", "PAYSESSID=" + session + "; Path=/");
    }

    private static StandInServer.Reply checkCaptcha(StandInServer.Request request) throws Exception {
        String cookie = String.valueOf(request.headers.get("cookie"));
        String session = cookie.replaceAll(".*PAYSESSID=([0-9a-f]+).*", "$1");
        String code = CAPTCHAS.get(session);
        if (code == null || !code.equals(request.param("captcha")) || isEmpty(request.param("uid"))) {
            return error("error", "the code is wrong");
        }
        CAPTCHAS.remove(session);
        UNVERIFIED_ORDERS.remove(request.param("uid"));
        return StandInServer.Reply.json(new JSONObject().put("stat", "success"));
    }

    private static StandInServer.Reply payPage(StandInServer.Request request) throws Exception {
        Order order = ORDERS.get(String.valueOf(request.param("order")));
        if (order == null) {
            return StandInServer.Reply.text(404, "no such order");
        }
        String html = "<html><body><p>Order " + order.porder + ": " + order.money + " yuan</p>"
                + "<a href=\"?ac=display&order=" + order.porder + "\">Paid</a></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Reply display(StandInServer.Request request) throws Exception {
        String porder = request.param("order") != null ? request.param("order") : request.param("porder");
        Order order = porder == null ? null : ORDERS.get(porder);
        if (order == null) {
            return error("error", "no such order");
        }
        return StandInServer.Reply.json(new JSONObject().put("stat", "success")
                .put("upstat", order.paid ? 1 : 0).put("order_stat", order.paid ? "1" : "0"));
    }

    /** sign is porder|x or x|porder; the answer signs porder|x|1 for a paid order, else |0. */
    private static StandInServer.Reply offcall(StandInServer.Request request) throws Exception {
        String[] parts = decode(String.valueOf(request.param("sign"))).split("\\|", -1);
        Order order = null;
        for (String part : parts) {
            order = order != null ? order : ORDERS.get(part);
        }
        if (parts.length != 2 || order == null) {
            return error("error", "no such order");
        }
        if ("checkmark".equals(request.param("mode"))) {
            order.notified = true;
        }
        String other = parts[0].equals(order.porder) ? parts[1] : parts[0];
        return StandInServer.Reply.json(new JSONObject().put("stat", "success")
                .put("sign", encode(order.porder + "|" + other + "|" + (order.paid ? "1" : "0"))));
    }

    private static StandInServer.Reply singleMark(StandInServer.Request request) throws Exception {
        if (down) {
            return StandInServer.Reply.text(503, "payment service unavailable");
        }
        String mark = request.param("mark");
        String extra = request.param("extra");
        String signed = mark + "|" + extra + "|" + request.param("time") + "|" + request.param("gamekey");
        if (isEmpty(mark) || isEmpty(extra) || !signed.equals(decode(String.valueOf(request.param("sign"))))) {
            return StandInServer.Reply.json(new JSONObject().put("code", 33).put("message", "sign is not valid"));
        }
        String holder = EXTRA_MARKS.putIfAbsent(extra, mark);
        if (holder != null && !holder.equals(mark)) {
            return StandInServer.Reply.json(new JSONObject().put("code", 33).put("message", "extra " + extra + " has another order"));
        }
        for (Order order : ORDERS.values()) {
            if (order.mark.equals(mark) && order.paid) {
                return StandInServer.Reply.json(new JSONObject().put("code", 32).put("message", "extra " + extra + " is paid"));
            }
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 100).put("message", "ok"));
    }

    private static boolean amountAllowed(String money, String rule) {
        long value;
        try {
            value = Long.parseLong(money);
        } catch (NumberFormatException e) {
            return false;
        }
        if (rule.contains("-")) {
            String[] bounds = rule.split("-");
            return value >= Long.parseLong(bounds[0].trim()) && value <= Long.parseLong(bounds[1].trim());
        }
        for (String item : rule.split(",")) {
            if (item.trim().equals(money)) {
                return true;
            }
        }
        return false;
    }

    static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String decode(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
