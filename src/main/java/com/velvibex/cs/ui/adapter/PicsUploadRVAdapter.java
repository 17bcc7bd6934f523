/*
 * Shows the picked picture paths as thumbnails in a RecyclerView. Taps on a picture or on its
 * delete mark go to the listeners the caller set, together with the current adapter position and
 * the path. The adapter owns no data: adding to or removing from the list, and notifying, are the
 * caller's job.
 */
package com.velvibex.cs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.utils.ImageU;

import java.util.List;

/**
 * The pictures picked for a problem: a tap shows one large, its corner removes it. The list is
 * the caller's own, so it shows the caller's changes after notifyDataSetChanged.
 */
public class PicsUploadRVAdapter extends RecyclerView.Adapter<PicsUploadRVAdapter.PicHolder> {
    /**
     * The side size handed to ImageU.decodeSampled for every thumbnail when an item is bound.
     */
    private static final int THUMBNAIL_MAX_SIDE = 200;

    private final Context context;
    private final List<String> paths;
    private OnItemClick<String> onItemClick;
    private OnItemDel<String> onItemDel;

    public PicsUploadRVAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnItemClick(OnItemClick<String> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemDel(OnItemDel<String> onItemDel) {
        this.onItemDel = onItemDel;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(context).inflate(R.layout.mts_cs_item_pic_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PicHolder holder, int position) {
        final String path = paths.get(position);
        // The picture is decoded from its file path on every bind, including when a holder is
        // reused for another item.
        holder.iv_mts_cs_item_pic.setImageBitmap(ImageU.decodeSampled(path, THUMBNAIL_MAX_SIDE));
        // A new listener is set on every bind so that the captured path always matches the item
        // the holder currently shows.
        holder.iv_mts_cs_item_pic.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (onItemClick != null) {
                    // getAdapterPosition is read at tap time rather than using the bound position,
                    // so it stays right after earlier items are removed. It can be NO_POSITION
                    // (-1) while the holder is being removed.
                    onItemClick.onClick(holder.getAdapterPosition(), v, path);
                }
            }
        });
        holder.tv_mts_cs_item_pic_del.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (onItemDel != null) {
                    // This only reports the deletion. The item leaves the screen once the caller
                    // removes it from the list and notifies.
                    onItemDel.onDel(holder.getAdapterPosition(), v, path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_mts_cs_item_pic;
        private final TextView tv_mts_cs_item_pic_del;

        PicHolder(@NonNull View itemView) {
            super(itemView);
            iv_mts_cs_item_pic = itemView.findViewById(R.id.iv_mts_cs_item_pic);
            tv_mts_cs_item_pic_del = itemView.findViewById(R.id.tv_mts_cs_item_pic_del);
        }
    }
}
