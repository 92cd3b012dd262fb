/*
 * Binds scan-history rows to cards in a RecyclerView and reports taps back through two listener
 * interfaces. Each row is a list of strings read by index: 1 holds the scanned data, 2 the numeric
 * type code, 3 a timestamp of date, time and AM/PM marker, and 4 a favorite flag. Selection is
 * tracked by adapter position in two SparseBooleanArrays plus the static selectedPosition, which
 * toggleSelection sets and onBindViewHolder consumes to play one flip animation. Rows live in the
 * static history field, so every adapter instance sees the same list.
 */
package com.galdador.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.ui.CardFlipAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Static and shared across instances; the constructor points it at the caller's list object,
     * so removals made by deleteItem act on that same list.
     */
    public static ArrayList<ArrayList<String>> history = new ArrayList<>();
    /**
     * Position whose selection just changed, or -1 when no flip animation is pending; being
     * static, it is shared by every adapter instance.
     */
    private static int selectedPosition = -1;
    /**
     * Positions currently selected; drives each row's activated state and which icon face is
     * shown.
     */
    private final SparseBooleanArray selectedItems;
    private final OnItemActionListener actionListener;
    /**
     * Computed once in the constructor and compared as a string against the date part of each
     * row's timestamp.
     */
    private final String todayDate;
    private final String currentYear;
    private final Resources.Theme theme;
    private final ResultTypeLabels typeFormatter;
    private final ResultTextFormatter iconResolver;
    private OnRowClickListener listener;
    private boolean selectionMode = false;
    private Context context;
    private ScanDatabase database;
    /**
     * Positions flipped to the back icon during the current selection session; exitSelectionMode
     * clears this but leaves selectedItems alone.
     */
    private SparseBooleanArray flippedItems;
    /**
     * Reused by every resolveAttribute call during binding, so each color must be read right after
     * its attribute is resolved, before the next resolve overwrites it.
     */
    private TypedValue typedValue;

    public HistoryAdapter(androidx.fragment.app.FragmentManager fm, Context context, OnItemActionListener actionListener, ArrayList<ArrayList<String>> historyRows) {

        history = historyRows;
        this.context = context;
        this.actionListener = actionListener;
        this.selectedItems = new SparseBooleanArray();
        this.flippedItems = new SparseBooleanArray();

        // The today check in binding matches only when stored dates use this same pattern and
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        this.todayDate = sdf.format(new Date());
        this.currentYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());

        typedValue = new TypedValue();
        theme = context.getTheme();

        typeFormatter = new ResultTypeLabels();
        iconResolver = new ResultTextFormatter();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_image, viewGroup, false);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = cardView.getContext().getTheme();
        // This local TypedValue is reused: it first holds the row color, then on older versions
        // the accent color.
        theme.resolveAttribute(R.attr.color_data_row, typedValue, true);

        // Lollipop and later get drawable backgrounds; older versions get flat colors resolved
        // from the theme instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.findViewById(R.id.relative_background).setBackgroundResource(R.drawable.bg_list_row);
            cardView.findViewById(R.id.bg_circle).setBackgroundResource(R.drawable.bg_circle);
        } else {
            cardView.findViewById(R.id.relative_background).setBackgroundColor(typedValue.data);
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            cardView.findViewById(R.id.bg_circle).setBackgroundColor(typedValue.data);
        }

        return new HistoryViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryViewHolder holder, final int position) {

        final HistoryViewHolder historyViewHolder = holder;
        final FrameLayout cardView = historyViewHolder.cardView;

        // Any failure while binding, such as a missing column, an empty type code or a non-numeric
        // one, is caught at the end and leaves the card partly bound.
        try {
            // Simplified data display - Clean up redundant type info and extra newlines
            String displayData = history.get(position).get(1);
            // Remove the "(Type: TYPE)" pattern if present
            displayData = displayData.replaceAll(" \\(Type: [a-zA-Z]*\\)", "");
            // Replace the entry separator marker with a plain newline
            displayData = displayData.replace("\n$^EraScan#2(\n", "\n");
            // Trim whitespace and collapse multiple newlines
            displayData = displayData.replaceAll("\n*\n", "\n").trim();
            historyViewHolder.dataText.setText(displayData);

            // Data type label
            String typeLabel = typeFormatter.getTypeLabel((Activity) context,
                    Integer.parseInt(history.get(position).get(2)));
            historyViewHolder.typeLabel.setText(typeLabel);

            // Timestamp display
            String history3 = history.get(position).get(3);
            // Splitting on spaces gives date, time and AM/PM marker; a timestamp with fewer than
            // three parts throws here or below and ends up in the catch.
            String[] dateTimeParts = history3.split(" ");
            String[] dateParts = dateTimeParts[0].split("-");
            String[] timeParts = dateTimeParts[1].split(":");

            // Show time for today, date for older entries
            if (dateTimeParts[0].equals(todayDate)) {
                // Today: Show HH:MM AM/PM
                historyViewHolder.timestampView.setText(timeParts[0] + ":" + timeParts[1] + " "
                        + dateTimeParts[2]);
            } else {
                // Older: Show DD MMM, or DD MMM YYYY if different year
                if (!dateParts[2].equals(currentYear)) {
                    historyViewHolder.timestampView.setText(dateParts[0] + " " + dateParts[1] + " " + dateParts[2]);
                } else {
                    historyViewHolder.timestampView.setText(dateParts[0] + " " + dateParts[1]);
                }
            }

            // Whole-card taps go to the optional OnRowClickListener and are dropped while none is
            // set; the position is the one captured at bind time.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onRowClick(position);
                }
            });

            // First character of the type code; the letter is hidden again later in this method
            // once the type icon background is set.
            historyViewHolder.iconText.setText(history.get(position).get(2).substring(0, 1));

            // Mark the row as activated when selected
            historyViewHolder.itemView.setActivated(selectedItems.get(position, false));

            // BOLD DATA AND TYPE using theme-aware colors
            historyViewHolder.typeLabel.setTypeface(null, Typeface.BOLD);
            historyViewHolder.dataText.setTypeface(null, Typeface.BOLD);
            theme.resolveAttribute(R.attr.data_type, typedValue, true);
            historyViewHolder.typeLabel.setTextColor(typedValue.data);
            theme.resolveAttribute(R.attr.data, typedValue, true);
            historyViewHolder.dataText.setTextColor(typedValue.data);

            // FAVORITE FUNCTIONALITY
            if (!history.get(position).get(4).equals("false")) {
                historyViewHolder.favoriteIcon
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_grey_24dp));
                theme.resolveAttribute(R.attr.icon_tint_selected, typedValue, true);
            } else {
                historyViewHolder.favoriteIcon
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_grey_24dp));
                theme.resolveAttribute(R.attr.icon_tint_normal, typedValue, true);
            }
            // typedValue now holds whichever tint the branch above resolved.
            historyViewHolder.favoriteIcon.setColorFilter(typedValue.data);

            // ICON FLIP ANIMATION IN SELECTION MODE
            if (selectedItems.get(position, false)) {
                // Selected - keep on back icon
                historyViewHolder.frontIcon.setVisibility(View.GONE);
                // Rotation is cleared because a recycled view may still carry the rotation a flip
                // animation left on it.
                resetRotation(historyViewHolder.backIcon);
                historyViewHolder.backIcon.setVisibility(View.VISIBLE);
                historyViewHolder.backIcon.setAlpha(1f);

                // Animate the flip for the item that was just toggled
                if (selectedPosition == position) {
                    CardFlipAnimator.flip(context, historyViewHolder.backIcon,
                            historyViewHolder.frontIcon, true);
                    resetSelectedPosition();
                }
            } else {
                // Unselected - keep on front icon
                historyViewHolder.backIcon.setVisibility(View.GONE);
                resetRotation(historyViewHolder.frontIcon);
                historyViewHolder.frontIcon.setVisibility(View.VISIBLE);
                historyViewHolder.frontIcon.setAlpha(1f);

                // Flip back if previously selected in this session
                if (selectionMode && flippedItems.get(position, false)
                        || selectedPosition == position) {
                    CardFlipAnimator.flip(context, historyViewHolder.backIcon,
                            historyViewHolder.frontIcon, false);
                    resetSelectedPosition();
                }
            }

            // Set result icon background based on type
            historyViewHolder.profileIcon.setBackgroundResource(iconResolver
                    .getResultIconRes(Integer.parseInt(history.get(position).get(2))));
            historyViewHolder.iconText.setVisibility(View.GONE);

            // Interactive actions
            bindActions(historyViewHolder, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the icon, favorite and message areas to the OnItemActionListener; each reports the
     * position captured at bind time, not the holder's current adapter position.
     */
    private void bindActions(
            @NonNull final HistoryViewHolder holder,
            final int position) {

        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onIconClick(position);
            }
        });

        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onFavoriteClick(position);
            }
        });

        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemClick(position);
            }
        });

        holder.messageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionListener.onItemLongClick(position);
                // Haptic feedback on long press
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    /**
     * Puts a view back to its unflipped orientation before it is made visible.
     */
    private void resetRotation(View view) {
        if (view.getRotationY() != 0)
            view.setRotationY(0f);
    }

    private void resetSelectedPosition() {
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Callbacks for the icon, the favorite star, the message area and a long press; each receives
     * a row position.
     */
    public interface OnItemActionListener {
        void onIconClick(int position);

        void onFavoriteClick(int position);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {

        this.listener = onRowClickListener;
    }

    /**
     * Deletes by the row's type code and timestamp columns, then removes the row from the list. No
     * notify call is made, so the caller must notify the adapter for the visible list to update.
     */
    public void deleteItem(int position) {

        database = new ScanDatabase(context);
        database.open();
        database.deleteEntry(history.get(position).get(2), history.get(position).get(3));
        history.remove(position);
        database.close();
        resetSelectedPosition();
    }

    public void toggleSelection(int pos) {
        // Recorded so the next bind of this row plays the flip animation once.
        this.selectedPosition = pos;

        // Selected rows become unselected and vice versa; flippedItems follows the same
        // membership.
        if (this.selectedItems.get(pos, false)) {
            this.selectedItems.delete(pos);
            this.flippedItems.delete(pos);
        } else {
            this.selectedItems.put(pos, true);
            this.flippedItems.put(pos, true);
        }

        // Rebinding just this row runs the flip logic in onBindViewHolder.
        this.notifyItemChanged(pos);
    }

    /**
     * Starts each session with no selections and rebinds every row so activated states and icons
     * refresh.
     */
    public void enterSelectionMode() {

        this.selectionMode = true;
        this.selectedItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Clears only the flip history; selectedItems and the visible rows stay as they are until the
     * next bind or enterSelectionMode.
     */
    public void exitSelectionMode() {

        this.selectionMode = false;
        this.flippedItems.clear();
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * Positions come back in ascending order, since SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(this.selectedItems.size());
        for (int i = 0; i < this.selectedItems.size(); i++) {
            positions.add(this.selectedItems.keyAt(i));
        }
        return positions;
    }

    interface OnRowClickListener {
        void onRowClick(int position);
    }

    /**
     * Inner rather than static, so the long-click handler can reach the adapter's actionListener.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener {
        public TextView dataText;
        public TextView typeLabel;
        public TextView timestampView;
        public LinearLayout messageContainer;
        public RelativeLayout iconContainer;
        public RelativeLayout frontIcon;
        public RelativeLayout backIcon;
        public TextView iconText;
        public ImageView profileIcon;
        public ImageView favoriteIcon;
        /**
         * Card root; binding attaches the row-click listener to it.
         */
        private CardView cardView;

        public HistoryViewHolder(CardView v) {
            super(v);
            typeLabel = (TextView) v.findViewById(R.id.data_type);
            dataText = (TextView) v.findViewById(R.id.data);
            iconText = (TextView) v.findViewById(R.id.icon_text);
            timestampView = (TextView) v.findViewById(R.id.timestamp);

            backIcon = (RelativeLayout) v.findViewById(R.id.icon_back);
            frontIcon = (RelativeLayout) v.findViewById(R.id.icon_front);
            favoriteIcon = (ImageView) v.findViewById(R.id.icon_favorite);
            profileIcon = (ImageView) v.findViewById(R.id.icon_profile);
            messageContainer = (LinearLayout) v.findViewById(R.id.message_container);
            iconContainer = (RelativeLayout) v.findViewById(R.id.icon_container);

            // Long press on the card itself; the message area gets its own long-press listener
            // during binding.
            v.setOnLongClickListener(this);
            cardView = v;
        }

        @Override
        public boolean onLongClick(View view) {
            // Unlike the bind-time listeners, this reads the holder's position at the moment of
            // the press, which can be NO_POSITION while the adapter has pending updates.
            actionListener.onItemLongClick(getAdapterPosition());
            // Haptic feedback on long press
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
}
