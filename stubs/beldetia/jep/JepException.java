// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep;

public class JepException extends Exception {

    public JepException(String message) {
        super(message);
    }

    public JepException(Throwable cause) {
        super(cause);
    }

    public JepException(String message, Throwable cause) {
        super(message, cause);
    }
}
