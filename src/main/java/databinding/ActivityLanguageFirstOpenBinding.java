/*
 * Gives typed access to the ad card, continue button and language list of the first-open language
 * layout. inflate inflates that layout with no parent, so the root's layout parameters are not
 * applied, then asks DataBinderMapperImpl for the binding of that layout id and casts it. The
 * mapper must return a subclass of this type for that id, or the cast throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.DataBinderMapperImpl;
import com.galdador.up2m.R;

public abstract class ActivityLanguageFirstOpenBinding extends ViewDataBinding {
    public final CardView adContainer;
    public final Button continueButton;
    public final RecyclerView languageList;

    protected ActivityLanguageFirstOpenBinding(Object bindingComponent, View root, int localFieldCount,
            CardView adContainer, Button continueButton, RecyclerView languageList) {
        super(bindingComponent, root, localFieldCount);
        this.adContainer = adContainer;
        this.continueButton = continueButton;
        this.languageList = languageList;
    }

    public static ActivityLanguageFirstOpenBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_language_first_open, null, false);
        return (ActivityLanguageFirstOpenBinding) new DataBinderMapperImpl().getDataBinder(null, root, R.layout.activity_language_first_open);
    }
}
