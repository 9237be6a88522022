package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.model.BaseModel;
import com.naver.plug.moot.model.Post.Post;

/**
 * A comment on a Moot post. A comment made here (commentNo 0) is a new one being written; one read
 * from the API carries its number. mentionCommentNo names the comment a reply answers.
 */
public class Comment extends BaseModel implements Parcelable {

    /**
     * 0 for a comment not yet saved. equals and hashCode rest on it.
     */
    public long commentNo;
    long loungeNo;
    long boardNo;
    long postNo;
    long mentionCommentNo;
    String text;
    Post.Author author;
    /** Epoch milliseconds. */
    long createdAt;
    int likeCount;
    boolean liked;
    /** The signed-in user wrote it. */
    boolean mine;

    /**
     * Used by GSON when it rebuilds a comment from JSON, in copyComment and the Parcel creator.
     */
    Comment() {
    }

    /**
     * The int arguments are the board and post numbers, widened to long.
     */
    public Comment(int loungeNo, int menuId, int articleId) {
        this.loungeNo = loungeNo;
        this.boardNo = menuId;
        this.postNo = articleId;
    }

    public long getCommentNo() {
        return commentNo;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public long getMentionCommentNo() {
        return mentionCommentNo;
    }

    public void setMentionCommentNo(long mentionCommentNo) {
        this.mentionCommentNo = mentionCommentNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Post.Author getAuthor() {
        return author;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isNewComment() {
        return commentNo == 0;
    }

    /** A copy to edit, so the shown comment stays as it is until the edit is saved. */
    public Comment copyComment() {
        // Written to JSON and read back, so the copy is a separate object.
        return GSON.fromJson(toJson(), Comment.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        Comment other = (Comment) o;
        // A new comment equals only itself, so indexOf and remove never match another unsaved
        // comment. Saved comments match on number and post.
        return !isNewComment() && commentNo == other.commentNo && postNo == other.postNo;
    }

    @Override
    public int hashCode() {
        // Built from commentNo only. Equal comments share it, so this agrees with equals. For
        // example, commentNo 5 gives 5.
        return (int) (commentNo ^ (commentNo >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole comment travels as one JSON string. CREATOR reads it back the same way, so the
        // two must change together.
        dest.writeString(toJson());
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return GSON.fromJson(source.readString(), Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();
}
