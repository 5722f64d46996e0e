/*
 * Lists download records in a RecyclerView, showing the name, sizes, a type icon and an action
 * button labelled by status for each row, or a selection checkbox instead of the button while
 * editing. Pressing the button reloads the record from the LitePal database by task id and,
 * depending on its stored status, resumes the download with FileDownloader, pauses it, or opens
 * the finished file, saving any new status before all rows are bound again. Checkbox changes
 * update the bound record's flag and send an UPGRADE_CHOOSED message through the Handler given to
 * the constructor, and long clicks pass the bound position to an optional listener.
 */
package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.utils.OpenFileUtils;
import com.calvalio.fastbrowser.utils.Utils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Put in Message.what for every checkbox change posted to mHandler.
     */
    public static final int UPGRADE_CHOOSED = 1;
    private List<DownloadFile> fileList;
    private Context mCtx;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Read only at bind time, so after it changes the rows must be bound again before the checkbox
     * and button swap.
     */
    private boolean editing;
    /**
     * Every checkbox change sends a message here, so it must be non-null once rows can be toggled.
     */
    private Handler mHandler;

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
    public enum ViewName {
        EDIT, ITEM
    }
    public interface OnItemClickListener {
        void onClick(View v, ViewName viewName, int position);
    }
    /**
     * The context is later cast to MainActivity when a button is clicked, and the handler receives
     * checkbox messages.
     */
    public DownloadAdapter(List<DownloadFile> fileList, Context context, Handler handler) {
        this.mCtx = context;
        this.mHandler = handler;
        this.fileList = fileList;
    }

    @Override
    public DownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new DownloadAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DownloadFile download = fileList.get(position);
        Log.i("download", "dl");
        holder.fileName.setText(download.getFileName());
        holder.fileSize.setText(Utils.getPrintSize(download.getFileSize()));
        holder.savedSize.setText(Utils.getPrintSize(download.getSavedSize()));
        // Editing hides the action button and shows the checkbox; the listener is cleared before
        // setChecked so that restoring a recycled row's state does not run the previous row's
        // listener.
        if (editing) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.operateBtn.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(download.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.operateBtn.setVisibility(View.VISIBLE);
        }
        // In night mode the name, both sizes and the slash turn white and the button gets the
        // shape_corner background; in day mode only the slash is set, to black.
        if (Utils.isNightMode(mCtx)) {
            holder.operateBtn.setBackgroundResource(R.drawable.shape_corner);
            holder.fileName.setTextColor(mCtx.getResources().getColor(R.color.white));
            holder.fileSize.setTextColor(mCtx.getResources().getColor(R.color.white));
            holder.savedSize.setTextColor(mCtx.getResources().getColor(R.color.white));
            holder.slash.setTextColor(mCtx.getResources().getColor(R.color.white));
        } else {
            holder.slash.setTextColor(mCtx.getResources().getColor(R.color.black));
        }
        // OpenFileUtils turns the MIME type into a category string, and any string not listed
        // below gets the dl_unknown icon.
        String fileType = OpenFileUtils.getFileType(download.getMimeType());
        switch (fileType) {
            case "apk":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_apk);
                break;
            case "mht":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_webpage);
                break;
            case "audio":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_music);
                break;
            case "image":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_image);
                break;
            case "doc":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_doc);
                break;
            case "video":
                holder.fileTypeImg.setImageResource(R.drawable.ic_dl_video);
                break;
            default:
                holder.fileTypeImg.setImageResource(R.drawable.dl_unknown);
        }

        // The initial value is always replaced by the switch: status 0 takes dl_pending, 1
        // dl_downloading, 2 dl_open, 3 dl_paused, 4 dl_failed, and any other value dl_open.
        String downloadStatus = mCtx.getString(R.string.dl_downloading);
        switch (download.getStatus()) {
            case 1:
                downloadStatus = mCtx.getString(R.string.dl_downloading);
                break;
            case 2:
                downloadStatus = mCtx.getString(R.string.dl_open);
                break;
            case 3:
                downloadStatus = mCtx.getString(R.string.dl_paused);
                break;
            case 4:
                downloadStatus = mCtx.getString(R.string.dl_failed);
                break;
            case 0:
                downloadStatus = mCtx.getString(R.string.dl_pending);
                break;
            default:
                downloadStatus = mCtx.getString(R.string.dl_open);
                break;
        }
        holder.operateBtn.setText(downloadStatus);
        holder.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCtx must be a MainActivity, since the cast supplies the download listener and
                // openDownloadPage.
                MainActivity activity = (MainActivity) mCtx;
                // The record is read fresh from the database by task id, so the action follows the
                // stored status rather than the bound object; with no match nothing happens and no
                // rebind occurs.
                List<DownloadFile> files = LitePal.where("taskid=?", download.getTaskId() + "").find(DownloadFile.class);
                DownloadFile file = null;
                if (!files.isEmpty()) file = files.get(0);
                if (file != null) {
                    // Statuses 0 and 4, and any others, match no case, so for them the click only
                    // triggers the rebind.
                    switch (file.getStatus()) {
                        // For a paused record the status is set to 1 and saved, then a new
                        // FileDownloader task starts for the same URL, writing to the same name in
                        // the public Downloads directory and reporting to the activity's listener.
                        case 3:
                            file.setStatus(1);
                            file.save();
                            FileDownloader.getImpl()
                                    .create(file.getUrl())
                                    .setPath(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName())
                                    .setListener(activity.getDownloadListener())
                                    .start();
                            Log.i("dl", "restart = " + file.getStatus() + "|" + file.getStatus());
                            break;
                        // For a running record the status is set to 3 and saved before
                        // FileDownloader is asked to pause the task with that id.
                        case 1:
                            file.setStatus(3);
                            file.save();
                            FileDownloader.getImpl().pause(file.getTaskId());
                            Log.i("dl", "pause = " + file.getStatus() + "|" + file.getStatus());
                            break;

                        // A finished record opens by its stored type: apk files go to the
                        // AndPermission installer, mht pages load in the activity as a file URL
                        // along with the source URL, and everything else goes to OpenFileUtils
                        // with its MIME type.
                        case 2:
                            if ("apk".equals(file.getFileType())) {
                                AndPermission.with(mCtx)
                                        .install()
                                        .file(new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName()))
                                        .start();
                            } else if ("mht".equals(file.getFileType())) {
                                activity.openDownloadPage("file:///" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName(), file.getUrl());
                            } else {
                                OpenFileUtils.openAndroidFile(mCtx, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName(), file.getMimeType());
                            }
                            break;
                    }
                    // Every row is bound again after the action.
                    notifyDataSetChanged();
                }
            }
        });
        // Consumes the long press even without a listener, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener == null) return true;
                longClickListener.onClick(position);
                return true;
            }
        });
        // Replaced on every bind, it sets the flag on the DownloadFile captured at bind time, not
        // in the database, and the message carries nothing beyond its what value.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                download.setChecked(b);
                Message msg = new Message();
                msg.what = UPGRADE_CHOOSED;
                mHandler.sendMessage(msg);
            }
        });
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
    @Override
    public void onClick(View view) {
        // The tag must be an Integer, and only the bookmark_edit id maps to EDIT.
        int position = (Integer) view.getTag();
        if (listener == null) return;
        if (view.getId() == R.id.bookmark_edit) {
            Log.i("edit bookmark", "" + position);
            listener.onClick(view, DownloadAdapter.ViewName.EDIT, position);
        } else {
            listener.onClick(view, DownloadAdapter.ViewName.ITEM, position);
        }
    }

    @Override
    public int getItemCount() { return fileList.size(); }

    /**
     * Being static, it keeps no reference to the adapter; each view is looked up once per created
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView fileTypeImg;
        private TextView fileName;
        private TextView fileSize;
        private TextView savedSize;
        private TextView slash;
        private Button operateBtn;
        private CheckBox checkBox;
        public ViewHolder(View view) {
            super(view);
            fileTypeImg = view.findViewById(R.id.file_type_img);
            fileName = view.findViewById(R.id.file_name);
            fileSize = view.findViewById(R.id.file_size);
            savedSize = view.findViewById(R.id.saved_size);
            operateBtn = view.findViewById(R.id.dl_operate_btn);
            checkBox = view.findViewById(R.id.dl_item_checkbox);
            slash = view.findViewById(R.id.slash);
        }
    }
}
