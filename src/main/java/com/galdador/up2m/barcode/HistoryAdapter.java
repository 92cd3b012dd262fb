/*
 * Shows saved history entries as cards in a RecyclerView, where each entry is a list of strings:
 * index 1 is the data, index 2 its type and index 3 a space-separated date-time. onBindViewHolder
 * fills the texts and formats the timestamp relative to today, then hands styling, icon choice,
 * the flip animation and click wiring to private helpers. Selection lives in two position-keyed
 * SparseBooleanArrays plus a static last-toggled position. toggleSelection and the selection-mode
 * methods update that state, and updateFlipState reads it on the next bind.
 */
package com.galdador.up2m.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.barcodescanner.R;
import com.galdador.up2m.ui.CardFlipAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Static, so the list assigned by the most recent constructor is the one every instance reads.
     * The constructor keeps the caller's list reference, so removals in deleteItem show up in the
     * caller's list too.
     */
    public static ArrayList<ArrayList<String>> historyData = new ArrayList<>();
    private ItemActionListener itemListener;
    /**
     * selectedItems marks rows currently selected. flippedItems marks rows turned to their back
     * face, and unlike selectedItems it survives enableSelectionMode so those rows can animate
     * back.
     */
    private SparseBooleanArray selectedItems,flippedItems;
    private Context context;
    private HistoryDatabase database;
    private String todayDate,currentYear;
    /**
     * Holds the position just toggled, or -1. Only the row bound with this position runs the flip
     * animation, which then resets it; being static, it is shared across adapter instances.
     */
    private static int selectedPosition = -1;
    /**
     * Reused by applyTextStyle for every attribute lookup, so each resolved value must be read
     * before the next resolveAttribute call overwrites it.
     */
    private TypedValue typedValue;
    private Resources.Theme theme;
    private ThumbnailResolver thumbnailResolver;
    private boolean selectionMode = false;
    private OnRowClickListener rowClickListener;

    public HistoryAdapter(Context context, ItemActionListener itemListener, ArrayList<ArrayList<String>> historyList) {
        historyData = historyList;
        this.context = context;
        this.itemListener = itemListener;
        selectedItems = new SparseBooleanArray();
        flippedItems = new SparseBooleanArray();

        // Computed once here in the same dd-MMM-yyyy form as the stored timestamps' first token,
        // so rows are compared against the date at construction time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        todayDate = dateFormat.format(new Date());

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        currentYear = yearFormat.format(new Date());


        typedValue = new TypedValue();
        theme = context.getTheme();

        thumbnailResolver = new ThumbnailResolver();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_image_create_history, parent, false);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = view.getContext().getTheme();

        // The row colour resolved here is used only in the pre-Lollipop branch, which then
        // overwrites the same TypedValue with colorAccent, so the row background must be set
        // before that second lookup.
        theme.resolveAttribute(R.attr.color_data_row, typedValue, true);

        // For lower version android < 5.0 card background is set in code
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            (view.findViewById(R.id.relative_background)).setBackgroundResource(R.drawable.bg_list_row);
            (view.findViewById(R.id.bg_circle)).setBackgroundResource(R.drawable.bg_circle);
        }
        else {
            (view.findViewById(R.id.relative_background)).setBackgroundColor(typedValue.data);
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            (view.findViewById(R.id.bg_circle)).setBackgroundColor(typedValue.data);
        }


        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {

        TextView dataText = holder.dataText;
        TextView dataTypeText = holder.dataTypeText;
        TextView iconText = holder.iconText;
        TextView timestamp = holder.timestampText;
        FrameLayout cardview = holder.cardView;

        final int pos = position;

        // A malformed row throws here and is only logged, leaving the recycled holder partly
        // showing its previous row. Examples are a missing index, a timestamp with fewer than
        // three space-separated tokens, a date without three '-' parts or an empty type.
        try {
            dataText.setText(historyData.get(position).get(1));
            dataTypeText.setText(historyData.get(position).get(2));

            // Show the time for today's entries, otherwise day and month (plus year if not the current one)
            String[] dateTimeArray = historyData.get(position).get(3).split(" ");
            String[] dateArray = dateTimeArray[0].split("-");
            String[] timeArray = dateTimeArray[1].split(":");

            // A row from today shows hours:minutes plus the third timestamp token, so "09:41:07"
            // followed by token X gives "09:41 X". A row from another year shows day, month and
            // year, and one from this year drops the year.
            if(dateTimeArray[0].equals(todayDate))
                timestamp.setText(timeArray[0]+":"+timeArray[1]+" "+dateTimeArray[2]);
            else if(!dateArray[2].equals(currentYear))
                timestamp.setText(dateArray[0]+" "+dateArray[1]+" "+dateArray[2]);
            else
                timestamp.setText(dateArray[0]+" "+dateArray[1]);

            // Reports the position captured at bind time, not the holder's current adapter
            // position.
            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowClickListener != null)
                        rowClickListener.onRowClick(pos);

                }
            });

            // Takes the first character of the type; applyIconBackground hides this text right
            // after, so the thumbnail is what the row actually shows.
            iconText.setText(historyData.get(position).get(2).substring(0, 1));
            holder.itemView.setActivated(selectedItems.get(position, false));
            applyTextStyle(holder);
            updateFlipState(holder, position);
            applyIconBackground(holder, position);
            bindClickListeners(holder, position);
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each bind replaces these listeners, so the captured position is the row's position as of its
     * last bind.
     */
    private void bindClickListeners(final HistoryViewHolder holder, final int position) {
        // handle icon click event
        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onIconClick(position);
            }
        });

        // handle message row click event
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               itemListener.onItemClick(position);
            }
        });

        // handle message row long press event - enter CAB mode
        holder.messageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemListener.onItemLongClick(position);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

    }

    /**
     * The icon drawable is chosen by ThumbnailResolver from the row's type string.
     */
    private void applyIconBackground(HistoryViewHolder holder, int position) {
        int bgRes = thumbnailResolver.getThumbnailResId(context, historyData.get(position).get(2));
        holder.iconProfile.setBackgroundResource(bgRes);
        holder.iconText.setVisibility(View.GONE);
    }

    /**
     * Both faces are first reset to rotation 0 and full alpha, because recycled views may still be
     * mid-animation. Selected rows then show the back face and unselected rows the front.
     */
    private void updateFlipState(HistoryViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.iconFront.setVisibility(View.GONE);
            resetRotation(holder.iconBack);
            holder.iconBack.setVisibility(View.VISIBLE);
            holder.iconBack.setAlpha(1);
            // Only the row just toggled animates; clearing selectedPosition afterwards keeps
            // recycled rows bound later from replaying the flip.
            if (selectedPosition == position) {
                CardFlipAnimator.flip(context, holder.iconBack, holder.iconFront,true);
                // remove the position . so that animation wont run for recycled rows
                clearSelectedPosition();
            }
        } else {
            holder.iconBack.setVisibility(View.GONE);
            resetRotation(holder.iconFront);
            holder.iconFront.setVisibility(View.VISIBLE);
            holder.iconFront.setAlpha(1);
            // enableSelectionMode clears selectedItems but keeps flippedItems, so its full rebind
            // reaches this branch for previously flipped rows and animates them back to the front.
            if ((selectionMode && flippedItems.get(position, false)) || selectedPosition == position) {
                CardFlipAnimator.flip(context, holder.iconBack, holder.iconFront, false);
                clearSelectedPosition();
            }
        }
    }

    private void applyTextStyle(HistoryViewHolder holder) {
        holder.dataTypeText.setTypeface(null, Typeface.BOLD);
        holder.dataText.setTypeface(null, Typeface.BOLD);

        // Load attribute color
        theme.resolveAttribute(R.attr.data_type, typedValue, true);
        holder.dataTypeText.setTextColor(typedValue.data);

        theme.resolveAttribute(R.attr.data, typedValue, true);
        holder.dataText.setTextColor(typedValue.data);
    }

    /**
     * Updates both arrays together and records pos so the next bind of that row animates. For
     * example, toggling row 3 twice first adds key 3 and then deletes it, rebinding only that row
     * each time.
     */
    public void toggleSelection(int pos) {
        selectedPosition = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            flippedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
            flippedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Deselection deletes the key instead of storing false, so the size equals the number of
     * selected rows.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    //Perform delete operation on database
    public void deleteItem(int position) {

        // get reference to the History DB
        database = new HistoryDatabase(context);

        // delete the object
        database.open();
        // The database record is matched by the row's type and timestamp. No notify call follows,
        // so the caller must tell the RecyclerView about the removal; later rows shift down by one
        // position.
        database.deleteRecord(historyData.get(position).get(2),historyData.get(position).get(3));

        // remove the item from recycler view
        historyData.remove(position);
        database.close();

        clearSelectedPosition();
    }

    /**
     * Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedKeys() {
        List<Integer> keys = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            keys.add(selectedItems.keyAt(i));
        }
        return keys;
    }

    /**
     * Clears the selection but not flippedItems, then rebinds every row so previously flipped
     * icons animate back.
     */
    public void enableSelectionMode () {
        selectionMode = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only clears flippedItems and triggers no rebind, so any view refresh is up to the caller.
     */
    public void disableSelectionMode () {
        selectionMode = false;
        flippedItems.clear();
    }

    private void resetRotation(View view) {
        if (view.getRotationY() != 0)
            view.setRotationY(0.0f);
    }

    @Override
    public int getItemCount() {
        return historyData.size();
    }

    interface OnRowClickListener {
        void onRowClick(int position);
    }

    /**
     * Optional; while it is null, taps on the card do nothing through this path.
     */
    public void setRowClickListener(OnRowClickListener onRowClickListener) { rowClickListener = onRowClickListener; }

    public interface ItemActionListener {
        void onIconClick(int position);
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    private static void clearSelectedPosition() {
        selectedPosition = -1;
    }

    /**
     * A long press on the whole card reports getAdapterPosition(), the row's current position. The
     * listeners set in bindClickListeners report the position captured at bind time instead.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView dataTypeText,dataText, iconText,timestampText;
        public RelativeLayout iconFront,iconBack;
        public ImageView iconProfile;
        public LinearLayout messageContainer;
        public RelativeLayout iconContainer;
        private CardView cardView;

        public HistoryViewHolder(CardView view) {
            super(view);

            dataTypeText = (TextView) view.findViewById(R.id.data_type);
            dataText = (TextView) view.findViewById(R.id.data);
            iconText = (TextView) view.findViewById(R.id.icon_text);
            timestampText = (TextView) view.findViewById(R.id.timestamp);
            iconBack = (RelativeLayout) view.findViewById(R.id.icon_back);
            iconFront = (RelativeLayout) view.findViewById(R.id.icon_front);
            iconProfile = (ImageView) view.findViewById(R.id.icon_profile);
            messageContainer = (LinearLayout) view.findViewById(R.id.message_container);
            iconContainer = (RelativeLayout) view.findViewById(R.id.icon_container);

            view.setOnLongClickListener(this);

            cardView = view;

        }

        @Override public boolean onLongClick(View v) {
            itemListener.onItemLongClick(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }

    }
}
