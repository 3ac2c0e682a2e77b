/*
 * Replaces the spinner's drop-down with an AlertDialog that is built on each tap. The adapter's
 * items are turned into strings, a text watcher refilters them as the user types, and a tapped row
 * is mapped back to its adapter position before the selection is set and the stored listener is
 * called. The dialog field holds the open dialog, so a second tap cannot open another and
 * dismissPopup can close it. A tap does nothing until setAdapter has been called.
 */
package com.nortaro.utils.searchablespinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose items are picked from a dialog with a search field. A touch (on the spinner or
 * forwarded through onTouch) opens the dialog; typing filters the items by name. Only a pick from
 * the dialog selects an item and fires the OnItemSelectedListener, with the item's position in the
 * adapter.
 */
public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener {
    private String hint;
    private String title;
    private String positiveButton;
    private SpinnerAdapter items;
    /**
     * Kept here instead of being passed to the base spinner, so the spinner's own selection
     * changes never reach it.
     */
    private OnItemSelectedListener pickListener;
    private AlertDialog dialog;

    public SearchableSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * The listener is called only for picks made in the search dialog, not for the spinner's own
     * initial selection.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        pickListener = listener;
    }

    /**
     * @param selectFirst not read: both callers pass false, and nothing is picked until the dialog is used
     */
    public void setAdapter(SpinnerAdapter adapter, boolean selectFirst) {
        items = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showSearchDialog();
        }
        // Returning true consumes every touch event, so the base spinner never opens its own
        // drop-down; only ACTION_UP opens the dialog, once per tap.
        return true;
    }

    public void dismissPopup() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so after dismissPopup the field is
        // always null.
        dialog = null;
    }

    public void dismissDialog() {
        dismissPopup();
    }

    private void pick(int position) {
        // The selection is set on the base spinner first, so getSelectedView already returns the
        // picked item's view when the listener runs.
        super.setSelection(position);
        if (pickListener != null) {
            pickListener.onItemSelected(this, getSelectedView(), position, items.getItemId(position));
        }
    }

    private void showSearchDialog() {
        // A dialog closed by its button stays in the field but is no longer showing, so the next
        // tap builds a new one.
        if (items == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // String.valueOf gives each item's toString, or "null" for a null item; these strings
            // are what the search matches and shows.
            names.add(String.valueOf(items.getItem(i)));
        }
        // positions.get(row) is the adapter position of the row shown in the list
        final List<Integer> positions = new ArrayList<>();
        final List<String> shown = new ArrayList<>();
        // ArrayAdapter keeps a reference to shown, so filter changes that list in place and
        // notifyDataSetChanged refreshes the rows.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, shown);

        Context context = getContext();
        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint(hint);
        ListView list = new ListView(context);
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        filter("", names, positions, shown);
        listAdapter.notifyDataSetChanged();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString(), names, positions, shown);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener((parent, view, row, id) -> {
            // row is the row's index in the filtered list and positions maps it back, so with
            // positions [0, 2] a tap on row 1 picks adapter position 2.
            int position = positions.get(row);
            dismissPopup();
            pick(position);
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    private static void filter(String query, List<String> names, List<Integer> positions,
                               List<String> shown) {
        // The test is a case-insensitive substring match on the trimmed query. For example, names
        // Red, Blue, Green and the query " RE " give q "re", positions [0, 2] and shown Red,
        // Green; an empty query keeps every item.
        String q = query.trim().toLowerCase();
        positions.clear();
        shown.clear();
        for (int i = 0; i < names.size(); i++) {
            if (q.isEmpty() || names.get(i).toLowerCase().contains(q)) {
                positions.add(i);
                shown.add(names.get(i));
            }
        }
    }
}
