package com.naver.plug.cafe.model;

import com.naver.plug.core.model.BaseModel;

/**
 * A cafe menu (board) as the menus API answers it. The two media menus (all photos, all videos)
 * are made here; their name may be left empty and filled in later from the menus answer.
 */
public class Menu extends BaseModel {

    public enum Type {
        ARTICLES,
        NOTICE,
        IMAGES,
        VIDEOS
    }

    int menuId;
    String menuName;
    /**
     * ARTICLES unless the answer or the constructor says otherwise.
     */
    Type type = Type.ARTICLES;

    public Menu() {
    }

    public Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    public static Menu allVideos(String menuName) {
        // -1 is not a board id: media menus are told apart by type, not id.
        return new Menu(-1, menuName, Type.VIDEOS);
    }

    public static Menu allImages(String menuName) {
        return new Menu(-1, menuName, Type.IMAGES);
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Type getType() {
        return type;
    }
}
