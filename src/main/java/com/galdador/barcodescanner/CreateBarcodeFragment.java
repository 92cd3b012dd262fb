/*
 * Shows a grid of content-type tiles; tapping a tile opens CreateContentFragment for that type.
 * onCreateView inflates the layout and installs its toolbar as the activity's action bar. It
 * registers this fragment as click listener on the tiles, shows ads unless the app is pro, and
 * sets the grid's column count from the screen. onClick turns the tile id into a localized string
 * that CreateContentFragment compares against its own resource strings to pick a form. Both the
 * form and the history screen replace the same frame and go on the back stack, so Back returns
 * here.
 */
package com.galdador.barcodescanner;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.barcode.CreateHistoryFragment;

public class CreateBarcodeFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView; the menu and click handlers cast it to AppCompatActivity, so they
     * depend on onCreateView having run first.
     */
    Activity activity;
    private View rootView;
    private AdManager adManager;


    /**
     * Each id registered here needs a matching case in onClick, or the type string passed on stays
     * null.
     */
    private void setClickListeners()
    {
        rootView.findViewById(R.id.text).setOnClickListener(this);
        rootView.findViewById(R.id.weblink).setOnClickListener(this);
        rootView.findViewById(R.id.phone).setOnClickListener(this);
        rootView.findViewById(R.id.contact).setOnClickListener(this);
        rootView.findViewById(R.id.wifi).setOnClickListener(this);
        rootView.findViewById(R.id.sms).setOnClickListener(this);
        rootView.findViewById(R.id.email).setOnClickListener(this);
        rootView.findViewById(R.id.mecard).setOnClickListener(this);
        rootView.findViewById(R.id.product).setOnClickListener(this);
        rootView.findViewById(R.id.geographic).setOnClickListener(this);
        rootView.findViewById(R.id.clipboard).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Tagged "CreateHistory" and added to the back stack, so Back returns to this grid.
        if(id== R.id.action_history)
        {
            FragmentTransaction fragmentTransactionCreate=((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
            fragmentTransactionCreate.replace(R.id.parent_main_frame, new CreateHistoryFragment(), "CreateHistory");
            fragmentTransactionCreate.addToBackStack("CreateHistory");
            fragmentTransactionCreate.commit();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks nav_create_barcode only when the drawer item at index 1 is not already checked,
        // keeping the drawer highlight in step when this screen is resumed.
        if((ParentMainActivity.navigationView!=null) && !ParentMainActivity.navigationView.getMenu().getItem(1).isChecked())
            ParentMainActivity.navigationView.setCheckedItem(R.id.nav_create_barcode);
    }


    @Override
    public void onClick(View view) {

        String typeText = null;
        // Begun before the switch and committed for every click, whichever tile was tapped.
        FragmentTransaction fragmentTransactionCreate=((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();

        // Each case resolves the localized label that CreateContentFragment.addContentView matches
        // to choose its form.
        switch (view.getId())
        {
            case R.id.text:
                typeText = rootView.getResources().getString(R.string.text);
                break;
            case R.id.weblink:
                typeText = rootView.getResources().getString(R.string.weblink);
                break;
            case R.id.phone:
                typeText = rootView.getResources().getString(R.string.phone);
                break;
            case R.id.contact:
                typeText = rootView.getResources().getString(R.string.contact);
                break;
            case R.id.wifi:
                typeText = rootView.getResources().getString(R.string.wifi);
                break;
            case R.id.sms:
                typeText = rootView.getResources().getString(R.string.sms);
                break;
            case R.id.email:
                typeText = rootView.getResources().getString(R.string.email);
                break;
            case R.id.mecard:
                typeText = rootView.getResources().getString(R.string.mecard);
                break;
            case R.id.product:
                typeText = rootView.getResources().getString(R.string.product);
                break;
            case R.id.geographic:
                typeText = rootView.getResources().getString(R.string.geographic);
                break;
            case R.id.clipboard:
                typeText = rootView.getResources().getString(R.string.clipboard);
                break;
        }
        // Uses the tag "CreateTemp" and adds to the back stack, so Back from the form restores
        // this grid.
        fragmentTransactionCreate.replace(R.id.parent_main_frame, CreateContentFragment.newInstance(typeText), "CreateTemp");
        fragmentTransactionCreate.addToBackStack("CreateTemp");
        fragmentTransactionCreate.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){

        // Only called because setHasOptionsMenu(true) is set in onCreateView.
        menuInflater.inflate(R.menu.menu_create, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.activity_create_barcode, parent, false);

        activity = getActivity();

        // Each screen installs its own toolbar as the action bar, replacing whatever the previous
        // fragment set.
        Toolbar toolbarCreate = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbarCreate);
        ((AppCompatActivity)activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Relies on setDisplayHomeAsUpEnabled(true) above having given the toolbar a navigation
        // icon to tint white.
        toolbarCreate.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);
        rootView.findViewById(R.id.actionbar).bringToFront();

        toolbarCreate.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like Back and pops the back stack.
                activity.onBackPressed();
            }
        });

        // Without this, neither onCreateOptionsMenu nor onOptionsItemSelected is called for this
        // fragment.
        setHasOptionsMenu(true);

        setClickListeners();


        // Ads are attached to the whole window's root view, not to this fragment's layout.
        if (!ParentMainActivity.isProApp) {
            adManager = new AdManager();
            View fullView = activity.findViewById(android.R.id.content).getRootView();
            adManager.showAds(fullView);
        }

        // The theme's colorPrimary is used only below Lollipop as a flat background; API 21 and
        // above get the gradient drawable.
        TypedValue typedValueGen = new TypedValue();
        ((Activity)rootView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValueGen, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.relative_background).setBackgroundResource(R.drawable.bg_half_circle_color_gradient);
        }
        else
            rootView.findViewById(R.id.relative_background).setBackgroundColor(typedValueGen.data);

        // Width is in physical pixels: a 720 px wide screen gets 2 columns, while 1080 px or wider
        // gets 3.
        if(getResources().getDisplayMetrics().widthPixels < 1080)
        {
            ((GridLayout)rootView.findViewById(R.id.grid_view)).setColumnCount(2);
        }
        else
        {
            ((GridLayout)rootView.findViewById(R.id.grid_view)).setColumnCount(3);
        }

        // A large screen overrides the width rule with 4 columns and a 400 px header. A medium
        // screen keeps the width-based columns and gets a 300 px header. Setting the layout params
        // before the view is first laid out makes the new heights apply.
        if(ParentMainActivity.isLargeScreen(rootView.getContext()))
        {
            rootView.findViewById(R.id.relative_background).getLayoutParams().height = 400;
            ((GridLayout)rootView.findViewById(R.id.grid_view)).setColumnCount(4);
        }
        else if(ParentMainActivity.isMediumScreen(rootView.getContext()))
        {
            rootView.findViewById(R.id.relative_background).getLayoutParams().height = 300;
        }


        return rootView;
    }
}
