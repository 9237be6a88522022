/*
 * Describes where the community screen should open and can travel in a Parcel. Enums are written
 * as their ordinals, with -1 for a null tab, and the fields are read back in the order they were
 * written.
 */
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.ui.tabs.Tab;

/**
 * Where the community screen opens: a tab, then optionally a target page over it.
 */
public class StartTo implements Parcelable {

    /**
     * Values travel as ordinals, so adding or reordering entries changes the meaning of an
     * existing parcel.
     */
    public enum Target {
        /** Only the tab. */
        HOME, ARTICLE, WRITE, MENU, ALL_VIDEOS, ALL_IMAGES
    }

    public Target target = Target.HOME;
    public Tab.Type tabType = Tab.Type.BANNERS;
    public int articleId;
    public int menuId;
    public int writeMenuId;

    public StartTo() {
    }

    public StartTo(Target target, Tab.Type tabType) {
        this.target = target;
        this.tabType = tabType;
    }

    /** The home tab (banners). */
    public static StartTo home() {
        return new StartTo();
    }

    /**
     * Reads in the exact order writeToParcel writes; any mismatch shifts every later field.
     */
    protected StartTo(Parcel in) {
        target = Target.values()[in.readInt()];
        int tab = in.readInt();
        // A -1 written for a null tab comes back as null.
        tabType = tab < 0 ? null : Tab.Type.values()[tab];
        articleId = in.readInt();
        menuId = in.readInt();
        writeMenuId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // target must not be null here, since only tabType has a null marker.
        dest.writeInt(target.ordinal());
        dest.writeInt(tabType == null ? -1 : tabType.ordinal());
        dest.writeInt(articleId);
        dest.writeInt(menuId);
        dest.writeInt(writeMenuId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            return new StartTo(in);
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };

    @Override
    public String toString() {
        return "StartTo{" + target + ", " + tabType + ", article " + articleId + ", menu " + menuId
                + ", writeMenu " + writeMenuId + "}";
    }
}
