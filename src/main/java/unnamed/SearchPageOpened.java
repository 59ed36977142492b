package unnamed;

/**
 * Posted on the background bus each time the search screen opens.
 */
public class SearchPageOpened {
}
