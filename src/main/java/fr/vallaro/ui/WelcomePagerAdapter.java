/*
 * Supplies the pages of a welcome carousel: four fixed entries, each pairing a drawable with a
 * localized catchphrase, all built once in the constructor. getItem packs an entry's drawable id
 * and text into a Bundle set as the arguments of a new WelcomePageFragment. That fragment reads
 * the values back in onCreateView to fill the page template with the image and a label in the
 * regular typeface. Because the data travels as arguments, the fragment can rebuild its view from
 * the same values when the system recreates it.
 */
package fr.vallaro.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.config.LocaleManager;

import vallaro.mwallet.app.pepele.R;

public class WelcomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
    /**
     * Holds one page's drawable resource id and its already-localized text.
     */
    private static class CarouselPage
    {
        public CarouselPage(Integer resId, String label)
        {
            this.resId = resId;
            this.label = label;
        }

        public Integer resId;
        public String label;
    }

    private ArrayList<CarouselPage> carouselPages = new ArrayList<>();

    public WelcomePagerAdapter(FragmentManager fm)
    {
        super(fm);
        // Labels are localized once here, so a locale change after construction does not reach
        // pages created by this adapter.
        carouselPages.add(new CarouselPage(R.drawable.welcome_wallet, LocaleManager.getInstance().localize("welcome_catchphrase_1")));
        carouselPages.add(new CarouselPage(R.drawable.welcome_transfert, LocaleManager.getInstance().localize("welcome_catchphrase_2")));
        carouselPages.add(new CarouselPage(R.drawable.welcome_factureeco, LocaleManager.getInstance().localize("welcome_catchphrase_3")));
        carouselPages.add(new CarouselPage(R.drawable.welcome_ecommerce, LocaleManager.getInstance().localize("welcome_catchphrase_4")));
    }

    @Override
    public int getCount()
    {
        return carouselPages.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // position must fall in 0 to 3 for the four entries; FragmentPagerAdapter calls this only
        // for pages it has not already created and stored in the FragmentManager.
        CarouselPage page = carouselPages.get(position);
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putInt("resId", page.resId);
        args.putString("label", page.label);
        WelcomePageFragment frag = new WelcomePageFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Static with an implicit no-argument constructor, so the framework can instantiate it again
     * and restore its arguments.
     */
    public static class WelcomePageFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.welcome_carousel_page_template, container, false);
            ImageView image = (ImageView) layout.findViewById(R.id.welcome_carousel_page_image);
            Drawable drawable = getResources().getDrawable(getArguments().getInt("resId"));
            image.setImageDrawable(drawable);
            TextView label = (TextView)layout.findViewById(R.id.welcome_carousel_page_text);
            // Uses the shared cached regular face, so each page avoids reloading the font file.
            label.setTypeface(Fonts.getRegularTypeface(getContext()));
            label.setText(getArguments().getString("label"));
            return layout;
        }
    }
}
