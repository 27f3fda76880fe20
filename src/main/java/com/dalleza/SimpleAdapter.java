/*
 * Binds one of two grids, chosen at construction by showType. Folder mode shows each folder's
 * cover, name and file count from folderList. Detail mode shows each file's thumbnail with a
 * selected or unselected mark from albumList, and the list for the unused mode may be null. Taps
 * are reported to JavaScript as device events: a folder tap emits clickFolder with the folder
 * path, and a file tap flips that file's selection and emits the updated selectCount.
 */
package com.dalleza;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleza.bean.AlbumBean;
import com.dalleza.bean.FolderBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AlbumBean> albumList;

    private ReactContext context;

    /**
     * Count of selected files in detail mode. Taps change it by one in either direction and
     * setSelectCount replaces it; it is never recomputed from the list.
     */
    private int selectCount = 0;

    private int showType;

    private List<FolderBean> folderList;

    public class FolderHolder extends RecyclerView.ViewHolder {

        public ImageView picture;

        public TextView folderName;

        public TextView folderSize;

        public FolderHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.pic);
            folderName = view.findViewById(R.id.folder_name);
            folderSize = view.findViewById(R.id.folder_size);
        }

    }

    public class DetailHolder extends RecyclerView.ViewHolder {

        public ImageView picture;

        public ImageView select;

        public DetailHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.pic);
            select = view.findViewById(R.id.select);
        }
    }

    /**
     * albumList is kept by reference, so the caller and this adapter see the same selection flags.
     */
    public SimpleAdapter(ReactContext context, List<AlbumBean> albumList, List<FolderBean> folderList, int showType) {
        this.context = context;
        this.albumList = albumList;
        this.showType = showType;
        this.folderList = folderList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // viewType is ignored and the mode alone picks the layout. Any other showType yields no
        // holder.
        switch (showType) {
            case ReactListViewManager.SHOW_FOILDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
                viewHolder = new FolderHolder(view);
                break;

            case ReactListViewManager.SHOW_FOLDER_DETAIL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
                viewHolder = new DetailHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Thumbnails are center-cropped, and both the original and the transformed images are
        // cached on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        switch (showType) {
            case ReactListViewManager.SHOW_FOILDER:
                FolderHolder folderHolder = (FolderHolder) holder;
                final FolderBean folderBean = folderList.get(position);
                // The first file is the folder's cover. Every folder built by ReactListViewManager
                // holds at least one file, so get(0) has an element.
                Glide.with(context).asBitmap()
                        .load(folderBean.getFiles().get(0).getFilePath())
                        .apply(options)
                        .into(folderHolder.picture);
                folderHolder.folderName.setText(folderBean.getFolderName());
                folderHolder.folderSize.setText(String.valueOf(folderBean.getFiles().size()));
                // A recycled holder gets a new listener on each bind, replacing the old one, so a
                // tap always reports the folder currently bound.
                folderHolder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickFolder(folderBean.getFolderPath());
                    }
                });
                break;

            case ReactListViewManager.SHOW_FOLDER_DETAIL:
                DetailHolder detailHolder = (DetailHolder) holder;
                final AlbumBean albumBean = albumList.get(position);
                Glide.with(context).asBitmap()
                        .load(albumBean.getFilePath())
                        .apply(options)
                        .into(detailHolder.picture);
                // The mark is redrawn from the bean's flag on every bind, so recycled holders
                // never show a stale mark.
                if (albumBean.isSelected()) {
                    detailHolder.select.setImageDrawable(context.getDrawable(R.drawable.select));
                } else {
                    detailHolder.select.setImageDrawable(context.getDrawable(R.drawable.unselect));
                }
                detailHolder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with 5 files after selectAll(true), the counter is 5. Tapping a
                        // selected file clears its flag, the counter becomes 4 and 4 is emitted.
                        // notifyItemChanged then redraws only the row at the position captured at
                        // bind time.
                        if (albumBean.isSelected()) {
                            albumBean.setSelected(false);
                            selectCount--;
                            sendSelectCount(selectCount);
                        } else {
                            albumBean.setSelected(true);
                            selectCount++;
                            sendSelectCount(selectCount);
                        }
                        notifyItemChanged(position);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Any mode other than folder mode counts albumList.
        return showType == ReactListViewManager.SHOW_FOILDER ? folderList.size() : albumList.size() ;
    }

    /**
     * selectAll calls this so the counter matches the flags it has just set.
     */
    public void setSelectCount(int count) {
        selectCount = count;
    }

    /**
     * Emits selectCount to JavaScript. A failure to reach JavaScript is only logged.
     */
    public void sendSelectCount(int count) {
        try {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("selectCount", count);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the tapped folder's absolute path. A failure to reach JavaScript is only logged.
     */
    private void clickFolder(String folderPath) {
        try {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("clickFolder", folderPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
