/*
 * Pairs a home-page row's fixed view type with optional, changeable content for it.
 */
package app.common;

/**
 * A row of the home page: its view type, and what it shows where the type needs more.
 */
public class HomeItem {
    public final int type;
    public Object content;

    public HomeItem(int type) {
        this.type = type;
    }
}
