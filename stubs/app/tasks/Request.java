// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.tasks;

public abstract class Request {
    public int id;
}
