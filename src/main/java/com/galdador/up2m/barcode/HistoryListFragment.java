/*
 * Shows the history rows in a RecyclerView backed by HistoryAdapter, where each row can be opened
 * or several can be selected for deletion. newInstance puts the list into the arguments, and
 * onCreateView copies it back into the static historyData before building the adapter. Opening a
 * row shows CreateResultFragment in parent_main_frame with that row's data, type and barcode
 * format. A long press or icon tap starts a contextual action mode whose title shows the selected
 * count, and its delete action removes the selected rows through the adapter.
 */
package com.galdador.up2m.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.R;
import com.galdador.up2m.ui.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Click callbacks route to row toggling while an action mode is up and to CreateResultFragment
 * otherwise; historyData is static, so every instance reads and replaces the same list.
 */
public class HistoryListFragment extends Fragment implements HistoryAdapter.ItemActionListener {
    private RecyclerView recyclerView;
    public static ArrayList<ArrayList<String>> historyData = new ArrayList<ArrayList<String>>();
    /**
     * Opened in onCreateView and closed in onDestroyView, so it is open only while the view
     * exists.
     */
    private HistoryDatabase database;
    public HistoryAdapter adapter;
    /**
     * True from onCreateActionMode until onDestroyActionMode, and it decides what onItemClick
     * does.
     */
    private boolean inSelectionMode = false;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only from the toggleItem that started a mode until that mode's onDestroyActionMode.
     */
    private ActionMode actionMode;

    private void deleteSelectedItems() {
        try {
            adapter.disableSelectionMode();
            List<Integer> itemsIndex = adapter.getSelectedKeys();

            // Iterates the selected keys from last to first so that, with ascending keys, removing
            // one row does not shift the indexes of rows still to be removed.
            for (int i = itemsIndex.size() - 1; i >= 0; i--) {
                adapter.deleteItem(itemsIndex.get(i));
            }

            // A single full refresh after all the removals rather than one per row.
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
        }
    }

    private void toggleItem(int position) {

        // Only the first toggle starts a mode; later toggles reuse it until the callback clears
        // actionMode back to null.
        if (actionMode == null) {
            // startSupportActionMode calls onCreateActionMode, which sets inSelectionMode before
            // updateSelection runs.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }

        updateSelection(position);
    }

    /**
     * The key "historyData" must match the one restoreHistory reads.
     */
    public static HistoryListFragment newInstance(ArrayList<ArrayList<String>> data) {
        Bundle args = new Bundle();
        // ArrayList is Serializable, so the whole nested list can go into the arguments bundle as
        // one value.
        args.putSerializable("historyData", data);
        HistoryListFragment fragment = new HistoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null bundle the static list keeps whatever an earlier instance left in it.
     */
    private void restoreHistory(Bundle b) {
        if (b != null)
            historyData = (ArrayList<ArrayList<String>>) b.getSerializable("historyData");
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means nothing in the menu changed; the title change in
            // updateSelection is followed by invalidate.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Enabling now and posting the disable to the view's queue makes the disable run on a
            // later pass, after the enable has been applied.
            adapter.enableSelectionMode();
            // Cleared so the next toggleItem starts a new mode instead of reusing this one.
            actionMode = null;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.disableSelectionMode();
                }
            });
            inSelectionMode = false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                deleteSelectedItems();
                // Same call updateSelection makes when nothing is left selected.
                mode.finish();
                return true;
            } else return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The inflated menu must contain action_delete for onActionItemClicked to delete
            // anything.
            mode.getMenuInflater().inflate(R.menu.menu_history_action_mode, menu);
            // From here on onItemClick toggles rows instead of opening them.
            inSelectionMode = true;
            return true;
        }
    }

    private void updateSelection(int position) {
        // The toggle happens first, so the count includes it; with one row selected, toggling it
        // off gives 0 and ends the mode.
        adapter.toggleSelection(position);
        int selectedItemCount = adapter.getSelectedCount();

        // Toggling off the last selected row ends the mode; otherwise the count is passed as a
        // string.
        if (selectedItemCount == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(selectedItemCount));
            actionMode.invalidate();
        }
    }

    @Override
    public void onItemClick(int position) {
        if (inSelectionMode) {
            toggleItem(position);
        } else {
            // Indexes 1, 2 and 4 of the row are used; index 4 must be a value valueOf accepts, or
            // the exception is caught and printed.
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(historyData.get(position).get(1), historyData.get(position).get(2), com.google.zxing.BarcodeFormat.valueOf(historyData.get(position).get(4))), "CreateResult");
                // Back from the result screen returns to this list through this back-stack entry.
                ft.addToBackStack("CreateResult");
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Icon taps and long presses always toggle, starting selection mode when none is active.
     */
    @Override
    public void onIconClick(int position) {
        toggleItem(position);
    }

    @Override
    public void onItemLongClick(int position) {
        toggleItem(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before the adapter is built so the adapter receives the restored list.
        restoreHistory(getArguments());
        // The layout's root is the RecyclerView itself, and it is returned as the fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_create_history_temp, container, false);
        ((AppCompatActivity) getContext()).getSupportFragmentManager();
        // The adapter gets the list object that historyData holds now, so a later assignment to
        // the static field by another instance does not reach this adapter.
        adapter = new HistoryAdapter(getContext(), this, historyData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Created after the adapter and recyclerView exist, since its callbacks use both.
        actionModeCallback = new ActionModeCallback();

        // open connection to our sqlite database
        database = new HistoryDatabase(getContext());
        database.open();
        // Same navigation as onItemClick outside selection mode, with the same "CreateResult" tag.
        adapter.setRowClickListener(new HistoryAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int rowNumber) {
                try {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(historyData.get(rowNumber).get(1), historyData.get(rowNumber).get(2), com.google.zxing.BarcodeFormat.valueOf(historyData.get(rowNumber).get(4))), "CreateResult");
                    ft.addToBackStack("CreateResult");
                    ft.commit();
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
        // Closes the connection opened in onCreateView.
        database.close();
    }
}
