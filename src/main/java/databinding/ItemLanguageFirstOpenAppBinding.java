/*
 * Gives typed access to one language row: its flag, container, name and selection icon. inflate
 * inflates the item layout and hands the result to DataBinderMapperImpl with the item layout id.
 * Callers pass attachToParent false, as an adapter does: with true, LayoutInflater returns the
 * parent instead of the row, and that parent would reach the mapper as the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galdador.up2m.DataBinderMapperImpl;
import com.galdador.up2m.R;

public abstract class ItemLanguageFirstOpenAppBinding extends ViewDataBinding {
    public final ImageView flagImage;
    public final LinearLayout itemContainer;
    public final TextView languageName;
    public final ImageView selectionIcon;

    protected ItemLanguageFirstOpenAppBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView flagImage, LinearLayout itemContainer, TextView languageName, ImageView selectionIcon) {
        super(bindingComponent, root, localFieldCount);
        this.flagImage = flagImage;
        this.itemContainer = itemContainer;
        this.languageName = languageName;
        this.selectionIcon = selectionIcon;
    }

    public static ItemLanguageFirstOpenAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_language_first_open_app, parent, attachToParent);
        return (ItemLanguageFirstOpenAppBinding) new DataBinderMapperImpl().getDataBinder(null, root, R.layout.item_language_first_open_app);
    }
}
