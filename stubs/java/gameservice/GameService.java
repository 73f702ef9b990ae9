package gameservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A plain stand-in for the game service (sign-in, SMS codes, tokens, reports and charges) that the
 * SDK calls under https://api.game-service.example/g0.3/. State is kept in memory. SMS codes are
 * printed as the text message would arrive; a test reads them with smsCode, forbids an account
 * with forbid and marks an order paid with setPaid. Billing answers unpaid unless setPaid was
 * called. Run alone: java gameservice.GameService [port].
 */
public class GameService {
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<String> forbidden = new ArrayList<>();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public GameService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/g0.3/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameService service = new GameService(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game service stand-in at " + service.root());
    }

    /** The root that replaces https://api.game-service.example (the game.service.root setting). */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String source, String mobile) {
        return codes.get(source + ":" + mobile);
    }

    public synchronized void forbid(String account) {
        forbidden.add(account);
    }

    public synchronized void setPaid(String orderNo) {
        orders.get(orderNo).put("paid", true);
    }

    /** The role ("role") and battle ("battle") reports received, each with its fields. */
    public List<Map<String, String>> reports(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> report : reports) {
            if (kind.equals(report.get("kind"))) {
                list.add(report);
            }
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/g0.3/".length());
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : sessions.get(cookie.replaceAll(".*SID=([^;]*).*", "$1"));
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("message", "ok");
        String account = p.get("account") != null ? p.get("account") : p.get("mobile");
        JSONObject user = account == null ? null : users.get(account);
        switch (exchange.getRequestMethod() + " " + path) {
            case "POST sms":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("source") + ":" + p.get("mobile"), code);
                System.out.println("[SMS to " + p.get("mobile") + "] 验证码 " + code + " (" + p.get("source") + ")");
                break;
            case "POST users/login/sms":
                if (!checkCode("login", account, p.get("verCode"), reply)) break;
                if (user == null) user = createUser(account, null);
                login(exchange, user, null, reply);
                break;
            case "POST users/login":
                if (user == null || !p.get("password").equals(passwords.get(account))) {
                    fail(reply, 400, "账号或密码错误");
                } else {
                    login(exchange, user, null, reply);
                }
                break;
            case "POST users/register":
                if (!checkCode("register", p.get("mobile"), p.get("verCode"), reply)) break;
                if (user != null) {
                    fail(reply, 400, "该手机号已注册");
                } else {
                    login(exchange, createUser(account, p.get("password")), null, reply);
                }
                break;
            case "POST users/password":
                if (!checkCode("resetpass", account, p.get("verCode"), reply)) break;
                if (user == null) {
                    fail(reply, 400, "账号不存在");
                } else {
                    passwords.put(account, p.get("password"));
                    login(exchange, user, null, reply);
                }
                break;
            case "POST users/token/login":
            case "POST users/token/verify":
                String owner = tokens.get(p.get("token"));
                if (owner == null) {
                    send(exchange, 403, reply);
                    return;
                }
                if (path.endsWith("login")) {
                    login(exchange, users.get(owner), p.get("token"), reply);
                } else if (!refused(owner, reply)) {
                    answerUser(reply, users.get(owner), p.get("token"));
                }
                break;
            case "POST users/token":
            case "POST users/logout":
            case "POST users/realname":
                if (session == null || tokens.get(session) == null) {
                    send(exchange, 403, reply);
                    return;
                }
                JSONObject current = users.get(tokens.get(session));
                if (path.endsWith("logout")) {
                    tokens.remove(session);
                    sessions.values().remove(session);
                } else if (path.endsWith("token")) {
                    if (!current.getString("userId").equals(p.get("userId"))) {
                        fail(reply, 400, "用户不匹配");
                        break;
                    }
                    if (refused(current.getString("account"), reply)) break;
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, current.getString("account"));
                    answerUser(reply, current, token);
                } else if (!p.get("idCard").matches("\\d{17}[0-9Xx]")) {
                    fail(reply, 400, "身份证号不正确");
                } else {
                    String id = p.get("idCard");
                    current.put("birthday", id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
                    answerUser(reply, current, session);
                }
                break;
            case "POST users/role":
            case "POST users/battle":
                p.put("kind", path.substring("users/".length()));
                reports.add(p);
                break;
            case "POST charge/discount":
                reply.put("data", new JSONObject());
                break;
            case "POST realchargewithoutpingpp":
                createCharge(p, reply);
                break;
            case "PUT realchargewithoutpingpp":
            case "GET chargewxh5check":
                JSONObject order = orders.get(p.get("orderNo"));
                if (order == null) {
                    fail(reply, 400, "订单不存在");
                    break;
                }
                boolean paid = order.getBooleanValue("paid");
                order.put("status", paid ? "success" : "failure");
                reply.put("result", paid ? "success" : "failure");
                reply.put("message", paid ? "支付成功" : "订单未支付");
                reply.put("data", order);
                if (path.startsWith("charge") && !paid) reply.put("code", 400);
                break;
            default:
                send(exchange, 404, reply);
                return;
        }
        send(exchange, 200, reply);
    }

    private boolean checkCode(String source, String mobile, String code, JSONObject reply) {
        if (code == null || !code.equals(codes.get(source + ":" + mobile))) {
            fail(reply, 400, "验证码错误");
            return false;
        }
        codes.remove(source + ":" + mobile);
        return true;
    }

    private JSONObject createUser(String account, String password) {
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(10000 + users.size()));
        user.put("account", account);
        user.put("nickName", "玩家" + account.substring(Math.max(0, account.length() - 4)));
        user.put("avatar", "");
        user.put("userType", 111);
        users.put(account, user);
        passwords.put(account, password);
        return user;
    }

    /** Answers the user with a token (a new one unless given) and starts a session cookie. */
    private void login(HttpExchange exchange, JSONObject user, String token, JSONObject reply) {
        if (refused(user.getString("account"), reply)) return;
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(token, user.getString("account"));
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, token);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        answerUser(reply, user, token);
    }

    /** A forbidden account is refused with 408 at sign-in and on token calls. */
    private boolean refused(String account, JSONObject reply) {
        if (forbidden.contains(account)) {
            fail(reply, 408, "该账号已被封禁，如有疑问请联系客服");
            return true;
        }
        return false;
    }

    private void answerUser(JSONObject reply, JSONObject user, String token) {
        JSONObject copy = new JSONObject(new HashMap<>(user));
        copy.put("token", token);
        JSONObject data = new JSONObject();
        data.put("userList", Collections.singletonList(copy));
        reply.put("data", data);
    }

    private void createCharge(Map<String, String> p, JSONObject reply) {
        String orderNo = "NO" + System.currentTimeMillis() + orders.size();
        JSONObject credential = new JSONObject();
        JSONObject charge = new JSONObject();
        charge.put("order_no", orderNo);
        if ("newalipay".equals(p.get("chargeType"))) {
            charge.put("channel", "alipay");
            JSONObject alipay = new JSONObject();
            alipay.put("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + p.get("chargeAmount")
                    + "&subject=" + p.get("itemName"));
            credential.put("alipay", alipay);
        } else if ("newwx".equals(p.get("chargeType"))) {
            charge.put("channel", "wx");
            JSONObject wx = new JSONObject();
            wx.put("appid", "wx_game_service");
            wx.put("partnerid", "1900000109");
            wx.put("prepayid", "wx" + orderNo);
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", Integer.toHexString((orderNo + p.get("chargeAmount")).hashCode()).toUpperCase());
            credential.put("wx", wx);
        } else {
            fail(reply, 400, "不支持的支付方式");
            return;
        }
        charge.put("credential", credential);
        JSONObject order = new JSONObject();
        order.put("orderId", orderNo);
        order.put("tradeNo", p.get("tradeNo"));
        order.put("type", p.get("chargeType"));
        order.put("moneyInCent", Long.parseLong(p.get("chargeAmount")));
        order.put("orderName", p.get("itemName"));
        order.put("itemCount", Long.parseLong(p.get("itemCount")));
        order.put("itemPrice", Long.parseLong(p.get("itemPrice")));
        order.put("discountInfo", p.get("discountInfo"));
        orders.put(orderNo, order);
        JSONObject data = new JSONObject();
        data.put("charge", charge.toJSONString());
        reply.put("data", data);
    }

    private static void fail(JSONObject reply, int code, String message) {
        reply.put("code", code);
        reply.put("message", message);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
