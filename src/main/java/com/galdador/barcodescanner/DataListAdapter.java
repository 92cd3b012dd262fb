/*
 * Shows scan history rows as cards in a RecyclerView and lets the user select, favorite and open
 * them. Rows live in the static `rows` list, where each row is a list of strings: index 1 holds
 * the scanned text, 2 a numeric type, 3 a space-separated date and time, and 4 a favorite flag.
 * `onBindViewHolder` formats a row and then runs the apply helpers in turn: colors, favorite icon,
 * card flip, type icon and click listeners. Clicks go to `ItemActionListener` or
 * `ItemClickListener`. `toggleSelection` records the touched row in `selectedPosition` so that
 * only the next bind of that row plays the flip animation.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.ui.CardFlipAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.DataViewHolder> {
    /**
     * Static and replaced by the constructor, so every adapter instance reads the list passed in
     * most recently.
     */
    public static ArrayList<ArrayList<String>> rows = new ArrayList<>();
    /**
     * Row toggled most recently, or -1 when none; it is static, so all instances share it, and it
     * is cleared once the flip has played so later rebinds of the same row do not replay the
     * animation.
     */
    private static int selectedPosition = -1;
    private Context context;
    private String todayDate;
    private String currentYear;
    /**
     * Holds only selected positions, because deselecting deletes the key, so size() equals the
     * number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Marks rows whose icon should show the back face while selection mode is on.
     */
    private SparseBooleanArray flippedItems;
    private ItemClickListener itemClickListener;
    private ScanDatabase database;
    private ItemActionListener actionListener;
    /**
     * Reused by every resolveAttribute call; each caller reads data right after its own resolve,
     * before the next one overwrites it.
     */
    private TypedValue typedValue;
    private ResultTypeLabels dataTypeFormatter;
    private ResultTextFormatter iconBackgroundMapper;
    private Resources.Theme theme;
    private boolean selectionMode = false;

    public DataListAdapter(androidx.fragment.app.FragmentManager fragmentManager, Context context, ItemActionListener actionListener, ArrayList<ArrayList<String>> rows) {
        DataListAdapter.rows = rows;
        this.context = context;
        this.actionListener = actionListener;
        selectedItems = new SparseBooleanArray();
        flippedItems = new SparseBooleanArray();
        // A row is shown as today only when its date part, in the default locale, matches this
        // pattern exactly, because the check is plain string equality.
        todayDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        currentYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
        typedValue = new TypedValue();
        theme = context.getTheme();
        dataTypeFormatter = new ResultTypeLabels();
        iconBackgroundMapper = new ResultTextFormatter();
    }

    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);
        TypedValue typedValue2 = new TypedValue();
        cv.getContext().getTheme().resolveAttribute(R.attr.color_data_row, typedValue2, true);
        // Lollipop and newer get drawable backgrounds; older versions get flat theme colors, with
        // typedValue2 reused for the accent after the row color has been applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cv.findViewById(R.id.relative_background).setBackgroundResource(R.drawable.bg_list_row);
            cv.findViewById(R.id.bg_circle).setBackgroundResource(R.drawable.bg_circle);
        } else {
            cv.findViewById(R.id.relative_background).setBackgroundColor(typedValue2.data);
            cv.getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue2, true);
            cv.findViewById(R.id.bg_circle).setBackgroundColor(typedValue2.data);
        }
        return new DataViewHolder(cv);
    }

    public void onBindViewHolder(DataViewHolder holder, final int position) {
        FrameLayout cardView = holder.cardView;
        try {
            // Strips each " (Type: Letters)" tag, turns the fixed marker line into a newline and
            // collapses runs of newlines, so "a\n\n\nb" becomes "a\nb", then trims.
            String processedText = rows.get(position).get(1).replaceAll(" \\(Type: [a-zA-Z]*\\)", "").replace("\n$^EraScan#2(\n", "\n").replaceAll("\n*\n", "\n").trim();
            holder.dataText.setText(processedText);
            // A type that is not a number throws here; the catch below then leaves the rest of
            // this card unbound.
            holder.dataTypeText.setText(dataTypeFormatter.getTypeLabel((Activity) context, Integer.parseInt(rows.get(position).get(2))));
            // Expects "date time suffix" separated by spaces; the date splits on '-' into day,
            // month and year, and the time splits on ':'. Fewer parts throw an index error, which
            // the catch below absorbs.
            String[] dateTimeParts = rows.get(position).get(3).split(" ");
            String[] dateChunks = dateTimeParts[0].split("-");
            String[] timeChunks = dateTimeParts[1].split(":");
            // Today's entries show the time, this year's the day and month, older ones the full date.
            if (dateTimeParts[0].equals(todayDate)) {
                // Keeps only hours and minutes, so "10:15:30" shows as "10:15" followed by the
                // third space-separated part.
                holder.timestampText.setText(timeChunks[0] + ":" + timeChunks[1] + " " + dateTimeParts[2]);
            } else {
                if (!dateChunks[2].equals(currentYear)) {
                    holder.timestampText.setText(dateChunks[0] + " " + dateChunks[1] + " " + dateChunks[2]);
                } else {
                    holder.timestampText.setText(dateChunks[0] + " " + dateChunks[1]);
                }
            }
            cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DataListAdapter.this.itemClickListener != null) {
                        // Uses the position captured at bind time, not the holder's current
                        // adapter position.
                        DataListAdapter.this.itemClickListener.onItemClick(position);
                    }
                }
            });
            // Takes the first character of the type number, but applyIconBackground hides this
            // text again.
            holder.iconText.setText(rows.get(position).get(2).substring(0, 1));
            // Sets the activated state on every bind so that a recycled view does not keep another
            // row's selection.
            holder.itemView.setActivated(selectedItems.get(position, false));
            applyDataTypeColors(holder);
            applyFavoriteIcon(holder, position);
            applyCardFlip(holder, position);
            applyIconBackground(holder, position);
            applyClickListeners(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return rows.size();
    }

    /**
     * Does not notify the RecyclerView; it only drops the row from the shared list and clears any
     * pending flip.
     */
    public void removeItem(int position) {
        rows.remove(position);
        resetSelectedPosition();
    }

    /**
     * Starts with an empty selection and rebinds every row so that all cards drop their activated
     * state.
     */
    public void enableSelectionMode() {
        selectionMode = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears only the flip marks; selectedItems and the visible cards stay as they are until the
     * next bind.
     */
    public void disableSelectionMode() {
        selectionMode = false;
        flippedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> list = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(selectedItems.keyAt(i));
        }
        return list;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Reads the row's type and date-time before removing it, because deleteEntry matches the
     * database entry by those two strings; a database connection is opened and closed on every
     * call.
     */
    public void removeFavorite(int position) {
        database = new ScanDatabase(context);
        database.open();
        database.deleteEntry(rows.get(position).get(2), rows.get(position).get(3));
        rows.remove(position);
        database.close();
        resetSelectedPosition();
    }

    /**
     * selectedPosition must be set before notifyItemChanged, so that the rebind sees this row as
     * the one just touched and animates its flip. Both maps are toggled together.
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

    private void resetSelectedPosition() {
        selectedPosition = -1;
    }

    private void applyDataTypeColors(DataViewHolder holder) {
        holder.dataTypeText.setTypeface(null, Typeface.BOLD);
        holder.dataText.setTypeface(null, Typeface.BOLD);
        theme.resolveAttribute(R.attr.data_type, typedValue, true);
        holder.dataTypeText.setTextColor(typedValue.data);
        theme.resolveAttribute(R.attr.data, typedValue, true);
        holder.dataText.setTextColor(typedValue.data);
    }

    /**
     * Any flag value other than the exact string "false" counts as a favorite.
     */
    private void applyFavoriteIcon(DataViewHolder holder, int position) {
        if (!rows.get(position).get(4).equals("false")) {
            holder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_grey_24dp));
            theme.resolveAttribute(R.attr.icon_tint_selected, typedValue, true);
        } else {
            holder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_grey_24dp));
            theme.resolveAttribute(R.attr.icon_tint_normal, typedValue, true);
        }
        holder.favoriteIcon.setColorFilter(typedValue.data);
    }

    /**
     * Picks the icon face from the selection state, and animates only for the row just toggled or
     * for a flipped row in selection mode. Example: deselecting row 2 deletes both marks and sets
     * selectedPosition to 2, so the front branch runs, the flip back plays once, and
     * selectedPosition returns to -1.
     */
    private void applyCardFlip(DataViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.iconFront.setVisibility(View.GONE);
            resetRotation(holder.iconBack);
            holder.iconBack.setVisibility(View.VISIBLE);
            holder.iconBack.setAlpha(1.0f);
            if (selectedPosition == position) {
                CardFlipAnimator.flip(context, holder.iconBack, holder.iconFront, true);
                resetSelectedPosition();
                return;
            }
            return;
        }
        holder.iconBack.setVisibility(View.GONE);
        resetRotation(holder.iconFront);
        holder.iconFront.setVisibility(View.VISIBLE);
        holder.iconFront.setAlpha(1.0f);
        // Returns without animating unless the row is flipped while selection mode is on, or it is
        // the row just toggled.
        if ((!selectionMode || !flippedItems.get(position, false)) && selectedPosition != position) {
            return;
        }
        CardFlipAnimator.flip(context, holder.iconBack, holder.iconFront, false);
        resetSelectedPosition();
    }

    /**
     * Clears any rotation left on a recycled view by an earlier flip animation, so the face shows
     * flat.
     */
    private void resetRotation(View view) {
        if (view.getRotationY() != 0.0f) {
            view.setRotationY(0.0f);
        }
    }

    private void applyIconBackground(DataViewHolder holder, int position) {
        // The icon background comes from the row's type number; a value that is not a number
        // throws into the bind's catch.
        holder.profileIcon.setBackgroundResource(iconBackgroundMapper.getResultIconRes(Integer.parseInt(rows.get(position).get(2))));
        holder.iconText.setVisibility(View.GONE);
    }

    /**
     * Every listener captures the position from bind time, so after a removal without a rebind it
     * can point at a different row.
     */
    private void applyClickListeners(DataViewHolder holder, final int position) {
        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataListAdapter.this.actionListener.onIconClick(position);
            }
        });
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataListAdapter.this.actionListener.onFavoriteClick(position);
            }
        });
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataListAdapter.this.actionListener.onCardClick(position);
            }
        });
        holder.messageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                DataListAdapter.this.actionListener.onLongPress(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemActionListener {
        void onCardClick(int position);

        void onIconClick(int position);

        void onLongPress(int position);

        void onFavoriteClick(int position);
    }

    /**
     * Unlike the message area's long-press, the whole-card long-press passes getAdapterPosition(),
     * so it reports the holder's current position.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView iconText;
        public TextView dataText;
        public TextView dataTypeText;
        public ImageView favoriteIcon;
        public ImageView profileIcon;
        public TextView timestampText;
        public LinearLayout messageContainer;
        public RelativeLayout iconContainer;
        public RelativeLayout iconFront;
        public RelativeLayout iconBack;
        private CardView cardView;

        public DataViewHolder(CardView v) {
            super(v);
            dataTypeText = (TextView) v.findViewById(R.id.data_type);
            dataText = (TextView) v.findViewById(R.id.data);
            iconText = (TextView) v.findViewById(R.id.icon_text);
            timestampText = (TextView) v.findViewById(R.id.timestamp);
            iconBack = (RelativeLayout) v.findViewById(R.id.icon_back);
            iconFront = (RelativeLayout) v.findViewById(R.id.icon_front);
            favoriteIcon = (ImageView) v.findViewById(R.id.icon_favorite);
            profileIcon = (ImageView) v.findViewById(R.id.icon_profile);
            messageContainer = (LinearLayout) v.findViewById(R.id.message_container);
            iconContainer = (RelativeLayout) v.findViewById(R.id.icon_container);
            v.setOnLongClickListener(this);
            cardView = v;
        }

        public boolean onLongClick(View v) {
            DataListAdapter.this.actionListener.onLongPress(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
}
