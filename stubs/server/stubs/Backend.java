// Stand-in for the app's own backend (ApiUrls.BASE_URL): the /qingbaofeng calls, kept in memory.
package stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.StandInServer.json;
import static stubs.StandInServer.map;

/**
 * Users, verify codes, friendships and friend request messages. Ids are decimal text from 1.
 */
class Backend {
    private final StandInServer server;
    private final String trackId;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** id to {id, phone, lastTime, lastPostion}. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** id to {id, type, state, senderId, senderPhone}, with the receiver kept beside. */
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    private final Map<String, String> receivers = new LinkedHashMap<>();
    private int lastUser;
    private int lastMessage;

    Backend(StandInServer server, long serviceId) {
        this.server = server;
        this.trackId = String.valueOf(serviceId);
    }

    static String ok(Object data) {
        return json(map("errcode", 0, "msg", "success", "data", data));
    }

    static String fail(String msg) {
        return json(map("errcode", 1, "msg", msg, "data", null));
    }

    /**
     * The answer to one call, or null for a path it does not know.
     */
    synchronized String handle(String path, Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        Map<String, Object> user = users.get(userId);
        if (user == null && path.matches("/qingbaofeng/(friend/.*|message/.*|user/uploadLocation)")) {
            return fail("用户不存在");
        }
        switch (path) {
            case "/qingbaofeng/base/sendVerifyCode": {
                String phone = p.getOrDefault("phone", "");
                if (phone.isEmpty()) {
                    return fail("请输入手机号码");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                server.addLog(phone + " " + code);
                System.out.println(phone + " " + code);
                return ok(null);
            }
            case "/qingbaofeng/user/loginByPhone": {
                String phone = p.getOrDefault("phone", "");
                if (!codeMatches(p)) {
                    return fail("验证码错误");
                }
                Map<String, Object> u = byPhone(phone);
                if (u == null) {
                    u = map("id", String.valueOf(++lastUser), "phone", phone);
                    users.put((String) u.get("id"), u);
                    friends.put((String) u.get("id"), new LinkedHashSet<>());
                }
                return ok(map("id", u.get("id"), "phone", phone, "trackId", trackId));
            }
            case "/qingbaofeng/user/removeAccount": {
                if (!codeMatches(p)) {
                    return fail("验证码错误");
                }
                if (user == null || !user.get("phone").equals(p.get("phone"))) {
                    return fail("手机号与当前账号不符");
                }
                users.remove(userId);
                for (String f : friends.remove(userId)) {
                    friends.get(f).remove(userId);
                }
                messages.values().removeIf(m -> m.get("senderId").equals(userId) || receivers.get(m.get("id")).equals(userId));
                return ok(null);
            }
            case "/qingbaofeng/friend/applyFriend": {
                Map<String, Object> target = byPhone(p.getOrDefault("phone", ""));
                if (target == null) {
                    return fail("该手机号尚未注册");
                }
                if (target == user || friends.get(userId).contains(target.get("id"))) {
                    return fail(target == user ? "不能添加自己为好友" : "对方已是您的好友");
                }
                String id = String.valueOf(++lastMessage);
                messages.put(id, map("id", id, "type", 1, "state", 0, "senderId", userId, "senderPhone", user.get("phone")));
                receivers.put(id, (String) target.get("id"));
                return ok(null);
            }
            case "/qingbaofeng/friend/addFriend":
            case "/qingbaofeng/friend/reject": {
                Map<String, Object> m = messages.get(p.getOrDefault("meesageId", ""));
                if (m == null || !receivers.get(m.get("id")).equals(userId)) {
                    return fail("消息不存在");
                }
                if (!m.get("state").equals(0)) {
                    return fail("该申请已处理");
                }
                boolean agree = path.endsWith("addFriend");
                if (agree) {
                    String friendId = (String) m.get("senderId");
                    if (!friendId.equals(p.get("friendId"))) {
                        return fail("好友与申请不符");
                    }
                    friends.get(userId).add(friendId);
                    friends.get(friendId).add(userId);
                }
                m.put("state", agree ? 1 : 2);
                return ok(null);
            }
            case "/qingbaofeng/friend/friendList": {
                List<Object> list = new ArrayList<>();
                for (String f : friends.get(userId)) {
                    list.add(map("friendId", f, "friendPhone", users.get(f).get("phone"), "trackId", trackId));
                }
                return ok(page(list, p.get("pageNum"), p.get("pageSize"), 10));
            }
            case "/qingbaofeng/message/pageMessage": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : messages.values()) {
                    if (receivers.get(m.get("id")).equals(userId)) {
                        list.add(0, m);
                    }
                }
                return ok(page(list, p.get("current"), p.get("size"), 10));
            }
            case "/qingbaofeng/user/uploadLocation": {
                user.put("lastTime", p.getOrDefault("lastTime", ""));
                user.put("lastPostion", p.getOrDefault("lastPostion", ""));
                return ok(map("lastTime", user.get("lastTime"), "lastPostion", user.get("lastPostion")));
            }
            default:
                return null;
        }
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = codes.get(p.getOrDefault("phone", ""));
        return code != null && code.equals(p.get("verifyCode"));
    }

    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) {
            if (u.get("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /**
     * One page of a list: page number from 1 (default 1) and page size (default given).
     */
    static List<Object> page(List<Object> list, String number, String size, int defaultSize) {
        int n = Math.max(1, toInt(number, 1));
        int s = Math.max(1, toInt(size, defaultSize));
        long from = (long) (n - 1) * s;
        return from >= list.size() ? new ArrayList<>() : list.subList((int) from, (int) Math.min(list.size(), from + s));
    }

    static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
