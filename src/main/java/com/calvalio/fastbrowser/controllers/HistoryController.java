/*
 * Stores and reads History rows through LitePal; add and update both overwrite createdAt with the
 * current time before saving, so queryAll, which sorts by createdat descending, lists the most
 * recently touched entries first.
 */
package com.calvalio.fastbrowser.controllers;

import com.calvalio.fastbrowser.models.History;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class HistoryController {

    public HistoryController(){

    }

    public void add(History history){
        history.setCreatedAt(new Date());
        history.save();
    }

    public List<History> queryAll(){
        return LitePal.order("createdat desc").find(History.class);
    }



    public void update(History history){

        history.setCreatedAt(new Date());
        history.save();

    }

    public History queryByUrl(String url){
        return LitePal.where("url=?",url).findFirst(History.class);
    }

}
