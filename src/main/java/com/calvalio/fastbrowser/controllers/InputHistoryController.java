/*
 * Persists InputHistory rows with LitePal: add and update set createdAt to now and save, queryAll
 * returns every row newest first, and queryByUrl returns the first row whose url column equals the
 * argument, or null when none matches.
 */
package com.calvalio.fastbrowser.controllers;

import com.calvalio.fastbrowser.models.InputHistory;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class InputHistoryController {

    public InputHistoryController(){

    }

    public void add(InputHistory inputHistory){
        inputHistory.setCreatedAt(new Date());
        inputHistory.save();
    }

    public List<InputHistory> queryAll(){
        return LitePal.order("createdat desc").find(InputHistory.class);
    }



    public void update(InputHistory inputHistory){

        inputHistory.setCreatedAt(new Date());
        inputHistory.save();

    }

    public InputHistory queryByUrl(String url){
        return LitePal.where("url=?",url).findFirst(InputHistory.class);
    }

}
