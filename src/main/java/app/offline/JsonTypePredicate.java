/*
 * Matches any type containing the lowercase substring "json", case-sensitively.
 */
package app.offline;

import java.util.function.Predicate;

public final class JsonTypePredicate implements Predicate<String> {
    @Override
    public final boolean test(String value) {
        return value.contains("json");
    }
}
