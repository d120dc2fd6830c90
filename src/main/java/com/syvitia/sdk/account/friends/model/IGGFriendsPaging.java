/*
 * Plain state holder for paging that computes nothing, so the caller must keep the four numbers
 * consistent with each other.
 */
package com.syvitia.sdk.account.friends.model;

/**
 * Where a paged loader stands: page size, current page (0 before the first load), number of pages
 * (at least 1) and number of entries.
 */
public class IGGFriendsPaging {
    private int pageSize;
    private int current;
    /**
     * Starts at 1, so a paging that has not loaded yet still reports one page rather than zero.
     */
    private int pageAmount = 1;
    private int friendsAmount;

    public IGGFriendsPaging() {
    }

    /**
     * Copies every field, so the copy and the original change independently afterwards. A null
     * argument throws NullPointerException.
     */
    public IGGFriendsPaging(IGGFriendsPaging other) {
        this.pageSize = other.pageSize;
        this.current = other.current;
        this.pageAmount = other.pageAmount;
        this.friendsAmount = other.friendsAmount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getFriendsAmount() {
        return friendsAmount;
    }

    public void setFriendsAmount(int friendsAmount) {
        this.friendsAmount = friendsAmount;
    }
}
