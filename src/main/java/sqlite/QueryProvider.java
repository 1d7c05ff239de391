/*
 * Implementations supply SQL text, and bind their arguments when handed a statement.
 */
package sqlite;

/** A query's SQL text, and the binding of its arguments. */
public interface QueryProvider {
    String getQuery();

    void onEvent(Event statement);
}
