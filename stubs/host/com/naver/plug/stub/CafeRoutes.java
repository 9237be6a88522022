package com.naver.plug.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cafe's own calls: status (per lounge, -1 being the Korean cafe), info, menus, the lounges
 * (channels) and the sign-in stand-in. Seed data: api-data.json ("cafe", "cafeStatus",
 * "cafeMenus", "lounges", "users"). Live data: state "cafe.status" (loungeNo -> Status; a test may
 * change it), "cafe.users" (userId -> User).
 */
final class CafeRoutes {

    static final String STATUS = "cafe.status";
    static final String USERS = "cafe.users";

    static class Cafe {
        int cafeId;
        String cafeName;
        String cafeUrl;
        String desc;
        String iconImageUrl;
        String topCoverImageUrl;
        int memberCount;
        int todayVisitCount;
        int articleCount;
        List<Map<String, String>> managers = new ArrayList<>();
    }

    /** The status of one lounge (or of the Korean cafe, -1). */
    static class Status {
        int cafeId;
        boolean live;
        int eventMenuId;
        int noticeMenuId;
        long eventUpdateTimestamp;
        long noticeUpdateTimestamp;
        boolean countHidden;
    }

    static class Menus {
        List<Map<String, Object>> menus = new ArrayList<>();
        Map<String, String> metadata = new LinkedHashMap<>();
    }

    static class Lounge {
        long loungeNo;
        String langCode;
        String name;
    }

    static class User {
        String userId;
        String nickname;
    }

    private CafeRoutes() {
    }

    static void install(StubApiServer server) {
        server.route("GET", "/cafes/{cafeId}/status", call -> {
            Cafe cafe = cafe(server, call);
            int loungeNo = call.intParam("loungeNo", -1);
            Status status = statuses(server).get(loungeNo);
            if (status == null) {
                throw StubApiServer.error(404, "NO_LOUNGE", "No such lounge: " + loungeNo);
            }
            status.cafeId = cafe.cafeId;
            return status;
        });

        server.route("GET", "/cafes/{cafeId}/info", call -> cafe(server, call));

        server.route("GET", "/cafes/{cafeId}/menus", call -> {
            cafe(server, call);
            return server.state("cafe.menus", () -> {
                Menus menus = server.seed("cafeMenus", Menus.class);
                return menus == null ? new Menus() : menus;
            });
        });

        server.route("GET", "/moot/lounges", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("data", lounges(server));
            return answer;
        });

        // The sign-in stand-in: signs in the local user named by userId (created on first sign-in).
        server.route("POST", "/login", call -> {
            String userId = call.param("userId");
            if (userId == null || userId.isEmpty()) {
                throw StubApiServer.error(400, "NO_USER", "userId is missing");
            }
            Map<String, User> users = users(server);
            User user = users.get(userId);
            if (user == null) {
                user = new User();
                user.userId = userId;
                user.nickname = userId;
                users.put(userId, user);
            }
            return user;
        });

        server.route("POST", "/logout", call -> {
            call.requireUser();
            return null;
        });
    }

    static Cafe cafe(StubApiServer server, StubApiServer.Call call) {
        Cafe cafe = server.state("cafe.info", () -> {
            Cafe seeded = server.seed("cafe", Cafe.class);
            if (seeded == null) {
                return new Cafe();
            }
            seeded.iconImageUrl = MediaRoutes.address(server, seeded.iconImageUrl);
            seeded.topCoverImageUrl = MediaRoutes.address(server, seeded.topCoverImageUrl);
            return seeded;
        });
        int cafeId = call.intParam("cafeId", cafe.cafeId);
        if (cafeId != cafe.cafeId) {
            throw StubApiServer.error(404, "NO_CAFE", "No such cafe: " + cafeId);
        }
        return cafe;
    }

    /** loungeNo -> status; -1 is the Korean cafe. */
    static Map<Integer, Status> statuses(StubApiServer server) {
        return server.state(STATUS, () -> {
            Map<Integer, Status> seeded = server.seed("cafeStatus", new TypeToken<Map<Integer, Status>>() {
            }.getType());
            return seeded == null ? new LinkedHashMap<>() : new LinkedHashMap<>(seeded);
        });
    }

    static List<Lounge> lounges(StubApiServer server) {
        return server.state("cafe.lounges", () -> {
            List<Lounge> seeded = server.seed("lounges", new TypeToken<List<Lounge>>() {
            }.getType());
            return seeded == null ? new ArrayList<>() : new ArrayList<>(seeded);
        });
    }

    static Map<String, User> users(StubApiServer server) {
        return server.state(USERS, () -> {
            Map<String, User> users = new LinkedHashMap<>();
            List<User> seeded = server.seed("users", new TypeToken<List<User>>() {
            }.getType());
            if (seeded != null) {
                for (User user : seeded) {
                    users.put(user.userId, user);
                }
            }
            return users;
        });
    }
}
