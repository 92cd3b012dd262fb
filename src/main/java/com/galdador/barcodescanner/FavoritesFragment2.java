/*
 * Shows saved scan rows in a RecyclerView, opens a row's detail view on tap, flips a row's
 * true/false flag in memory and in the database, and deletes several rows at once through a
 * contextual action mode. Rows arrive through the fragment arguments into the static favoritesData
 * list, and the adapter is built over that list. Tapping an icon or long-pressing a card starts
 * the action mode. While inActionMode is set, card taps toggle selection instead of navigating.
 * The database handle is opened in onCreateView and closed in onDestroyView.
 */
package com.galdador.barcodescanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class FavoritesFragment2 extends Fragment implements DataListAdapter.ItemActionListener {

    private RecyclerView recyclerView;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    /**
     * Static, so every instance of this fragment shares it and it outlives any one of them. Rows
     * are read by index: entries 2 and 3 feed the detail view, entry 3 keys the database update,
     * and entry 4 holds the string "true" or "false".
     */
    public static ArrayList<ArrayList<String>> favoritesData = new ArrayList<ArrayList<String>>();
    public DataListAdapter adapter;
    private ScanDatabase favoritesDatabase;
    private boolean inActionMode = false;

    public FavoritesFragment2() {
        // Required empty public constructor
    }

    private class ActionModeCallback implements ActionMode.Callback {

        // Sets up the action mode menu
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_favorites_action_mode, menu);
            // The flag is raised in the callback, so it turns on only once the mode is created;
            // returning true lets the mode start.
            inActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Each invalidate() in updateSelectionCount leads here, and the menu is never changed
            // after creation.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteSelectedFavorites();
                    // Finishing the mode runs onDestroyActionMode, which clears actionMode and
                    // inActionMode after the deletion.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Selection mode is enabled at once and disabled only when the posted Runnable runs
            // later on the UI thread, after this callback has returned.
            adapter.enableSelectionMode();
            // Clearing the reference makes the next startSelection create a fresh action mode.
            actionMode = null;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.disableSelectionMode();
                }
            });
            inActionMode = false;
        }
    }

    private void deleteSelectedFavorites() {
        adapter.disableSelectionMode();
        List<Integer> ids = adapter.getSelectedPositions();
        // Walks from last to first. If the positions are ascending, removing one then never shifts
        // those still to be removed: for [1, 4], row 4 goes first, then row 1.
        for(int i = ids.size()-1; i >= 0; i--) {
            adapter.removeFavorite(ids.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the action mode on the first selection only; later calls just toggle the given row.
     * actionModeCallback must already exist, which onCreateView ensures.
     */
    private void startSelection(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        updateSelectionCount(position);
    }

    /**
     * Puts the rows into the arguments bundle under the key that onCreateView reads back through
     * restoreFavorites.
     */
    public static FavoritesFragment2 newInstance(ArrayList<ArrayList<String>> favorites) {
        FavoritesFragment2 fragment = new FavoritesFragment2();
        Bundle args = new Bundle();
        args.putSerializable("favoritesData", favorites);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called with the fragment arguments, not with saved state. A null bundle leaves the static
     * list as it was.
     */
    private void restoreFavorites(Bundle savedInstance) {
        if(savedInstance != null) {
            favoritesData = (ArrayList<ArrayList<String>>)savedInstance.getSerializable("favoritesData");
        }
    }

    // set item as (un)selected base on the provided index
    private void updateSelectionCount(int index) {
        // Relies on actionMode being non-null, which startSelection arranges before calling here.
        adapter.toggleSelection(index);

        int itemCount = adapter.getSelectedCount();
        // Deselecting the last row ends the mode and so triggers onDestroyActionMode. Otherwise
        // the title shows the count, for example "3".
        if(itemCount == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(itemCount));
            actionMode.invalidate();
        }
    }

    @Override
    public void onCardClick(int index) {
        if(inActionMode) {
            startSelection(index);
        } else {
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.parent_main_frame, TextViewFragment.newInstance(favoritesData.get(index).get(2), favoritesData.get(index).get(3)), "TextView");
                // The back stack entry makes Back return to this list.
                transaction.addToBackStack("TextView");
                transaction.commit();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onIconClick(int index) {
        startSelection(index);
    }

    @Override
    public void onLongPress(int index) {
        startSelection(index);
    }

    /**
     * Entry 4 "true" becomes "false", and any other value becomes "true". The new value is written
     * to the database for the row keyed by entry 3, and the row is then removed from the adapter.
     * An exception skips the rest of the try block, but the list is still redrawn.
     */
    @Override
    public void onFavoriteClick(int index) {
        try {
            if (favoritesData.get(index).get(4).equals("true")) {
                favoritesData.get(index).set(4, "false");
                favoritesDatabase.updateImportant(favoritesData.get(index).get(3), "false");
            } else {
                favoritesData.get(index).set(4, "true");
                favoritesDatabase.updateImportant(favoritesData.get(index).get(3), "true");
            }
            adapter.removeItem(index);
        } catch (Exception e) {
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        restoreFavorites(getArguments());
        recyclerView =
                (RecyclerView) inflater.inflate(R.layout.fragment_favorites_temp, container, false);

        FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        adapter = new DataListAdapter(fragmentManager, getContext(), this, favoritesData);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        actionModeCallback = new ActionModeCallback();

        // Kept open for the updates made in onFavoriteClick, and closed with the view.
        favoritesDatabase = new ScanDatabase(getContext());
        favoritesDatabase.open();

        // Opens the same detail view that onCardClick opens outside action mode.
        adapter.setItemClickListener(new DataListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                try {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, TextViewFragment.newInstance(favoritesData.get(index).get(2), favoritesData.get(index).get(3)), "TextView");
                    transaction.addToBackStack("TextView");
                    transaction.commit();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        favoritesDatabase.close();
    }
}
