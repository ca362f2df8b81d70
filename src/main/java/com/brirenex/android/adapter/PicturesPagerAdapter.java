/*
 * Turns a list of picture URLs into pages that the ViewPager asks for one at a time.
 * instantiateItem builds an ImageView, adds it to the container and returns the view itself as the
 * page key, which isViewFromObject then matches by identity and destroyItem removes. The URL list
 * is shared with each page's click handler, which reads it again at tap time.
 */
package com.brirenex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirenex.android.R;
import com.brirenex.android.activity.ShowImagesPagerActivity;
import com.brirenex.android.utils.ImageUtils;

import java.util.ArrayList;

/**
 * One page per picture of a point: the raw image that ImageUtils maps its URL to, or ic_camera.
 * A tap opens the gallery of all the pictures at the tapped one.
 */
public class PicturesPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImageUrls;

    public PicturesPagerAdapter(Context context, ArrayList<String> imageUrls)
    {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount()
    {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem hands back the view as its key, so plain identity is the whole match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        ImageView image = new ImageView(mContext);
        // A result of -1 means no raw image matched the URL, and the page falls back to ic_camera.
        int rawId = ImageUtils.getRawImage(mImageUrls.get(position));
        image.setImageResource(rawId != -1 ? rawId : R.drawable.ic_camera);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The gallery looks the pictures up by their raw resource names
                ArrayList<String> names = new ArrayList<String>();
                // Each URL becomes its raw entry name when one matches and stays as the URL
                // otherwise, so names keeps one entry per page in the same order and the index
                // passed below still points at the tapped picture.
                for (String url : mImageUrls)
                {
                    int id = ImageUtils.getRawImage(url);
                    names.add(id != -1 ? mContext.getResources().getResourceEntryName(id) : url);
                }

                Intent intent = new Intent(mContext, ShowImagesPagerActivity.class);
                intent.putStringArrayListExtra(ShowImagesPagerActivity.EXTRA_IMAGES, names);
                // position is final so this listener can capture it; it is the page's index in
                // both mImageUrls and names.
                intent.putExtra(ShowImagesPagerActivity.EXTRA_CLICKED_INDEX, position);
                mContext.startActivity(intent);
            }
        });

        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
