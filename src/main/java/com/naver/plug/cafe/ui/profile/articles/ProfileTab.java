package com.naver.plug.cafe.ui.profile.articles;

/**
 * One tab of the profile's article area: whose items it lists, of which kind, and its radio button.
 */
public class ProfileTab {

    public enum Type {
        WRITE,
        COMMENT,
        LIKE,
        STREAMING
    }

    public final Type type;
    /** Id of the tab's radio button. */
    public final int buttonId;
    /** The member whose items are listed ("-1": the signed-in member). */
    public final String memberId;

    /**
     * Package-private, so only code in this package (ProfileTabHelper.createTabs) builds tabs.
     */
    ProfileTab(Type type, int buttonId, String memberId) {
        this.type = type;
        this.buttonId = buttonId;
        this.memberId = memberId;
    }
}
