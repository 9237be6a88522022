/*
 * Registers lounge-community routes on the StubApiServer, all reading and changing one Store that
 * store builds from the seed on first use and keeps as server state. Lookups go through board,
 * find, post, comment and subject, which throw 404 errors when the path names nothing, and
 * signedIn gives an unknown signed-in user the next user number, level 1, and the cafe nickname or
 * the user id. New posts get the highest post number plus one, while comments count up from
 * lastCommentNo. Answers are maps built by post, comment and author, wrapped by data or success.
 * Deleting a post also drops its comments, and a member of level 99 or more may delete others'
 * posts and comments.
 */
package com.naver.plug.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Moot (lounge community) calls of MootApi, ApiRequests (/moot/me, the community info) and
 * PermissionChecker (a board's permissions).
 * Seed data: api-data.json ("mootUsers" with their numbers and levels, "mootBoards", "mootPosts"
 * with content, snippet and poll, "mootComments"); the lounges are the cafe's ("lounges"). Live
 * data: state "moot.store". Comments are paged 20 at a time, oldest first; without a page the
 * newest page is answered. Signed-in users unknown to the seed get a new user number.
 */
final class MootRoutes {

    static final String STORE = "moot.store";
    static final int COMMENTS_PER_PAGE = 20;
    private static final String POST = "/moot/lounges/{loungeNo}/boards/{boardNo}/posts/{postNo}";

    static class User {
        String userId;
        long userNo;
        String nickname;
        int memberLevel;
    }

    static class Board {
        long loungeNo;
        long boardNo;
        String name;
        boolean writable;
    }

    static class Subject {
        long subjectNo;
        String text;
        List<Long> voters = new ArrayList<>();
    }

    static class Poll {
        long pollNo;
        String title;
        boolean closed;
        List<Subject> subjects = new ArrayList<>();
    }

    static class Content {
        String text;
        List<String> images;
        Map<String, String> snippet;
        Poll poll;
    }

    static class PostRec {
        long postNo;
        long loungeNo;
        long boardNo;
        long authorNo;
        String title;
        Content content;
        long createdAt;
        int readCount;
        List<Long> likedBy = new ArrayList<>();
        Set<Long> reportedBy = new HashSet<>();
    }

    static class CommentRec {
        long commentNo;
        long postNo;
        long authorNo;
        String text;
        long mentionCommentNo;
        long createdAt;
        List<Long> likedBy = new ArrayList<>();
        Set<Long> reportedBy = new HashSet<>();
    }

    static class Store {
        final Map<String, User> users = new LinkedHashMap<>();
        final List<Board> boards = new ArrayList<>();
        final Map<Long, PostRec> posts = new LinkedHashMap<>();
        final List<CommentRec> comments = new ArrayList<>();
        long lastUserNo;
        long lastCommentNo;
    }

    private MootRoutes() {
    }

    static void install(StubApiServer server) {
        server.route("GET", "/moot/me", call -> data(author(signedIn(server, call))));

        server.route("GET", "/moot/lounges/{loungeNo}/community", call -> {
            Store store = store(server);
            long loungeNo = call.longParam("loungeNo", 0);
            CafeRoutes.Lounge lounge = null;
            for (CafeRoutes.Lounge candidate : CafeRoutes.lounges(server)) {
                if (candidate.loungeNo == loungeNo) {
                    lounge = candidate;
                }
            }
            if (lounge == null) {
                throw StubApiServer.error(404, "NO_LOUNGE", "No such lounge: " + loungeNo);
            }
            List<Board> boards = new ArrayList<>();
            for (Board board : store.boards) {
                if (board.loungeNo == loungeNo) {
                    boards.add(board);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("lounge", lounge);
            answer.put("boards", boards);
            return answer;
        });

        // A page (page from 1, perPage) of a board's posts, newest first.
        server.route("GET", "/moot/lounges/{loungeNo}/boards/{boardNo}/posts", call -> {
            Store store = store(server);
            Board board = board(store, call);
            List<PostRec> found = new ArrayList<>();
            for (PostRec post : store.posts.values()) {
                if (post.loungeNo == board.loungeNo && post.boardNo == board.boardNo) {
                    found.add(post);
                }
            }
            found.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
            int perPage = Math.max(1, call.intParam("perPage", 10));
            int page = Math.max(1, call.intParam("page", 1));
            User viewer = viewer(server, call);
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                data.add(post(store, found.get(i), viewer));
            }
            Map<String, Object> answer = data(data);
            answer.put("hasNext", page * perPage < found.size());
            return answer;
        });

        server.route("POST", "/moot/lounges/{loungeNo}/boards/{boardNo}/posts", call -> {
            Store store = store(server);
            Board board = board(store, call);
            User user = signedIn(server, call);
            if (!board.writable) {
                throw StubApiServer.error(403, "NOT_WRITABLE", "This board does not take posts.");
            }
            PostRec post = new PostRec();
            post.content = new Content();
            written(call, post);
            post.postNo = store.posts.keySet().stream().mapToLong(no -> no).max().orElse(0) + 1;
            post.loungeNo = board.loungeNo;
            post.boardNo = board.boardNo;
            post.authorNo = user.userNo;
            post.createdAt = System.currentTimeMillis();
            store.posts.put(post.postNo, post);
            return data(post(store, post, user));
        });

        server.route("PUT", "/moot/posts/{postNo}", call -> {
            Store store = store(server);
            PostRec post = find(store, call.longParam("postNo", 0));
            User user = signedIn(server, call);
            if (post.authorNo != user.userNo) {
                throw StubApiServer.error(403, "NOT_AUTHOR", "Only the author can edit this post.");
            }
            written(call, post);
            return data(post(store, post, user));
        });

        // Anyone may read; a signed-in user may comment, and post where the board allows it.
        server.route("GET", "/moot/lounges/{loungeNo}/boards/{boardNo}/permissions", call -> {
            Board board = board(store(server), call);
            List<String> granted = new ArrayList<>();
            granted.add("POST_READ");
            if (call.user() != null) {
                if (board.writable) {
                    granted.add("POST_WRITE");
                }
                granted.add("COMMENT_WRITE");
            }
            return data(granted);
        });

        server.route("GET", "/moot/posts/{postNo}", call -> {
            Store store = store(server);
            return data(post(store, find(store, call.longParam("postNo", 0)), viewer(server, call)));
        });

        server.route("GET", POST, call -> {
            Store store = store(server);
            return data(post(store, post(store, call), viewer(server, call)));
        });

        server.route("POST", POST + "/read", call -> {
            post(store(server), call).readCount++;
            return success();
        });

        server.route("POST", POST + "/like", call -> {
            PostRec post = post(store(server), call);
            long userNo = signedIn(server, call).userNo;
            if (!post.likedBy.contains(userNo)) {
                post.likedBy.add(userNo);
            }
            return success();
        });

        server.route("DELETE", POST + "/like", call -> {
            PostRec post = post(store(server), call);
            post.likedBy.remove(signedIn(server, call).userNo);
            return success();
        });

        server.route("POST", POST + "/report", call -> {
            PostRec post = post(store(server), call);
            if (!post.reportedBy.add(signedIn(server, call).userNo)) {
                throw StubApiServer.error(409, "ALREADY_REPORTED", "You have already reported this post.");
            }
            return success();
        });

        server.route("DELETE", POST, call -> {
            Store store = store(server);
            PostRec post = post(store, call);
            User user = signedIn(server, call);
            if (post.authorNo != user.userNo && user.memberLevel < 99) {
                throw StubApiServer.error(403, "NOT_AUTHOR", "Only the author can delete this post.");
            }
            store.posts.remove(post.postNo);
            store.comments.removeIf(comment -> comment.postNo == post.postNo);
            return success();
        });

        server.route("POST", POST + "/polls/{pollNo}/subjects/{subjectNo}/vote", call -> {
            Subject subject = subject(store(server), call);
            long userNo = signedIn(server, call).userNo;
            Poll poll = post(store(server), call).content.poll;
            if (poll.closed) {
                throw StubApiServer.error(409, "POLL_CLOSED", "This poll is closed.");
            }
            // One choice per user: a vote moves from any other subject.
            for (Subject other : poll.subjects) {
                other.voters.remove(userNo);
            }
            subject.voters.add(userNo);
            return success();
        });

        server.route("DELETE", POST + "/polls/{pollNo}/subjects/{subjectNo}/vote", call -> {
            Subject subject = subject(store(server), call);
            subject.voters.remove(signedIn(server, call).userNo);
            return success();
        });

        server.route("GET", POST + "/comments", call -> {
            Store store = store(server);
            PostRec post = post(store, call);
            List<CommentRec> found = comments(store, post.postNo);
            int lastPage = Math.max(1, (found.size() + COMMENTS_PER_PAGE - 1) / COMMENTS_PER_PAGE);
            int page = call.intParam("page", lastPage);
            long pc = call.longParam("pc", 0);
            for (int i = 0; i < found.size() && pc > 0; i++) {
                if (found.get(i).commentNo == pc) {
                    page = i / COMMENTS_PER_PAGE + 1;
                }
            }
            page = Math.max(1, Math.min(page, lastPage));
            User viewer = viewer(server, call);
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = (page - 1) * COMMENTS_PER_PAGE; i < Math.min(found.size(), page * COMMENTS_PER_PAGE); i++) {
                data.add(comment(store, post, found.get(i), viewer));
            }
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("previousPage", page - 1);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("data", data);
            answer.put("paging", paging);
            return answer;
        });

        server.route("POST", POST + "/comments", call -> {
            Store store = store(server);
            PostRec post = post(store, call);
            User user = signedIn(server, call);
            CommentRec comment = new CommentRec();
            comment.postNo = post.postNo;
            comment.authorNo = user.userNo;
            comment.text = text(call);
            comment.mentionCommentNo = call.longParam("mentionCommentNo", 0);
            comment.createdAt = System.currentTimeMillis();
            comment.commentNo = ++store.lastCommentNo;
            store.comments.add(comment);
            return data(comment(store, post, comment, user));
        });

        server.route("PUT", POST + "/comments/{commentNo}", call -> {
            Store store = store(server);
            PostRec post = post(store, call);
            CommentRec comment = comment(store, post, call);
            User user = signedIn(server, call);
            if (comment.authorNo != user.userNo) {
                throw StubApiServer.error(403, "NOT_AUTHOR", "Only the author can edit this comment.");
            }
            comment.text = text(call);
            return data(comment(store, post, comment, user));
        });

        server.route("DELETE", POST + "/comments/{commentNo}", call -> {
            Store store = store(server);
            CommentRec comment = comment(store, post(store, call), call);
            User user = signedIn(server, call);
            if (comment.authorNo != user.userNo && user.memberLevel < 99) {
                throw StubApiServer.error(403, "NOT_AUTHOR", "Only the author can delete this comment.");
            }
            store.comments.remove(comment);
            return success();
        });

        server.route("POST", POST + "/comments/{commentNo}/like", call -> {
            Store store = store(server);
            CommentRec comment = comment(store, post(store, call), call);
            long userNo = signedIn(server, call).userNo;
            if (!comment.likedBy.remove(userNo)) {
                comment.likedBy.add(userNo);
            }
            return success();
        });

        server.route("POST", POST + "/comments/{commentNo}/report", call -> {
            Store store = store(server);
            CommentRec comment = comment(store, post(store, call), call);
            if (!comment.reportedBy.add(signedIn(server, call).userNo)) {
                throw StubApiServer.error(409, "ALREADY_REPORTED", "You have already reported this comment.");
            }
            return success();
        });
    }

    static Store store(StubApiServer server) {
        return server.state(STORE, () -> {
            Store store = new Store();
            List<User> users = server.seed("mootUsers", new TypeToken<List<User>>() {
            }.getType());
            List<Board> boards = server.seed("mootBoards", new TypeToken<List<Board>>() {
            }.getType());
            List<PostRec> posts = server.seed("mootPosts", new TypeToken<List<PostRec>>() {
            }.getType());
            List<CommentRec> comments = server.seed("mootComments", new TypeToken<List<CommentRec>>() {
            }.getType());
            if (users != null) {
                for (User user : users) {
                    store.users.put(user.userId, user);
                    store.lastUserNo = Math.max(store.lastUserNo, user.userNo);
                }
            }
            if (boards != null) {
                store.boards.addAll(boards);
            }
            if (posts != null) {
                for (PostRec post : posts) {
                    post.reportedBy = new HashSet<>();
                    if (post.content.images != null) {
                        post.content.images.replaceAll(url -> MediaRoutes.address(server, url));
                    }
                    store.posts.put(post.postNo, post);
                }
            }
            if (comments != null) {
                for (CommentRec comment : comments) {
                    comment.reportedBy = new HashSet<>();
                    store.comments.add(comment);
                    store.lastCommentNo = Math.max(store.lastCommentNo, comment.commentNo);
                }
            }
            return store;
        });
    }

    /** The signed-in user (401 when signed out), made a Moot user on first use. */
    static User signedIn(StubApiServer server, StubApiServer.Call call) {
        String userId = call.requireUser();
        Store store = store(server);
        User user = store.users.get(userId);
        if (user == null) {
            user = new User();
            user.userId = userId;
            user.userNo = ++store.lastUserNo;
            CafeRoutes.User cafeUser = CafeRoutes.users(server).get(userId);
            user.nickname = cafeUser == null ? userId : cafeUser.nickname;
            user.memberLevel = 1;
            store.users.put(userId, user);
        }
        return user;
    }

    /** The signed-in user, or null. */
    static User viewer(StubApiServer server, StubApiServer.Call call) {
        return call.user() == null ? null : signedIn(server, call);
    }

    static Board board(Store store, StubApiServer.Call call) {
        for (Board board : store.boards) {
            if (board.loungeNo == call.longParam("loungeNo", 0) && board.boardNo == call.longParam("boardNo", 0)) {
                return board;
            }
        }
        throw StubApiServer.error(404, "NO_BOARD", "No such board.");
    }

    static PostRec find(Store store, long postNo) {
        PostRec post = store.posts.get(postNo);
        if (post == null) {
            throw StubApiServer.error(404, "NO_POST", "This post has been deleted.");
        }
        return post;
    }

    /** The post of the path, which must be on the lounge and board the path names. */
    static PostRec post(Store store, StubApiServer.Call call) {
        PostRec post = find(store, call.longParam("postNo", 0));
        if (post.loungeNo != call.longParam("loungeNo", 0) || post.boardNo != call.longParam("boardNo", 0)) {
            throw StubApiServer.error(404, "NO_POST", "No such post on this board.");
        }
        return post;
    }

    static CommentRec comment(Store store, PostRec post, StubApiServer.Call call) {
        long commentNo = call.longParam("commentNo", 0);
        for (CommentRec comment : store.comments) {
            if (comment.commentNo == commentNo && comment.postNo == post.postNo) {
                return comment;
            }
        }
        throw StubApiServer.error(404, "NO_COMMENT", "This comment has been deleted.");
    }

    static Subject subject(Store store, StubApiServer.Call call) {
        Poll poll = post(store, call).content.poll;
        if (poll != null && poll.pollNo == call.longParam("pollNo", 0)) {
            for (Subject subject : poll.subjects) {
                if (subject.subjectNo == call.longParam("subjectNo", 0)) {
                    return subject;
                }
            }
        }
        throw StubApiServer.error(404, "NO_POLL", "No such poll choice.");
    }

    static String text(StubApiServer.Call call) {
        String text = call.param("text", "").trim();
        if (text.isEmpty()) {
            throw StubApiServer.error(400, "EMPTY", "Write something first.");
        }
        return text;
    }

    /** Takes the title (required) and text of a written post from the call. */
    static void written(StubApiServer.Call call, PostRec post) {
        String title = call.param("title", "").trim();
        if (title.isEmpty()) {
            throw StubApiServer.error(400, "EMPTY_TITLE", "Enter a title.");
        }
        post.title = title;
        post.content.text = call.param("text", "");
    }

    static List<CommentRec> comments(Store store, long postNo) {
        List<CommentRec> found = new ArrayList<>();
        for (CommentRec comment : store.comments) {
            if (comment.postNo == postNo) {
                found.add(comment);
            }
        }
        found.sort((a, b) -> Long.compare(a.commentNo, b.commentNo));
        return found;
    }

    static Map<String, Object> author(User user) {
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("userNo", user.userNo);
        author.put("nickname", user.nickname);
        author.put("memberLevel", user.memberLevel);
        return author;
    }

    static Map<String, Object> author(Store store, long userNo) {
        for (User user : store.users.values()) {
            if (user.userNo == userNo) {
                return author(user);
            }
        }
        User unknown = new User();
        unknown.userNo = userNo;
        unknown.nickname = "#" + userNo;
        return author(unknown);
    }

    static Map<String, Object> post(Store store, PostRec post, User viewer) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("text", post.content.text);
        content.put("images", post.content.images);
        content.put("snippet", post.content.snippet);
        if (post.content.poll != null) {
            Poll poll = post.content.poll;
            List<Map<String, Object>> subjects = new ArrayList<>();
            int total = 0;
            for (Subject subject : poll.subjects) {
                Map<String, Object> choice = new LinkedHashMap<>();
                choice.put("subjectNo", subject.subjectNo);
                choice.put("text", subject.text);
                choice.put("voteCount", subject.voters.size());
                choice.put("voted", viewer != null && subject.voters.contains(viewer.userNo));
                subjects.add(choice);
                total += subject.voters.size();
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("pollNo", poll.pollNo);
            answer.put("title", poll.title);
            answer.put("subjects", subjects);
            answer.put("totalVoteCount", total);
            answer.put("closed", poll.closed);
            content.put("poll", answer);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("postNo", post.postNo);
        answer.put("boardNo", post.boardNo);
        answer.put("title", post.title);
        answer.put("author", author(store, post.authorNo));
        answer.put("content", content);
        answer.put("createdAt", post.createdAt);
        answer.put("commentCount", comments(store, post.postNo).size());
        answer.put("likeCount", post.likedBy.size());
        answer.put("liked", viewer != null && post.likedBy.contains(viewer.userNo));
        return answer;
    }

    static Map<String, Object> comment(Store store, PostRec post, CommentRec comment, User viewer) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("commentNo", comment.commentNo);
        answer.put("loungeNo", post.loungeNo);
        answer.put("boardNo", post.boardNo);
        answer.put("postNo", post.postNo);
        answer.put("mentionCommentNo", comment.mentionCommentNo);
        answer.put("text", comment.text);
        answer.put("author", author(store, comment.authorNo));
        answer.put("createdAt", comment.createdAt);
        answer.put("likeCount", comment.likedBy.size());
        answer.put("liked", viewer != null && comment.likedBy.contains(viewer.userNo));
        answer.put("mine", viewer != null && comment.authorNo == viewer.userNo);
        return answer;
    }

    static Map<String, Object> data(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }
}
