// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.tasks;

import java.util.Set;

public abstract class RequestTracker {
    public Owner owner;
    public Set<Integer> pending;

    public abstract static class Owner {
        public Object handler;
    }
}
