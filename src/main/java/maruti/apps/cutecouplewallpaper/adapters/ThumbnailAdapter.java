/*
 * Shows local image files from a list of WallpaperItem in a grid with a selection mode. Each
 * item's favorite flag serves as its selected state, and a per-row toggle flips it. selectedCount,
 * allSelected and checkboxVisibility track that mode across the whole adapter. Thumbnail taps and
 * long presses are passed by position to listeners the host sets. The host reads the selection
 * with getSelectedPaths or getSelectedItems and ends it with clearSelection.
 */
package maruti.apps.cutecouplewallpaper.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import maruti.apps.cutecouplewallpaper.R;
import maruti.apps.cutecouplewallpaper.model.WallpaperItem;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    /**
     * Applied to every row's toggle on bind; stays GONE until setCheckMode passes another
     * visibility.
     */
    int checkboxVisibility = View.GONE;
    Context context;
    FrameLayout.LayoutParams thumbnailParams;
    boolean allSelected;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener longClickListener;
    /**
     * Kept by increments and decrements in setCheckMode, the toggle handler and removeItem rather
     * than recounted, so it only matches the flags if every change goes through these paths.
     */
    int selectedCount;
    /**
     * Refreshed from items.size() on every call to getItemCount().
     */
    int totalCount;
    /**
     * The caller's list; removals and flag changes here act on it and its elements directly.
     */
    private List<WallpaperItem> items;

    public ThumbnailAdapter(Context context, List<WallpaperItem> items) {
        this.items = items;
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // 50% width minus some spacing
        int width = (metrics.widthPixels / 2) - 5;
        // Height follows the same rule, e.g. a 1080 x 1920 screen gives 535 x 955.
        int height = (metrics.heightPixels / 2) - 5;

        // Use FrameLayout params for center gravity
        thumbnailParams = new FrameLayout.LayoutParams(width, height);
        thumbnailParams.gravity = Gravity.CENTER;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_item_image, parent, false);
        return new ThumbnailViewHolder(view);
    }

    /**
     * Drops the item, lowers selectedCount if it was selected, then notifies a range change from
     * the removed position. Later rows rebind with their shifted positions, which their click
     * listeners and tags capture.
     */
    public void removeItem(int position) {
        if (items.remove(position).favorite) {
            selectedCount--;
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Ends selection mode: clears every flag, hides all toggles and resets both counters before
     * redrawing.
     */
    public void clearSelection() {
        for (WallpaperItem item : items) {
            item.favorite = false;
        }
        allSelected = false;
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Flips allSelected and sets every item's flag to match, so a partial selection becomes full
     * on the first call.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        for (WallpaperItem item : items) {
            item.favorite = allSelected;
        }
        // Uses totalCount as of the last getItemCount() call, e.g. 10 items gives selectedCount 10.
        selectedCount = allSelected ? totalCount : 0;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Position -1 only changes toggle visibility. With 4 items and 3 selected, marking the fourth
     * gives selectedCount 4 and allSelected true.
     */
    public void setCheckMode(int position, int visibility) {
        checkboxVisibility = visibility;
        // The marked item counts as selected, as if it had been ticked.
        if (position != -1 && !items.get(position).favorite) {
            items.get(position).favorite = true;
            selectedCount++;
            allSelected = selectedCount == totalCount;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        totalCount = items.size();
        return items.size();
    }

    /**
     * Returns the fileName of each selected item in list order, as a new list on every call.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selected = new ArrayList<>();
        for (WallpaperItem item : items) {
            if (item.favorite) {
                selected.add(item.fileName);
            }
        }
        return selected;
    }

    public ArrayList<WallpaperItem> getSelectedItems() {
        ArrayList<WallpaperItem> selected = new ArrayList<>();
        for (WallpaperItem item : items) {
            if (item.favorite) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        WallpaperItem wallpaperItem = items.get(position);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // Same half-width value as in the constructor's metrics, e.g. 540 on a 1080 px screen. It
        // is the requested height, with width fixed at 270, before centerCrop fills the target.
        int width = metrics.widthPixels / 2;

        Glide.with(context)
                .load(new File(wallpaperItem.fileName))
                .override(270, width)
                .centerCrop()
                .into(holder.thumbnail);

        // Holders are recycled, so the tag is rewritten on each bind. The one click handler set in
        // the holder reads it to find its item.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(checkboxVisibility);
        // Sets the toggle from the flag, since a recycled view still shows its previous row's
        // state.
        holder.checkBox.setChecked(wallpaperItem.favorite);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClickListener is not null-checked, so setOnItemClickListener must be called
                // before a thumbnail is tapped.
                itemClickListener.onItemClick(position);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so no click follows it.
                longClickListener.onItemLongClick(position);
                return true;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int i);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ToggleButton checkBox;
        public ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.ivAlbumThumb);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkBox = itemView.findViewById(R.id.checkBox1);
            // Registered once per holder; the item is found through the tag set in
            // onBindViewHolder, not a captured position.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle's direct parent must be a FrameLayout for this cast to hold.
                    FrameLayout parent = (FrameLayout) view.getParent();
                    parent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
                    int pos = (Integer) view.getTag();

                    // The ToggleButton flips its own checked state on click, so flipping the flag
                    // here keeps view and data in step without a notify.
                    boolean checked = !items.get(pos).favorite;
                    items.get(pos).favorite = checked;
                    selectedCount = checked ? selectedCount + 1 : selectedCount - 1;
                    // E.g. ticking the fifth of 5 items makes this true, and unticking any one
                    // makes it false again.
                    allSelected = selectedCount == totalCount;

                }
            });
        }
    }
}
