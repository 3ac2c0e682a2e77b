package app.errors;

public final class ExceptionWrapper extends Z3.a_2 {
    final Throwable error;

    /**
     * The throwable is stored as given, including null.
     */
    public ExceptionWrapper (Throwable throwable) {
        this.error = throwable;
    }
}
