/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive as a JSON array string in the
 * "images_arr" extra. onCreate reads each element's "image_url" into mImagesList. The inner
 * ViewPagerAdapter turns each URL into one page, loaded with Glide and labelled with a position
 * counter. The back icon closes the screen, and the share icon sends all URLs as one plain-text
 * message through a system chooser.
 */
package com.nortezo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyImageSliderActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPager mViewPager;
    ImageView mIv_Share;
    ImageView mIv_Back;
    /**
     * The adapter keeps this same list reference, so the pages and the share text both come from
     * these URLs, in parse order.
     */
    private ArrayList<String> mImagesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_image_slider);

        mIv_Back = (ImageView) findViewById(R.id.iv_back);
        mIv_Share = (ImageView) findViewById(R.id.iv_share);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mIv_Back.setOnClickListener(this);
        mIv_Share.setOnClickListener(this);

        mImagesList.clear();
        CommonFunctions.showProgressDialog(PropertyImageSliderActivity.this);

        try {

            String mImagesArr = getIntent().getStringExtra("images_arr");
            JSONArray mImages_Arr = new JSONArray(mImagesArr);

            // An empty array sets no adapter, so the pager stays blank. A malformed string throws
            // JSONException and lands in the catch below, which still removes the progress dialog.
            if (mImages_Arr.length() > 0) {

                for (int i = 0; i < mImages_Arr.length(); i++) {

                    JSONObject mImageObj = mImages_Arr.optJSONObject(i);
                    String mImageUrl = mImageObj.optString("image_url");
                    mImagesList.add(mImageUrl);
                    // Each pass replaces the pager's adapter with a new one over the list built so
                    // far. After the last pass, the adapter covers every parsed URL.
                    ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(PropertyImageSliderActivity.this, mImagesList);
                    mViewPager.setAdapter(mViewPagerAdapter);
                }
            }

            CommonFunctions.removeProgressDialog();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Keepers", "onCreate: " + e.getMessage());
            CommonFunctions.removeProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_share:
                // String.valueOf renders the list as "[a, b]", which shareImage then strips to "a,
                // b".
                shareImage(String.valueOf(mImagesList));
                break;
        }
    }

    private void shareImage(String images) {

        String mImages = images.replace("[", "").replace("]", "");
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mImages);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }

    private class ViewPagerAdapter extends PagerAdapter {

        ArrayList<String> mImagesList;
        LayoutInflater layoutInflater;
        Context context;

        public ViewPagerAdapter(PropertyImageSliderActivity propertyImageSliderActivity, ArrayList<String> mImagesList) {
            context = propertyImageSliderActivity;
            this.mImagesList = mImagesList;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mImagesList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the inflated page itself as the key, so a page matches its
            // key by identity. The cast relies on item_slider's root being a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View itemView = layoutInflater.inflate(R.layout.item_slider, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            TextView mTv_SlideCount = (TextView) itemView.findViewById(R.id.tv_slidecount);
            Glide.with(context).load(mImagesList.get(position)).into(imageView);
            // The counter is one-based: position 0 of a three-image list shows "1/3".
            mTv_SlideCount.setText("".concat(String.valueOf(position + 1)).concat("/").concat(String.valueOf(mImagesList.size())));

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added, which releases off-screen pages
            // from the container.
            container.removeView((RelativeLayout) object);
        }
    }
}
