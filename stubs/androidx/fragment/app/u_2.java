// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package androidx.fragment.app;

public abstract class u_2 {
}
