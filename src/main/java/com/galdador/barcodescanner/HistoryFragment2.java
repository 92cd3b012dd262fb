/*
 * Shows the scan history as a list and lets the user open, star or delete entries. Rows come from
 * the static history list, where each row is a list of strings: indexes 2 and 3 go to
 * TextViewFragment when a row is opened, index 3 is the key passed to
 * ScanDatabase.updateImportant, and index 4 is compared with "true" for the star. Tapping a row's
 * icon or long-pressing it starts a contextual action mode through handleItemSelection. While
 * selectionMode is set, taps change the selection instead of opening the row, and the delete
 * action removes the selected rows.
 */
package com.galdador.barcodescanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.ui.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for History information
 */
public class HistoryFragment2 extends Fragment
        implements HistoryAdapter.OnItemActionListener {

    public HistoryAdapter adapter;
    /**
     * Null whenever no contextual action mode is showing; handleItemSelection starts one only when
     * this is null, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionCallback;
    private RecyclerView recyclerView;
    private ScanDatabase database;
    /**
     * Set by onCreateActionMode and cleared by onDestroyActionMode; onItemClick reads it to choose
     * between toggling the selection and opening the row.
     */
    private boolean selectionMode = false;
    /**
     * Static, so every instance shares one list; each onCreateView may replace it with the list
     * handed to newInstance.
     */
    public static ArrayList<ArrayList<String>> history = new ArrayList<>();

    public HistoryFragment2() { }
    /**
     * Stores the rows in the arguments bundle as a Serializable under "historyData", the key
     * restoreHistory reads back.
     */
    public static HistoryFragment2 newInstance(ArrayList<ArrayList<String>> historyData) {
        Bundle args = new Bundle();
        args.putSerializable("historyData", historyData);
        HistoryFragment2 historyFragment = new HistoryFragment2();
        historyFragment.setArguments(args);
        return historyFragment;
    }

    private void restoreHistory(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            history = (ArrayList<ArrayList<String>>) savedInstanceState.getSerializable("historyData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments rather than a saved state, so history becomes the list given to
        // newInstance; a null bundle, as with the no-argument constructor, leaves the previous
        // static list in place.
        restoreHistory(getArguments());

        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_history_temp, container, false);

        // The context must be an AppCompatActivity; any other host throws ClassCastException here.
        final FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();

        adapter = new HistoryAdapter(fragmentManager, getContext(), this, history);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(),
                LinearLayoutManager.VERTICAL));

        recyclerView.setAdapter(adapter);

        actionCallback = new ActionModeCallback();
        // Opened here and closed in onDestroyView, so star changes reach the database only while
        // the view exists.
        database = new ScanDatabase(getContext());
        database.open();

        // Opens the row whatever selectionMode says; any exception, such as a row with fewer than
        // four strings, is only printed.
        adapter.setOnRowClickListener(new HistoryAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                try {
                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, TextViewFragment
                            .newInstance(history.get(position).get(2), history.get(position).get(3)), "TextView");
                    transaction.addToBackStack("TextView");
                    transaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        database.close();
    }

    @Override
    public void onIconClick(int position) {
        handleItemSelection(position);
    }

    @Override
    public void onFavoriteClick(int position) {
        String newImportance;

        // Any value other than "true" counts as unstarred, so "false" becomes "true" and "true"
        // becomes "false"; a null at index 4 throws NullPointerException.
        if (history.get(position).get(4).equals("true")) {
            newImportance = "false";
            history.get(position).set(4, newImportance);

        } else {
            newImportance = "true";
            history.get(position).set(4, newImportance);
        }

        database.updateImportant(history.get(position).get(3), newImportance);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        if (selectionMode) {
            handleItemSelection(position);
        } else {
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.parent_main_frame, TextViewFragment
                        .newInstance(history.get(position).get(2), history.get(position).get(3)), "TextView");

                transaction.addToBackStack("TextView");
                transaction.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {
        handleItemSelection(position);
    }

    private void handleItemSelection(int position) {
        // The mode is started once and reused for later toggles; starting it runs
        // onCreateActionMode, which sets selectionMode.
        if (actionMode == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            actionMode = activity.startSupportActionMode(actionCallback);
        }

        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        // Unselecting the last row ends the mode, which runs onDestroyActionMode; otherwise the
        // title shows the count, so three selected rows give "3".
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_history_action_mode, menu);
            selectionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled; finishing the mode afterwards runs
            // onDestroyActionMode.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteSelected();
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.enterSelectionMode();
            // Cleared so the next selection starts a fresh mode; exitSelectionMode is posted and
            // so runs after this callback returns, after enterSelectionMode has already run.
            actionMode = null;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.exitSelectionMode();
                }
            });
            selectionMode = false;
        }
    }

    private void deleteSelected() {
        try {
            adapter.exitSelectionMode();
            List<Integer> selected = adapter.getSelectedPositions();

            // Removes rows from the end of the list backward. When the positions are ascending,
            // this keeps the earlier ones valid: with [1, 4], row 4 goes first, whereas removing
            // row 1 first would shift that row to 3.
            for (int i = selected.size() - 1; i >= 0; i--) {
                adapter.deleteItem(selected.get(i));
            }

            // One redraw after all deletions; if any step throws, the empty catch swallows it and
            // this redraw is skipped.
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

}
