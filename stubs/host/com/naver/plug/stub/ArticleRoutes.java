package com.naver.plug.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.cafe.api.Articles;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleStats;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cafe's article calls (ArticleRequests, ArticleStats, CommentRequests and the profile
 * lists), answered with the app's own response models. Seed data: api-data.json
 * ("articleMembers": cafe members and their levels, "articles", "articleComments"); the menus are
 * the cafe's ("cafeMenus"). Live data: state "article.store". Only cafe members may write,
 * like or comment; only a writer may edit or delete (staff, level 99 and up, may delete too).
 */
final class ArticleRoutes {

    static final String STORE = "article.store";
    static final int COMMENTS_PER_PAGE = 20;

    static class Member {
        String userIdNo;
        String nickname;
        int memberLevel;
    }

    static class ArticleRec {
        int articleId;
        int menuId;
        String subject;
        String content;
        String writerId;
        long writeDate;
        int readCount;
        List<String> likedBy = new ArrayList<>();
        Set<String> reportedBy = new HashSet<>();
        String thumbnailImage;
        boolean movie;
        boolean gif;
    }

    static class CommentRec {
        int commentNo;
        int articleId;
        int parentCommentNo;
        String userIdNo;
        String content;
        long writeDate;
        String targetUserIdNo;
        String targetUserName;
    }

    static class Store {
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<Integer, ArticleRec> articles = new LinkedHashMap<>();
        final List<CommentRec> comments = new ArrayList<>();
        int lastCommentNo;
    }

    private ArticleRoutes() {
    }

    static void install(StubApiServer server) {
        server.route("GET", "/cafes/{cafeId}/articles", call -> {
            Store store = store(server, call);
            int menuId = call.intParam("menuId", -1);
            Menu menu = menuId == 0 ? null : menu(server, menuId); // 0: every menu (popular articles)
            String query = call.param("query", "").toLowerCase(); // search: subject or content holds it
            List<ArticleRec> found = new ArrayList<>();
            for (ArticleRec article : store.articles.values()) {
                if ((article.menuId == menuId || menuId == 0) && (article.subject + " " + article.content).toLowerCase().contains(query)) {
                    found.add(article);
                }
            }
            Responses.MenuHeaderResponse answer = page(store, found, call);
            answer.menu = menu;
            return answer;
        });

        server.route("POST", "/cafes/{cafeId}/articles", call -> {
            Store store = store(server, call);
            ArticleRec article = new ArticleRec();
            article.menuId = menu(server, call.intParam("menuId", -1)).getMenuId();
            article.writerId = requireMember(store, call, "Only cafe members can write articles.");
            written(call, article);
            article.articleId = store.articles.keySet().stream().mapToInt(id -> id).max().orElse(0) + 1;
            article.writeDate = System.currentTimeMillis();
            store.articles.put(article.articleId, article);
            return success();
        });

        server.route("PUT", "/cafes/{cafeId}/articles/{articleId}", call -> {
            ArticleRec article = article(store(server, call), call);
            if (!call.requireUser().equals(article.writerId)) {
                throw StubApiServer.error(403, "NOT_WRITER", "Only the writer can edit this article.");
            }
            written(call, article);
            return success();
        });

        server.route("GET", "/cafes/{cafeId}/members/{memberId}/articles", call -> {
            Store store = store(server, call);
            String memberId = "-1".equals(call.param("memberId")) ? call.requireUser() : call.param("memberId");
            String type = call.param("type", "WRITE");
            List<ArticleRec> found = new ArrayList<>();
            for (ArticleRec article : store.articles.values()) {
                boolean listed;
                switch (type) {
                    case "COMMENT":
                        listed = hasCommentBy(store, article.articleId, memberId);
                        break;
                    case "LIKE":
                        listed = article.likedBy.contains(memberId);
                        break;
                    default:
                        listed = memberId.equals(article.writerId);
                }
                if (listed) {
                    found.add(article);
                }
            }
            return page(store, found, call);
        });

        server.route("GET", "/cafes/{cafeId}/articles/{articleId}", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            String user = call.user();
            Member member = user == null ? null : store.members.get(user);
            Articles.ArticleQuery answer = new Articles.ArticleQuery();
            answer.articleId = article.articleId;
            answer.menuId = article.menuId;
            answer.menuName = menu(server, article.menuId).getMenuName();
            answer.subject = article.subject;
            answer.content = article.content;
            answer.writerId = article.writerId;
            answer.writerNickname = nickname(server, store, article.writerId);
            answer.writerMemberLevel = level(store, article.writerId);
            answer.writeDate = article.writeDate;
            answer.readCount = article.readCount;
            answer.likeCount = article.likedBy.size();
            answer.commentCount = commentCount(store, article.articleId);
            answer.liked = user != null && article.likedBy.contains(user);
            answer.isWriter = user != null && user.equals(article.writerId);
            answer.cafeMemberLevel = member == null ? -1 : member.memberLevel;
            answer.isLikeable = member != null;
            answer.likeAuthDesc = member == null ? "Only cafe members can like articles." : "";
            answer.isCommentWritable = member != null;
            answer.commentAuthDesc = member == null ? "Only cafe members can write comments." : "";
            return answer;
        });

