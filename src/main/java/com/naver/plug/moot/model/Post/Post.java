/*
 * Holds one Moot post as read from the API, as plain fields behind getters, with nested types for
 * the writer, the content, and the content's link card and poll. Nothing here checks or derives a
 * value. Only the comment count can be changed after reading, through its setter. The poll's
 * counts and voted flags stay as read; PostViewHolder works out the shown counts from them plus
 * the page's own vote changes.
 */
package com.naver.plug.moot.model.Post;

import com.naver.plug.core.model.BaseModel;

import java.util.List;

/**
 * A Moot post (a lounge board's article) with its content: text, images, an optional link
 * snippet and an optional poll.
 */
public class Post extends BaseModel {

    /**
     * ArticleAdapter compares this with an article id to decide whether a poll or row update is
     * for this post; ArticleItem narrows it to int.
     */
    long postNo;
    long boardNo;
    String title;
    Author author;
    Content content;
    /** Epoch milliseconds. */
    long createdAt;
    int commentCount;
    int likeCount;
    boolean liked;

    public long getPostNo() {
        return postNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public String getTitle() {
        return title;
    }

    public Author getAuthor() {
        return author;
    }

    public Content getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * ArticleAdapter reads this value back in removeComment and updateArticle to reset the shown
     * total, so setting it decides what the post row shows after those calls.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * As read. ArticleAdapter copies this flag and likeCount into its own fields in setPost, and a
     * like tap changes only those copies.
     */
    public boolean isLiked() {
        return liked;
    }

    public static class Author extends BaseModel {
        long userNo;
        String nickname;
        /** 99 staff, 999 master. */
        int memberLevel;

        public long getUserNo() {
            return userNo;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * The view holders treat a level of 99 or more as staff when they open the writer's tab.
         */
        public int getMemberLevel() {
            return memberLevel;
        }
    }

    public static class Content extends BaseModel {
        String text;
        /**
         * Image URLs. PostViewHolder loads each into its own image view; null and an empty list
         * both show none.
         */
        List<String> images;
        /**
         * PostViewHolder shows the card only when this is set and its url is non-empty.
         */
        Snippet snippet;
        Poll poll;

        public String getText() {
            return text;
        }

        public List<String> getImages() {
            return images;
        }

        public Snippet getSnippet() {
            return snippet;
        }

        public Poll getPoll() {
            return poll;
        }

        /** A link shown as a card: its page's title, description and image. */
        public static class Snippet extends BaseModel {
            String url;
            String title;
            String description;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }
        }

        public static class Poll extends BaseModel {
            long pollNo;
            String title;
            List<Subject> subjects;
            /**
             * As read. PostViewHolder adds each choice's change to it: with 10 read, a vote moved
             * from one choice to another still shows 10, and a first vote shows 11.
             */
            int totalVoteCount;
            /**
             * When true, PostViewHolder disables every choice row.
             */
            boolean closed;

            public long getPollNo() {
                return pollNo;
            }

            public String getTitle() {
                return title;
            }

            public List<Subject> getSubjects() {
                return subjects;
            }

            public int getTotalVoteCount() {
                return totalVoteCount;
            }

            public boolean isClosed() {
                return closed;
            }

            /** One choice of a poll; voted tells whether the signed-in user chose it. */
            public static class Subject extends BaseModel {
                long subjectNo;
                String text;
                int voteCount;
                /**
                 * As read. The page's votes map, when it holds this subject's number, overrides
                 * this flag in PostViewHolder.PollHolder.isVoted.
                 */
                boolean voted;

                public long getSubjectNo() {
                    return subjectNo;
                }

                public String getText() {
                    return text;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                public boolean isVoted() {
                    return voted;
                }
            }
        }
    }
}
