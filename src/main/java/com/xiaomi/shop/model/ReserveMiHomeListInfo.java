/*
 * Builds a list of store entries from a JSON response, each with an id, a display name and the
 * service types offered. fromJSONObject first turns the "type_list" map of type id to name into
 * ServiceType objects. It then turns the "mihome_list" map of store id to name into entries and
 * attaches that one type list to each entry when it is non-empty. The result is sorted by numeric
 * id and is empty when Tags.isJSONResultOK rejects the response.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveMiHomeListInfo {
    private int mMiHomeId;
    private String mMiHomeName;
    private ArrayList<ServiceType> mServiceTypes;

    public int getMiHomeId() {
        return mMiHomeId;
    }

    public void setMiHomeId(int mMiHomeId) {
        this.mMiHomeId = mMiHomeId;
    }

    public String getMiHomeName() {
        return mMiHomeName;
    }

    public void setMiHomeName(String mMiHomeName) {
        this.mMiHomeName = mMiHomeName;
    }

    /**
     * Returns null when the response's type map was empty, because no list is attached in that
     * case.
     */
    public ArrayList<ServiceType> getserviceTypes() {
        return mServiceTypes;
    }

    public void setServiceTypes(ArrayList<ServiceType> mServiceTypes) {
        this.mServiceTypes = mServiceTypes;
    }

    public static class ServiceType {
        private String typeId;
        private String typeName;

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }

    public static ArrayList<ReserveMiHomeListInfo> fromJSONObject(JSONObject json) throws JSONException {
        ArrayList<ReserveMiHomeListInfo> lists = new ArrayList<ReserveMiHomeListInfo>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject miHomeJsonObject = json.getJSONObject("data");
            if (miHomeJsonObject != null) {
                // Types are parsed before stores because every store entry is linked to the
                // finished type list.
                JSONObject typeJsonObj = miHomeJsonObject.getJSONObject("type_list");
                ArrayList<ServiceType> typeList = null;
                if (typeJsonObj != null) {
                    typeList = new ArrayList<ReserveMiHomeListInfo.ServiceType>();
                    Iterator<?> typeJsonObjectKeys = typeJsonObj.keys();
                    while (typeJsonObjectKeys.hasNext()) {
                        String typeId = typeJsonObjectKeys.next().toString();
                        String typeName = typeJsonObj.getString(typeId);
                        ServiceType serviceType = new ServiceType();
                        serviceType.setTypeId(typeId);
                        serviceType.setTypeName(typeName);
                        typeList.add(serviceType);
                    }
                }
                JSONObject miHomeNameObj = miHomeJsonObject.getJSONObject("mihome_list");
                if (miHomeNameObj != null) {
                    Iterator<?> miHomeNameJsonObjectKeys = miHomeNameObj.keys();
                    while (miHomeNameJsonObjectKeys.hasNext()) {
                        String miHomeId = miHomeNameJsonObjectKeys.next().toString();
                        String miHomeName = miHomeNameObj.getString(miHomeId);
                        ReserveMiHomeListInfo miHomeInfo = new ReserveMiHomeListInfo();
                        // Store keys must be numeric. Integer.parseInt throws an unchecked
                        // NumberFormatException for any other key, and this method does not catch
                        // it.
                        miHomeInfo.setMiHomeId(Integer.parseInt(miHomeId));
                        // Replaces only the first occurrence of one fixed substring in the name
                        // with another fixed string. Names without that substring stay unchanged.
                        miHomeInfo.setMiHomeName(miHomeName.replaceFirst("\u5e02", "\u5c0f\u7c73\u4e4b\u5bb6"));
                        // Every entry gets the same ArrayList instance, so a change made to it
                        // through one entry shows in all of them.
                        if (typeList != null && typeList.size() > 0) {
                            miHomeInfo.setServiceTypes(typeList);
                        }
                        lists.add(miHomeInfo);
                    }
                }

                // Orders entries by ascending id; for example, ids 12 and 3 come out as 3, then
                // 12.
                Collections.sort(lists, new Comparator<ReserveMiHomeListInfo>() {
                    @Override
                    public int compare(ReserveMiHomeListInfo home1, ReserveMiHomeListInfo home2) {
                        return home1.mMiHomeId - home2.mMiHomeId;
                    }
                });
            }

        }
        return lists;
    }

}
