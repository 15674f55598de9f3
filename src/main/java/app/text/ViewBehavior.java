package app.text;

/**
 * The text-direction algorithm object a TextDirectionChecker may hold; no member is called.
 */
public interface ViewBehavior {
}
