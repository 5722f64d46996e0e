/*
 * Manages saved shortcuts in LitePal: writes stamp createdAt with the current time, reads sort by
 * createdAt, and deletes go by row id. The held Context is used only by queryAllWithAdd, to build
 * one extra tile with a localized title and a bitmap icon from resources.
 */
package com.calvalio.fastbrowser.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class ShortcutController {
    Context context;

    public ShortcutController(Context context) {
        this.context = context;
    }

    public void add(Shortcut shortcut) {

        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public void add(String title, String url, Bitmap icon) {

        Shortcut shortcut = new Shortcut();
        shortcut.setUrl(url);
        shortcut.setTitle(title);
        // A null icon leaves the icon field unset instead of passing null to the byte conversion.
        if (icon!=null) {
            shortcut.setIcon(Utils.Bitmap2Bytes(icon));
        }
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }


    public List<Shortcut> queryAll() {
        return LitePal.order("createdat desc").find(Shortcut.class);
    }

    public List<Shortcut> queryAllWithAdd() {
        // Oldest first here, unlike queryAll, so the appended add tile always comes after the most
        // recently created shortcut; the tile is built in memory and never saved.
        List<Shortcut> list = LitePal.order("createdat").find(Shortcut.class);
        Shortcut shortcut = new Shortcut();
        shortcut.setTitle(context.getString(R.string.add));
        shortcut.setIcon(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(),R.drawable.add_round)));
        shortcut.setAddBtn(true);
        list.add(shortcut);
        return list;
    }


    public void update(Shortcut shortcut) {

        shortcut.setCreatedAt(new Date());
        shortcut.save();

    }

    public Shortcut queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Shortcut.class);
    }

    public void delete(Shortcut shortcut) {
        LitePal.delete(Shortcut.class,shortcut.getId());
    }
    public void delete(long id) {
        LitePal.delete(Shortcut.class,id);
    }
}
