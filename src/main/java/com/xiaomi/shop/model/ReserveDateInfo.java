/*
 * Turns a JSON reservation response into a list of days, each with its own list of time slots.
 * fromJSONObject treats every key under "data" as a day and reads that day's "status". For most
 * statuses it builds one TimeBean per "timelist" entry and sorts them by time text. For status 0
 * or 2 it stores a single placeholder slot carrying the day's "desc" text. The returned list is
 * ordered by day text and is empty when Tags.isJSONResultOK rejects the response.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveDateInfo {
    private String mReserveDay;
    /**
     * Starts as an empty list, so a new object never returns null here until setmReserveTimeList
     * replaces it with whatever list is passed.
     */
    private ArrayList<TimeBean> mReserveTimeList = new ArrayList<ReserveDateInfo.TimeBean>();
    private int mStatus;

    public String getReserveDay() {
        return mReserveDay;
    }

    public void setReserveDay(String mReserveDay) {
        this.mReserveDay = mReserveDay;
    }

    public ArrayList<TimeBean> getReserveTimeList() {
        return mReserveTimeList;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes the caller makes show
     * through getReserveTimeList.
     */
    public void setmReserveTimeList(ArrayList<TimeBean> mReserveTimeList) {
        this.mReserveTimeList = mReserveTimeList;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * One time slot: time is the text used for sorting, and available is the slot's "available"
     * int, or 0 for the placeholder slot.
     */
    public static class TimeBean {
        private String time;
        private int available;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getAvailable() {
            return available;
        }

        public void setAvailable(int available) {
            this.available = available;
        }
    }

    /**
     * Never returns null. A missing "status", "timelist", "available", "time" or "desc" field
     * throws JSONException from the get calls and ends the whole parse.
     */
    public static ArrayList<ReserveDateInfo> fromJSONObject(JSONObject json) throws JSONException {
        ArrayList<ReserveDateInfo> lists = new ArrayList<ReserveDateInfo>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject dateJsonObject = json.getJSONObject("data");
            if (dateJsonObject != null) {
                Iterator<?> itDateKeys = dateJsonObject.keys();

                // get reserve date info
                while (itDateKeys.hasNext()) {
                    ArrayList<TimeBean> timeList = new ArrayList<ReserveDateInfo.TimeBean>(); // timeBean list
                    ReserveDateInfo dateInfo = new ReserveDateInfo(); // day info

                    // The key string itself becomes the day text, which is also the sort key
                    // further down.
                    String day = itDateKeys.next().toString();
                    dateInfo.setReserveDay(day);
                    JSONObject dayJsonObject = dateJsonObject.getJSONObject(day);
                    int status = dayJsonObject.getInt("status");
                    // Only this branch calls setmStatus, so a day whose status is 2 keeps the
                    // default mStatus of 0.
                    if (status != 0 && status != 2) {
                        dateInfo.setmStatus(status);
                        JSONObject timeListJsonObject = dayJsonObject.getJSONObject("timelist");// time info
                                                                                                // object

                        Iterator<?> timeKeys = timeListJsonObject.keys();
                        while (timeKeys.hasNext()) {
                            TimeBean timeInfo = new TimeBean(); // time
                                                                // info
                            String id = timeKeys.next().toString();
                            JSONObject timeJsonObject = timeListJsonObject.getJSONObject(id);

                            int available = timeJsonObject.getInt("available");
                            timeInfo.setAvailable(available);

                            String time = timeJsonObject.getString("time");
                            timeInfo.setTime(time);

                            timeList.add(timeInfo);
                        }

                        // sort, order by time
                        Collections.sort(timeList, new Comparator<TimeBean>() {
                            @Override
                            public int compare(TimeBean timeBean1, TimeBean timeBean2) {
                                return timeBean1.getTime().compareTo(timeBean2.getTime());
                            }
                        });
                    } else {
                        // Placeholder slot for status 0 or 2: available is 0 and the day's "desc"
                        // text takes the place of the time.
                        TimeBean timeBean = new TimeBean();
                        timeBean.setAvailable(0);
                        timeBean.setTime(dayJsonObject.getString("desc"));
                        timeList.add(timeBean);
                    }
                    dateInfo.setmReserveTimeList(timeList); // set time info list into dateInfo

                    lists.add(dateInfo);
                    // sort, order by Day
                    Collections.sort(lists, new Comparator<ReserveDateInfo>() {
                        @Override
                        public int compare(ReserveDateInfo dateInfo1, ReserveDateInfo dateInfo2) {
                            return dateInfo1.mReserveDay.compareTo(dateInfo2.mReserveDay);
                        }
                    });
                }
            }
        }
        return lists;
    }
}
