package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * One posting being uploaded: the post, whether it edits an existing one, and how many images and
 * videos it carries.
 */
public class PostingStepData {

    /**
     * Every field is final. A posting's post, kind and media counts are fixed when it is made.
     */
    private final Post post;
    private final boolean modify;
    private final int imageCount;
    private final int videoCount;

    public PostingStepData(Post post, boolean modify, int imageCount, int videoCount) {
        this.post = post;
        this.modify = modify;
        this.imageCount = imageCount;
        this.videoCount = videoCount;
    }

    public Post getPost() {
        return post;
    }

    public boolean isModify() {
        return modify;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
