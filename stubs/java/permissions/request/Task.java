package permissions.request;

/**
 * Stand-in for the permission-request library's pending task (not served): the work that waits
 * for a permission, run once it is granted.
 */
public interface Task {
    void run();
}
