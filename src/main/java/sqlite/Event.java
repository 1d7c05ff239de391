package sqlite;

/** A compiled statement that a query binds its arguments to. */
public interface Event {
}
