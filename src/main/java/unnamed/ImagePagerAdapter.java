/*
 * Feeds a ViewPager one ImageView per link, created in instantiateItem and removed again in
 * destroyItem. The ImageView itself is the page key, which isViewFromObject matches by identity.
 * The orientation is read only when a page is built, so it should be set before attach; pages
 * already built keep their scale type.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * An item's pictures, one page each, loaded from the content server.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<String> links;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public ImagePagerAdapter(List<String> links) {
        // The list is kept as given, not copied, so getCount follows the caller's list; the pager
        // still needs notifyDataSetChanged to see changes.
        this.links = links;
    }

    /** In landscape a picture is shown whole; in portrait it fills the page. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void attach(ViewPager viewPager) {
        viewPager.setAdapter(this);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(orientation == Configuration.ORIENTATION_LANDSCAPE ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        container.addView(image);
        // Links are relative to the content server and completed by StringUtils.toFullUrl before
        // loading.
        Glide.with(image).load(StringUtils.toFullUrl(links.get(position))).into(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