        server.route("POST", "/cafes/{cafeId}/articles/{articleId}/read", call -> {
            article(store(server, call), call).readCount++;
            return success();
        });

        server.route("POST", "/cafes/{cafeId}/articles/{articleId}/like", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            String user = requireMember(store, call, "Only cafe members can like articles.");
            ArticleStats.LikeResult answer = new ArticleStats.LikeResult();
            answer.liked = !article.likedBy.remove(user);
            if (answer.liked) {
                article.likedBy.add(user);
            }
            answer.likeCount = article.likedBy.size();
            return answer;
        });

        server.route("POST", "/cafes/{cafeId}/articles/{articleId}/report", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            if (!article.reportedBy.add(call.requireUser())) {
                throw StubApiServer.error(409, "ALREADY_REPORTED", "You have already reported this article.");
            }
            return success();
        });

        server.route("DELETE", "/cafes/{cafeId}/articles/{articleId}", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            String user = call.requireUser();
            if (!user.equals(article.writerId) && level(store, user) < 99) {
                throw StubApiServer.error(403, "NOT_WRITER", "Only the writer can delete this article.");
            }
            store.articles.remove(article.articleId);
            store.comments.removeIf(comment -> comment.articleId == article.articleId);
            return success();
        });

        server.route("GET", "/cafes/{cafeId}/articles/{articleId}/comments", call -> {
            Store store = store(server, call);
            return commentPage(server, store, call, article(store, call).articleId, 0);
        });

        server.route("GET", "/cafes/{cafeId}/articles/{articleId}/comments/{commentNo}/replies", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            CommentRec parent = comment(store, article, call.intParam("commentNo", 0));
            return commentPage(server, store, call, article.articleId, parent.commentNo);
        });

        server.route("POST", "/cafes/{cafeId}/articles/{articleId}/comments", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            String user = call.requireUser();
            if (!store.members.containsKey(user)) {
                return failure("Only cafe members can write comments.");
            }
            String content = call.param("content", "").trim();
            if (content.isEmpty()) {
                return failure("Write something first.");
            }
            CommentRec comment = new CommentRec();
            comment.articleId = article.articleId;
            int parentNo = call.intParam("parentCommentNo", 0);
            // A reply to a reply goes under the same top-level comment.
            comment.parentCommentNo = parentNo <= 0 ? 0 : topLevelNo(comment(store, article, parentNo));
            comment.userIdNo = user;
            comment.content = content;
            comment.writeDate = System.currentTimeMillis();
            comment.targetUserIdNo = call.param("targetUserIdNo");
            comment.targetUserName = call.param("targetUserName");
            comment.commentNo = ++store.lastCommentNo;
            store.comments.add(comment);
            return commentResult(server, store, comment, user);
        });

        server.route("PUT", "/cafes/{cafeId}/articles/{articleId}/comments/{commentNo}", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            CommentRec comment = comment(store, article, call.intParam("commentNo", 0));
            String user = call.requireUser();
            if (!user.equals(comment.userIdNo)) {
                return failure("Only the writer can edit this comment.");
            }
            String content = call.param("content", "").trim();
            if (content.isEmpty()) {
                return failure("Write something first.");
            }
            comment.content = content;
            return commentResult(server, store, comment, user);
        });

        server.route("DELETE", "/cafes/{cafeId}/articles/{articleId}/comments/{commentNo}", call -> {
            Store store = store(server, call);
            ArticleRec article = article(store, call);
            CommentRec comment = comment(store, article, call.intParam("commentNo", 0));
            String user = call.requireUser();
            if (!user.equals(comment.userIdNo) && level(store, user) < 99) {
                return failure("Only the writer can delete this comment.");
            }
            store.comments.removeIf(c -> c == comment || c.parentCommentNo == comment.commentNo);
            return commentResult(server, store, comment, user);
        });
    }

    static Store store(StubApiServer server, StubApiServer.Call call) {
        CafeRoutes.cafe(server, call);
        return server.state(STORE, () -> {
            Store store = new Store();
            List<Member> members = server.seed("articleMembers", new TypeToken<List<Member>>() {
            }.getType());
            List<ArticleRec> articles = server.seed("articles", new TypeToken<List<ArticleRec>>() {
            }.getType());
            List<CommentRec> comments = server.seed("articleComments", new TypeToken<List<CommentRec>>() {
            }.getType());
            if (members != null) {
                for (Member member : members) {
                    store.members.put(member.userIdNo, member);
                }
            }
            if (articles != null) {
                for (ArticleRec article : articles) {
                    if (article.likedBy == null) {
                        article.likedBy = new ArrayList<>();
                    }
                    article.reportedBy = new HashSet<>();
                    article.thumbnailImage = MediaRoutes.address(server, article.thumbnailImage);
                    store.articles.put(article.articleId, article);
                }
            }
            if (comments != null) {
                store.comments.addAll(comments);
                for (CommentRec comment : comments) {
                    store.lastCommentNo = Math.max(store.lastCommentNo, comment.commentNo);
                }
            }
            return store;
        });
    }

    static Menu menu(StubApiServer server, int menuId) {
        JsonObject menus = server.seed("cafeMenus", JsonObject.class);
        if (menus != null && menus.has("menus")) {
            for (JsonElement element : menus.getAsJsonArray("menus")) {
                Menu menu = StubApiServer.GSON.fromJson(element, Menu.class);
                if (menu.getMenuId() == menuId) {
                    return menu;
                }
            }
        }
        throw StubApiServer.error(404, "NO_MENU", "No such menu: " + menuId);
    }

    static ArticleRec article(Store store, StubApiServer.Call call) {
        ArticleRec article = store.articles.get(call.intParam("articleId", 0));
        if (article == null) {
            throw StubApiServer.error(404, "NO_ARTICLE", "This article has been deleted.");
        }
        return article;
    }

    /** Takes the subject (required) and content of a written article from the call. */
    static void written(StubApiServer.Call call, ArticleRec article) {
        String subject = call.param("subject", "").trim();
        if (subject.isEmpty()) {
            throw StubApiServer.error(400, "EMPTY_SUBJECT", "Enter a subject.");
        }
        article.subject = subject;
        article.content = call.param("content", "");
    }

    static CommentRec comment(Store store, ArticleRec article, int commentNo) {
        for (CommentRec comment : store.comments) {
            if (comment.commentNo == commentNo && comment.articleId == article.articleId) {
                return comment;
            }
        }
        throw StubApiServer.error(404, "NO_COMMENT", "This comment has been deleted.");
    }

    static int topLevelNo(CommentRec comment) {
        return comment.parentCommentNo == 0 ? comment.commentNo : comment.parentCommentNo;
    }

    static String requireMember(Store store, StubApiServer.Call call, String message) {
        String user = call.requireUser();
        if (!store.members.containsKey(user)) {
            throw StubApiServer.error(403, "NOT_MEMBER", message);
        }
        return user;
    }

    static int level(Store store, String userId) {
        Member member = userId == null ? null : store.members.get(userId);
        return member == null ? 0 : member.memberLevel;
    }

    static String nickname(StubApiServer server, Store store, String userId) {
        Member member = store.members.get(userId);
        if (member != null) {
            return member.nickname;
        }
        CafeRoutes.User user = CafeRoutes.users(server).get(userId);
        return user == null ? userId : user.nickname;
    }

    static boolean hasCommentBy(Store store, int articleId, String userId) {
        for (CommentRec comment : store.comments) {
            if (comment.articleId == articleId && userId.equals(comment.userIdNo)) {
                return true;
            }
        }
        return false;
    }

    static int commentCount(Store store, int articleId) {
        int count = 0;
        for (CommentRec comment : store.comments) {
            if (comment.articleId == articleId) {
                count++;
            }
        }
        return count;
    }

    static int replyCount(Store store, int commentNo) {
        int count = 0;
        for (CommentRec comment : store.comments) {
            if (comment.parentCommentNo == commentNo) {
                count++;
            }
        }
        return count;
    }

    /** A page (param page, from 1; perPage) of the articles, newest first. */
    static Responses.MenuHeaderResponse page(Store store, List<ArticleRec> found, StubApiServer.Call call) {
        found.sort((a, b) -> Long.compare(b.writeDate, a.writeDate));
        int perPage = Math.max(1, call.intParam("perPage", 10));
        int page = Math.max(1, call.intParam("page", 1));
        Responses.MenuHeaderResponse answer = new Responses.MenuHeaderResponse();
        answer.articles = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            ArticleRec rec = found.get(i);
            Article row = new Article();
            row.articleId = rec.articleId;
            row.subject = rec.subject;
            row.writerNickname = store.members.containsKey(rec.writerId) ? store.members.get(rec.writerId).nickname : rec.writerId;
            row.writeDate = rec.writeDate;
            row.commentCount = commentCount(store, rec.articleId);
            row.readCount = rec.readCount;
            row.thumbnailImage = rec.thumbnailImage;
            row.movie = rec.movie;
            row.gif = rec.gif;
            answer.articles.add(row);
        }
        answer.hasNext = page * perPage < found.size();
        return answer;
    }

    /** A page of the top-level comments (parentNo 0) or of one comment's replies, oldest first; page -1 is the last. */
    static CommentListResponse commentPage(StubApiServer server, Store store, StubApiServer.Call call, int articleId, int parentNo) {
        List<CommentRec> found = new ArrayList<>();
        for (CommentRec comment : store.comments) {
            if (comment.articleId == articleId && comment.parentCommentNo == parentNo) {
                found.add(comment);
            }
        }
        found.sort((a, b) -> Integer.compare(a.commentNo, b.commentNo));
        int lastPage = Math.max(1, (found.size() + COMMENTS_PER_PAGE - 1) / COMMENTS_PER_PAGE);
        int page = call.intParam("page", -1);
        page = page < 1 || page > lastPage ? lastPage : page;

        CommentListResponse answer = new CommentListResponse();
        answer.success = true;
        answer.result = new CommentListResponse.CommentPage();
        answer.result.commentList = new ArrayList<>();
        for (int i = (page - 1) * COMMENTS_PER_PAGE; i < Math.min(found.size(), page * COMMENTS_PER_PAGE); i++) {
            answer.result.commentList.add(row(server, store, found.get(i), call.user()));
        }
        answer.result.pageModel = new CommentListResponse.PageModel();
        answer.result.pageModel.page = page;
        answer.result.pageModel.prevPage = page - 1;
        return answer;
    }

    static CommentListResponse.ReplyRequest row(StubApiServer server, Store store, CommentRec comment, String user) {
        CommentListResponse.ReplyRequest row = new CommentListResponse.ReplyRequest();
        row.commentNo = comment.commentNo;
        row.parentCommentNo = comment.parentCommentNo;
        row.userIdNo = comment.userIdNo;
        row.userName = nickname(server, store, comment.userIdNo);
        row.profileImageUrl = "";
        row.memberLevel = level(store, comment.userIdNo);
        row.content = comment.content;
        row.writeDate = comment.writeDate;
        row.replyCount = comment.parentCommentNo == 0 ? replyCount(store, comment.commentNo) : 0;
        row.targetUserIdNo = comment.targetUserIdNo;
        row.targetUserName = comment.targetUserName != null || comment.targetUserIdNo == null
                ? comment.targetUserName : nickname(server, store, comment.targetUserIdNo);
        row.isWriter = comment.userIdNo.equals(user);
        return row;
    }

    /** The comment (as it is now, or as it was when deleted), its parent and the new counts. */
    static CommentResponse commentResult(StubApiServer server, Store store, CommentRec comment, String user) {
        CommentResponse answer = new CommentResponse();
        answer.success = true;
        answer.result = new CommentResponse.Result();
        answer.result.comment = row(server, store, comment, user);
        answer.result.count = new CommentListResponse.CommentCount();
        answer.result.count.commentCount = commentCount(store, comment.articleId);
        for (CommentRec parent : store.comments) {
            if (comment.parentCommentNo != 0 && parent.commentNo == comment.parentCommentNo) {
                answer.result.parent = row(server, store, parent, user);
            }
        }
        return answer;
    }

    static CommentResponse failure(String message) {
        CommentResponse answer = new CommentResponse();
        answer.success = false;
        answer.errorMessage = message;
        return answer;
    }

    static Responses.ReportResult success() {
        Responses.ReportResult answer = new Responses.ReportResult();
        answer.success = true;
        return answer;
    }
}
