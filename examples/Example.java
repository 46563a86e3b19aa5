/*
 * Runs a few library calls from main and prints their results: an argument check that passes and
 * one that is refused, a lazy value read twice, a star pattern match and a memoised square.
 */
import io.ichor.commons.Args;
import io.ichor.commons.Lazy;
import io.ichor.commons.Patterns;
import io.ichor.commons.function.Functions;

/**
 * A short use of the library as a caller of the jar sees it.
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("checked: " + Args.withinRange(1, 5, 3, "n"));
        try {
            Args.notEmpty("", "name");
        } catch (IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
        }

        Lazy<String> greeting = Lazy.lazy(() -> {
            System.out.println("computing the greeting once");
            return "hello";
        });
        // The supplier runs only on the first get, so its line prints once, before "hello hello".
        System.out.println(greeting.get() + " " + greeting.get());

        System.out.println("report*.txt matches report-2026.txt: "
                + Patterns.searchPredicate("report*.txt").test("report-2026.txt"));

        System.out.println("memoised square of 12: "
                + Functions.<Integer, Integer>memoise(x -> x * x).apply(12));
    }
}
