/*
 * Models a class mode with its id, name and preset flag, and parses a list of them from the
 * "class_modes" array of a fastjson reply.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassModes implements Serializable{
    private int classModeId;
    private String classModeName;
    private int isPreset;


    public int getClassModeId() {
        return classModeId;
    }

    public void setClassModeId(int classModeId) {
        this.classModeId = classModeId;
    }

    public String getClassModeName() {
        return classModeName;
    }

    public void setClassModeName(String classModeName) {
        this.classModeName = classModeName;
    }

    public int getIsPreset() {
        return isPreset;
    }

    public void setIsPreset(int isPreset) {
        this.isPreset = isPreset;
    }

    /**
     * Always returns a list, which is empty when "class_modes" is missing or empty, unlike
     * Chapter's parser, which returns null in that case.
     */
    public static List<ClassModes> classModesFormJSONObject(JSONObject ojb) {
        List<ClassModes> classModesList = new ArrayList<>();

        JSONArray jsonArray = ojb.getJSONArray("class_modes");
        if(jsonArray != null && jsonArray.size() != 0) {
            for (Object jsonObj : jsonArray) {
                // Each element must be a JSONObject; missing integer keys read as 0 through
                // getIntValue.
                ojb = (JSONObject) jsonObj;

                ClassModes classModes = new ClassModes();

                classModes.setClassModeId(ojb.getIntValue("class_mode_id"));
                classModes.setClassModeName(ojb.getString("class_mode_name"));
                classModes.setIsPreset( ojb.getIntValue("is_preset") );

                classModesList.add(classModes);
            }
        }

        return classModesList;
    }

}
