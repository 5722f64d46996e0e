package com.calvalio.fastbrowser.Ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start page's horizontal strip of apps: icon and name; a tap opens the app's store page.
 * The context is the application context, so the store intent carries FLAG_ACTIVITY_NEW_TASK.
 */
public class lrAdapterForRecycler extends RecyclerView.Adapter<lrAdapterForRecycler.ViewHolder> {

    private final Context context;
    private final ArrayList<icDatas> list;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Icons already downloaded, by URL. SecondPage resets the adapter at the end of every scroll
     * pass, so without this every pass would download the icons again. Used on the main thread.
     */
    private final HashMap<String, Bitmap> icons = new HashMap<>();

    public lrAdapterForRecycler(Context context, ArrayList<icDatas> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lr_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final icDatas item = list.get(position);
        holder.name.setText(item.getApp_name());
        holder.icon.setTag(item.getApp_icon());
        Bitmap bitmap = icons.get(item.getApp_icon());
        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            loadIcon(holder.icon, item.getApp_icon());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackage_name()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Downloads the icon on its own thread and sets it on the main thread, if the view still shows
     * the same app. A failure leaves the placeholder.
     */
    private void loadIcon(final ImageView imageView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w("lrAdapterForRecycler", "icon not loaded: " + url, e);
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        icons.put(url, result);
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.lr_icon);
            name = itemView.findViewById(R.id.lr_name);
        }
    }
}
