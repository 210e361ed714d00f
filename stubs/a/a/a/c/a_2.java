// Stand-in for the zip library's checked exception: wraps zip4j's ZipException.
package a.a.a.c;

public class a_2 extends Exception {

    public a_2(Throwable cause) {
        super(cause);
    }
}
