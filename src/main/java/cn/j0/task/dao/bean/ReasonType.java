/*
 * A value object for a reason type, built from a "reasontype" JSON array and passed between
 * Android components as a Parcelable.
 */
package cn.j0.task.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class ReasonType implements Parcelable {
	
    private String name;

    private int typeId;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
    
    /**
     * Returns null rather than an empty list when the array is missing or empty. The JSON field
     * "type" fills typeId, and a missing one becomes 0.
     */
    public static ArrayList<ReasonType> reasonTypeListFormJSONObject(JSONObject jobj){
    	ArrayList<ReasonType> list = null;
    	JSONArray jsonArray = jobj.getJSONArray("reasontype");
    	if(jsonArray != null && jsonArray.size() != 0){
    		list = new ArrayList<ReasonType>();
    		for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				ReasonType reasonType = new ReasonType();
				reasonType.setName(jsonObject.getString("name"));
				reasonType.setTypeId(jsonObject.getIntValue("type"));
				list.add(reasonType);
			}
    	}
    	return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written name first, then typeId. The Parcel constructor must read them in
		// this same order, or the values are misread.
		dest.writeString(this.name);
		dest.writeInt(this.typeId);
	}

	public ReasonType() {
	}

	protected ReasonType(Parcel in) {
		this.name = in.readString();
		this.typeId = in.readInt();
	}

	/**
	 * The Parcelable contract requires this creator so the platform can rebuild single instances
	 * and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ReasonType> CREATOR = new Parcelable.Creator<ReasonType>() {
		@Override
		public ReasonType createFromParcel(Parcel source) {
			return new ReasonType(source);
		}

		@Override
		public ReasonType[] newArray(int size) {
			return new ReasonType[size];
		}
	};
}
