/*
 * A Completable that, on every subscription, immediately signals the stored throwable to the
 * observer through an empty disposable.
 */
package app.errors;

public final class ExceptionWrapper extends io.reactivex.Completable {
    final Throwable error;

    public ExceptionWrapper (Throwable throwable) {
        this.error = throwable;
    }

    @Override
    protected void subscribeActual(io.reactivex.CompletableObserver observer) {
        io.reactivex.internal.disposables.EmptyDisposable.error(error, observer);
    }
}
