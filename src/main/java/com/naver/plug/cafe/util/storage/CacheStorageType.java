package com.naver.plug.cafe.util.storage;

/** Kinds of cached files, each in its own folder of the cache directory. */
public enum CacheStorageType {
    IMAGE("images"),
    VIDEO("videos");

    /**
     * Folder name under cache/glink. Renaming it leaves files cached under the old name behind.
     */
    public final String folder;

    CacheStorageType(String folder) {
        this.folder = folder;
    }
}
