/*
 * Binds a list of LanguageItem rows to a RecyclerView, one inflated item binding per row, showing
 * each row's name, its flag and a check or empty icon taken from the item's selected flag. Clicks
 * go to an optional listener set after construction. The list is held by reference, so callers
 * change it in place and then notify the adapter themselves.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.R;

import java.util.List;

import databinding.ItemLanguageFirstOpenAppBinding;
import models.LanguageItem;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private final Context context;
    private final List<LanguageItem> languages;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, LanguageItem item, int position);
    }

    public LanguageAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(ItemLanguageFirstOpenAppBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LanguageItem item = languages.get(position);
        holder.binding.languageName.setText(item.getName());
        holder.binding.flagImage.setImageResource(item.getFlagRes());
        // The icon is chosen anew on every bind, so after changing isSelected on items the caller
        // must notify the adapter before the icons update.
        holder.binding.selectionIcon.setImageResource(item.isSelected() ? R.drawable.ic_check_circle : R.drawable.ic_non_selected);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens rather than captured at bind time,
                // so it reflects moves since binding; item is still the one bound here.
                listener.onItemClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemLanguageFirstOpenAppBinding binding;

        ViewHolder(ItemLanguageFirstOpenAppBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ItemLanguageFirstOpenAppBinding getBinding() {
            return binding;
        }
    }
}
