package com.naver.plug.moot.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.List;

/**
 * The Moot API's answers, read with Gson.
 */
public class MootResponses {

    /** GET /moot/lounges: the community's lounges (channels). */
    public static class MootLoungesResponse extends Response {
        public List<Lounge> data;
    }

    /** GET /moot/me: the signed-in user. */
    public static class MootUserResponse extends Response {
        public Post.Author data;
    }

    /** GET /moot/lounges/{loungeNo}/community: the lounge and its boards, for writing a post. */
    public static class MootCommunityInfo extends Response {
        public Lounge lounge;
        public List<Board> boards;

        /** A post can be written only when the lounge has a board the user may write on. */
        public boolean checkBoardsValidation() {
            // False when boards is null or empty, or when no board is writable.
            if (boards != null) {
                for (Board board : boards) {
                    if (board.writable) {
                        return true;
                    }
                }
            }
            return false;
        }

        public static class Board extends BaseModel {
            public long boardNo;
            public String name;
            public boolean writable;
        }
    }

    /** One post: GET /moot/posts/{postNo} or /moot/lounges/{l}/boards/{b}/posts/{p}. */
    public static class MootBoardPostResponse extends Response {
        public Post data;
    }

    /** A page of a board's posts, newest first. */
    public static class MootPostsResponse extends Response {
        public List<Post> data;
    }

    /** One page of a post's comments, oldest first. */
    public static class MootBoardPostCommentsResponse extends Response {
        public List<Comment> data;
        public Paging paging;
    }

    /** A comment just written or edited. */
    public static class MootCommentResponse extends Response {
        public Comment data;
    }

    /** Answer of the calls that only succeed or fail (read, like, report, vote, delete). */
    public static class MootResultResponse extends Response {
        /**
         * Gson leaves this false when the body has no "success", so a 2xx answer without it reads
         * as not successful.
         */
        public boolean success;
    }

    /** The lounge's photos or videos (the media tab's Moot side, which lists none yet). */
    public static class MootMediaResponse extends Response {
        public Data data;

        /**
         * No fields, so Gson ignores whatever the body holds under data.
         */
        public static class Data extends BaseModel {
        }
    }
}
