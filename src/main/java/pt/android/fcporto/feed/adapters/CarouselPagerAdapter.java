/*
 * Pages a list of media items in a ViewPager, inflating one picture view per page and loading its
 * image with Glide. Each page view is both what instantiateItem returns as the page key and the
 * view it adds to the container, so isViewFromObject compares by identity and destroyItem casts
 * the key back to a View to remove it. A tap on a page reports its position to the
 * ItemSelectedListener given at construction.
 */
package pt.android.fcporto.feed.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Media;

public class CarouselPagerAdapter extends PagerAdapter {
    private Context context;
    private ItemSelectedListener listener;

    private final List<Media> items;

    public CarouselPagerAdapter(Context context, ItemSelectedListener listener, List<Media> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing instead of failing on size().
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_simple_picture, null);

        ImageView img = itemView.findViewById(R.id.picture_holder);
        String picture = items.get(position).getImage();

        loadPicture(context, picture, img);

        // Items whose type is 2 get the play button; every page is freshly inflated, so other
        // items keep the button as the layout declares it.
        if (isVideo(items.get(position))) {
            itemView.findViewById(R.id.picture_play_button).setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(v -> listener.onClick(position));

        container.addView(itemView);

        return itemView;
    }

    private void loadPicture(Context context, String url, ImageView pictureHolder) {
        // RESOURCE disk caching stores the decoded, transformed image; the same placeholder covers
        // loading, a failed load and a null url.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(R.drawable.news_details_image_placeholder)
                .error(R.drawable.news_details_image_placeholder)
                .fallback(R.drawable.news_details_image_placeholder);

        Glide.with(context).load(url)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .apply(requestOptions)
                .into(pictureHolder);
    }


    private boolean isVideo(Media item) {
        return item.getType() == 2;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 90% of the pager width, so a slice of the neighbouring page stays
        // visible.
        return 0.90f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface ItemSelectedListener {
        void onClick(int clickedPosition);
    }
}
