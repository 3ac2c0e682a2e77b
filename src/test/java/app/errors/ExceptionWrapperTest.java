/*
 * Checks that ExceptionWrapper, subscribed to as a Completable, hands its given IOException to a
 * test observer and never completes.
 */
package app.errors;

import java.io.IOException;
import org.junit.Test;

/** The Completable fails its observer with the wrapped error. */
public class ExceptionWrapperTest {
    @Test
    public void failsTheObserverWithTheWrappedError() {
        IOException error = new IOException("wrapped");
        new ExceptionWrapper(error).test().assertError(error).assertNotComplete();
    }
}
