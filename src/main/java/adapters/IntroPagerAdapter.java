/*
 * Supplies a fixed set of intro pages to a ViewPager. The adapter builds one IntroPage per entry
 * of PAGES and passes that entry's string resource id in the fragment's arguments under "text".
 * IntroPage reads the id back when its view is created and shows it in a centered TextView.
 */
package adapters;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galdador.up2m.R;

/**
 * The intro's pages: one text each.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order here is the page order, because getItem and getCount both index this array, so
     * adding an id adds a page.
     */
    private static final int[] PAGES = {R.string.intro_page_scan, R.string.intro_page_create, R.string.intro_page_history};

    public IntroPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("text", PAGES[position]);
        Fragment page = new IntroPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class IntroPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(requireArguments().getInt("text"));
            return text;
        }
    }
}
