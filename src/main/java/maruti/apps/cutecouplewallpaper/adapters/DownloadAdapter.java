/*
 * Binds an array of "]"-separated strings to a RecyclerView grid. Each row splits its string,
 * shows the third part as a download count and loads the second part as an image URL through
 * Glide. Tapping a thumbnail opens SingleViewActivity with the row position and the category name
 * as extras. The context is cast to Activity when binding, so it must be an Activity.
 */
package maruti.apps.cutecouplewallpaper.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import maruti.apps.cutecouplewallpaper.R;
import maruti.apps.cutecouplewallpaper.SingleViewActivity;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions in this array are the positions sent to SingleViewActivity as "sposition", so
     * callers must keep the array in the order they want opened.
     */
    private String[] items;
    private Context context;
    private String categoryName;

    public DownloadAdapter(Context context, String[] items, String categoryName) {
        this.context = context;
        this.items = items;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.categoryName = categoryName;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates DownloadViewHolder
        // instances.
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // Half the screen width in pixels, e.g. 1080 px wide gives 540. It is passed as the height
        // argument of override below, with a fixed width of 270.
        int width = metrics.widthPixels / 2;

        // Each item is "id]imageUrl]downloadCount"
        String[] parts = items[position].split("]");
        // Needs at least three "]"-separated parts; fewer makes this index throw.
        viewHolder.downloadCount.setText(parts[2] + " Downloads");

        // DiskCacheStrategy.ALL keeps both the fetched data and the resized result on disk, so
        // scrolling back to a row reloads from cache.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(parts[1])
                .override(270, width).diskCacheStrategy(DiskCacheStrategy.ALL);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.into(viewHolder.thumbnail);

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SingleViewActivity.class);
                // The position goes as a String, not an int, so the receiver must read it with
                // getStringExtra.
                intent.putExtra("sposition", String.valueOf(position));
                intent.putExtra("fromFrag", categoryName);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        return new DownloadViewHolder(view);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView downloadCount;
        public ImageView thumbnail;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.grid_image);
            downloadCount = itemView.findViewById(R.id.txtdw);
            thumbnail.setClickable(true);
        }
    }
}
