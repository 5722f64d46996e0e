/*
 * Thin persistence layer for bookmarks over LitePal. Every write stamps the current time as
 * createdAt before saving. Reads return all rows newest first, or the first row whose url column
 * equals the argument.
 */
package com.calvalio.fastbrowser.controllers;

import com.calvalio.fastbrowser.models.Bookmark;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class BookmarkController {

    public BookmarkController(){

    }

    public void add(Bookmark bookmark){
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }

    public void add(String title,String url){
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }


    public List<Bookmark> queryAll(){
        return LitePal.order("createdat desc").find(Bookmark.class);
    }



    /**
     * Same steps as add: re-stamping createdAt moves this bookmark to the top of queryAll's
     * newest-first order.
     */
    public void update(Bookmark bookmark){

        bookmark.setCreatedAt(new Date());
        bookmark.save();

    }

    public Bookmark queryByUrl(String url){
        return LitePal.where("url=?",url).findFirst(Bookmark.class);
    }

}
