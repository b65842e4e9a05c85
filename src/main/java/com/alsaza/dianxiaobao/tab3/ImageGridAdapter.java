/*
 * Builds the cells of an image grid, showing each ImageEntity's bitmap with an upload progress bar
 * and percentage until the entity reports it is uploaded, plus an optional trailing "add picture"
 * cell. The cell height is a quarter of the screen width minus 40 pixels, taken once from the
 * display metrics in the constructor.
 */
package com.alsaza.dianxiaobao.tab3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.entity.ImageEntity;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Held by reference, not copied, so every count and cell reflects the caller's current list.
     */
    private List<ImageEntity> images;
    private boolean showAddButton;

    /**
     * Screen width in pixels, read once in the constructor; a later rotation does not update it.
     */
    private int screenWidth;

    public ImageGridAdapter(Context context, ImageLoader imageLoader,List<ImageEntity> images, boolean showAddButton) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.images = images;
        this.showAddButton = showAddButton;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
    }

    @Override
    public int getCount() {
        // The add cell adds one position: 3 images give 4 cells, with positions 0–2 for images and
        // 3 for the add button.
        return showAddButton ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only below images.size(); the add cell has no entity behind it.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and ignores convertView, so nothing from an earlier cell
        // carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab3_detail_gridview, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.local_imageview);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);

        // Example: on a 1080-pixel-wide screen each image is (1080 − 40) / 4 = 260 pixels tall,
        // and it fills the cell's width.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (screenWidth - 40) / 4);
        imageView.setLayoutParams(para);//设置图标宽高
        // Position images.size() is reached only when showAddButton adds the extra cell.
        if (position == images.size()) {
            if(showAddButton) {
                imageView.setImageResource(R.drawable.tab3_detail_addpic);
                bar.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
            }
        } else {
            imageView.setImageBitmap(images.get(position).getBitmap());
            // Uploaded images hide the progress views. Otherwise the entity's progress value sets
            // both the bar and the "n%" label.
            if (images.get(position).isUploaded()){
                bar.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
            } else {
                bar.setProgress(images.get(position).getProgress());
                tvProgress.setText(images.get(position).getProgress()+"%");
            }

        }
        return view;
    }

}
