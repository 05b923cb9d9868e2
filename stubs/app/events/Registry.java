// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.events;

import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.u_2;

import app.bus.Event;

public class Registry {
    public final Object listeners = new HashMap<String, LinkedList<Object>>();
    public final LinkedList<Event> queue = new LinkedList<>();

    public Registry(int capacity) {
    }

    public static void dispatch(LinkedList listeners, u_2 fragment) {
    }

    public Event poll() {
        return queue.poll();
    }
}
