/*
 * Supplies fragments with a helper that inflates a layout against its container but leaves it
 * unattached, because the fragment system attaches the returned view.
 */
package ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected View inflateView(int layout, LayoutInflater inflater, ViewGroup container ){
        return inflater.inflate( layout, container, false );
    }
}
