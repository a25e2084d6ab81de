package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评价指标(如听课、发言)和它的可选分值。selectValue 是在点评页上选中的分值，未选时为 null。
 */
public class Indicator implements Serializable {

    private String indicatorName;
    private String selectValue;
    private List<Vaule> values;

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    /**
     * Never empty: indicators without values are left out by the parser.
     */
    public List<Vaule> getValues() {
        return values;
    }

    /**
     * Always returns a list: null or empty input gives an empty one. Each entry reads
     * "indicator_name" and the "values" array of {"value", "is_positive"}; an indicator whose
     * values are missing or empty is skipped, because the edit page divides its row by their
     * count.
     */
    public static List<Indicator> indicatorFormJSONObject(JSONArray list) {
        List<Indicator> indicators = new ArrayList<Indicator>();
        if (list == null || list.isEmpty()) {
            return indicators;
        }
        for (Object o : list) {
            JSONObject jo = (JSONObject) o;
            JSONArray valueArray = jo.getJSONArray("values");
            if (valueArray == null || valueArray.isEmpty()) {
                continue;
            }
            Indicator indicator = new Indicator();
            indicator.indicatorName = jo.getString("indicator_name");
            indicator.values = new ArrayList<Vaule>(valueArray.size());
            for (Object v : valueArray) {
                JSONObject vo = (JSONObject) v;
                indicator.values.add(new Vaule(vo.getString("value"), vo.getIntValue("is_positive")));
            }
            indicators.add(indicator);
        }
        return indicators;
    }
}
