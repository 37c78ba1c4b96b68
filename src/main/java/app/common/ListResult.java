/*
 * Carries one fixed flag saying whether a listing failed.
 */
package app.common;

/**
 * How a page's listing ended.
 */
public class ListResult {
    public final boolean error;

    public ListResult(boolean error) {
        this.error = error;
    }
}
