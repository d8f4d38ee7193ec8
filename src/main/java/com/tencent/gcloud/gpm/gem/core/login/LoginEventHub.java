package com.tencent.gcloud.gpm.gem.core.login;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 登录事件中心
 */
final class LoginEventHub {

    /** 按分类保存的事件列表，按加入顺序排列 */
    private HashMap<String, List<LoginEvent>> mStage2EventMap = new HashMap<String, List<LoginEvent>>();
    
    /**
     * A null category is accepted as a HashMap key and gets its own list.
     */
    public void put(String i_eventCategory, LoginEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event can not be null");
        }
        // Creates the list on first use so later events of the category append in order.
        if (null == mStage2EventMap.get(i_eventCategory)) {
            List<LoginEvent> i_losineventlist = new ArrayList<LoginEvent>();
            i_losineventlist.add(event);
            mStage2EventMap.put(i_eventCategory, i_losineventlist);
        }else{
            mStage2EventMap.get(i_eventCategory).add(event);
        }
    }

    /** getAllEventCategory **/
    public Set<String> getAllEventCategory() {
        return mStage2EventMap.keySet();
    }

    /** getLastEvent **/
    public LoginEvent getLastEvent(String eventCategory) {
        List<LoginEvent> list = mStage2EventMap.get(eventCategory);
        if(list == null || list.size() == 0 ){
            return null;
        }
        return list.get(list.size() - 1);
    }

    /** consume all events of the category and reset **/
    public List<LoginEvent> consumeAllAndReset(String eventCategory) {
        // Relies on consumeAll, which clears this category only.
        List<LoginEvent> allEvent = this.consumeAll(eventCategory);
        return allEvent;
    }

    /** consume all events of the category; the category is cleared afterwards **/
    public List<LoginEvent> consumeAll(String eventCategory) {
        // An unknown or empty category returns an immutable empty list and leaves the hub
        // untouched.
        List<LoginEvent> list = mStage2EventMap.get(eventCategory);
        if(list == null || list.size() == 0 ){
            GPMLogger.dispatch(5, "SetEvent");
            return Collections.emptyList();
        }
        
        List<LoginEvent> results = new ArrayList<LoginEvent>(list.size());
        // Null entries are skipped, so the result may be shorter than the stored list.
        for (int i = 0; i < list.size(); i++) {
            LoginEvent tmp = list.get(i);
            if (tmp == null) {
                GPMLogger.dispatch(4, "SetEvent");
            } else {
                results.add(tmp);
            }
        }
        // Clears only this category, so events still pending in others are kept for their
        // own consumers.
        mStage2EventMap.remove(eventCategory);

        return results;
    }
}
