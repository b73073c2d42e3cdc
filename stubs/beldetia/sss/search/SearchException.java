// Stand-in for the maker's class of the same name; see README.md.
package beldetia.sss.search;

public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }
}
