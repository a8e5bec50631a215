/*
 * Builds the full detail view for a search result: header fields, an image, contact buttons, a
 * button to pay the acceptor by short code, directions, sharing and a long description. Text goes
 * through the base class helpers, which hide any view whose text is empty. The image URL is
 * rebuilt with extra request parameters before loading. The short-code button starts CodeAmount
 * with the code preset instead of returning a result to the caller. Image loading uses one static
 * Picasso instance shared by every instance of this fragment.
 */
package fr.vallaro.mwallet.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.vallaro.mwallet.trxcode.CodeAmount;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.DialClickListener;
import fr.vallaro.ui.listener.EmailClickListener;
import fr.vallaro.ui.listener.IntentClickListener;
import fr.vallaro.ui.listener.MapClickListener;
import fr.vallaro.ui.listener.ShareIbanListener;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.http.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SearchResultDetailsFragment extends SearchResultFragmentBase {
    private final static Logger logger = LoggerFactory.getLogger(SearchResultDetailsFragment.class);

    /**
     * The instance is static, so one loader, with its cache and failure listener, serves all
     * instances. It is built from the application context.
     */
    private static Picasso sharedPicasso;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NestedScrollView root = (NestedScrollView) inflater.inflate(R.layout.search_fragment_result_details_view, container, false);

        Typeface fontTf = Fonts.getRegularTypeface(inflater.getContext());

        bindText(root, R.id.location_title, searchResult.name, fontTf);
        bindText(root, R.id.location_type, searchResult.category.getName(), fontTf);

        final ImageView vendorImage = root.findViewById(R.id.vendor_image);
        // The picture must be non-null; an empty string means no image is loaded and the image
        // view keeps its layout default.
        if (searchResult.picture.length() > 0) {

            // The load URL is the picture URL plus a "privatekey" parameter from the config and
            // the defaults added by addDefaults, built for a GET.
            Request builder = Request.create("GET");
            builder.setUrl(searchResult.picture);
            builder.addParam("privatekey", TagConfig.getInstance().getPrivateKey());
            builder.addDefaults();

            final String signedUrl = builder.buildUrl();

            Context ctx = inflater.getContext();
            // A single image loader is built on first use and shared, so that load failures are
            // logged with the failing URI.
            if (sharedPicasso == null) {
                Picasso.Builder picassoBuilder = new Picasso.Builder(ctx.getApplicationContext());
                picassoBuilder.listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        // The shared listener logs the failing URI; per-load errors are handled
                        // separately by the callback below.
                        logger.error("Image {} failed to load, exception", uri, exception);
                    }
                });
                sharedPicasso = picassoBuilder.build();
            }

            sharedPicasso.load(signedUrl).into(vendorImage, new Callback.EmptyCallback() {
                @Override
                public void onError() {
                    // A failed load removes the image view from the layout, so no empty frame
                    // remains.
                    vendorImage.setVisibility(View.GONE);
                }
            });
        }

        bindText(root, R.id.vendor_short_desc_header, searchResult.name, fontTf);
        bindText(root, R.id.vendor_short_desc_address, searchResult.address, fontTf);

        // Unlike the code-picking variant, the phone number is shown exactly as stored, not
        // reformatted.
        bindButton(root, R.id.vendor_short_desc_phone, searchResult.contactPhone, fontTf, new DialClickListener(getContext(), searchResult.contactPhone));
        bindButton(root, R.id.vendor_short_desc_email, searchResult.email, fontTf, new EmailClickListener(getContext(), searchResult.email));

        if (searchResult.hasShortCode()) {
            Context ctx = getContext();

            Intent intent = new Intent(ctx, CodeAmount.class);
            // The short code and a true flag are passed as extras to CodeAmount, which is started
            // when the button is clicked.
            intent.putExtra("vallaro.extra.code.SKIP_ACCEPTOR_SHORT_CODE", true);
            intent.putExtra("vallaro.extra.code.ACCEPTOR_SHORT_CODE", searchResult.getShortCode());

            String shortCodeText = LocaleManager.getInstance().localize("search_use_acceptor_code_button");

            FragmentActivity a = getActivity();
            bindButton(root, R.id.vendor_short_code, shortCodeText, fontTf, new IntentClickListener(a, intent));
        }
        else {
            // Without a short code, the button is removed from the layout.
            root.findViewById(R.id.vendor_short_code).setVisibility(View.GONE);
        }

        Button directionsButton = root.findViewById(R.id.vendor_directions_button);
        directionsButton.setText(LocaleManager.getInstance().localize("button_goto"));
        // The directions use the result's name and coordinates, so position must be non-null.
        directionsButton.setOnClickListener(new MapClickListener(searchResult.name, searchResult.position.getLatitude(), searchResult.position.getLongitude()));

        Button shareButton = root.findViewById(R.id.vendor_share_button);
        shareButton.setText(LocaleManager.getInstance().localize("button_share"));

        String shareText = LocaleManager.getInstance().localize("share_search_result");
        // The localized template is filled by position: maps URL, name, phone, email, address,
        // latitude, longitude. A template with more than seven format specifiers throws at this
        // call; extra arguments are ignored.
        shareText = String.format(shareText,
                AppUtils.buildMapsUrl(searchResult.position.getLatitude(), searchResult.position.getLongitude()),
                searchResult.name, searchResult.contactPhone, searchResult.email, searchResult.address,
                String.valueOf(searchResult.position.getLatitude()), String.valueOf(searchResult.position.getLongitude()));

        shareButton.setOnClickListener(new ShareIbanListener("", shareText, "share_search_result"));

        // An empty description hides the view, like every other text field here.
        bindText(root, R.id.vendor_detailed_desc, searchResult.description, fontTf);

        return root;
    }
}
