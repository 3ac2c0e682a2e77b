/*
 * Supplies its subclasses with a reusable Rx transformer that moves downstream delivery onto the
 * Android main thread. It changes only where results are observed, not where the upstream work
 * runs.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Base activity of the screens that run Rx chains (FeedbackActivity, DonateNativeActivity).
 * getMainScheduler is composed into a chain so its results are delivered on the main thread.
 */
public class BaseActivity extends AppCompatActivity {

    public <T> ObservableTransformer<T, T> getMainScheduler() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }
}
