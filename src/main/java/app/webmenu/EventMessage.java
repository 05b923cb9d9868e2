/*
 * Immutable carrier of a single int code, set once in the constructor.
 */
package app.webmenu;

// Posted on the EventBus; code 332341 tells that a page's video went full screen.
public final class EventMessage {
    public final int code;

    public EventMessage(int code) {
        this.code = code;
    }
}
