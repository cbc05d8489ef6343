// Stand-in for the Banner view library (com.youth.banner, not served): a ViewPager with one page
// per image and its title over the bottom of the page; no auto-play and no indicator.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * The style is stored but never read, so every style gives the same page layout, whereas the
     * Banner library uses it to choose which indicator and title views to show.
     */
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE;
    private ImageLoader imageLoader;
    private ViewPager viewPager;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls == null ? new ArrayList<>() : imageUrls;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles == null ? new ArrayList<String>() : titles;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** (Re)builds the pages from the images and titles set so far. */
    public Banner start() {
        if (viewPager == null) {
            viewPager = new ViewPager(getContext());
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        final List<?> pageImages = new ArrayList<>(images);
        final List<String> pageTitles = new ArrayList<>(titles);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per image with no wrap-around at either end, whereas the Banner library
                // builds two extra pages so that swiping past the last image loops back to the
                // first.
                return pageImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Context context = getContext();
                FrameLayout page = new FrameLayout(context);
                ImageView imageView = imageLoader != null ? imageLoader.createImageView(context) : new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (imageLoader != null) {
                    imageLoader.displayImage(context, pageImages.get(position), imageView);
                }
                if (position < pageTitles.size() && pageTitles.get(position) != null) {
                    TextView title = new TextView(context);
                    title.setText(pageTitles.get(position));
                    title.setTextColor(Color.WHITE);
                    title.setBackgroundColor(0x44000000);
                    title.setSingleLine(true);
                    int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                    title.setPadding(padding, padding / 2, padding, padding / 2);
                    page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }
}
