/*
 * Holds one evaluation model with its id, name and indicator list, and parses a JSON array of such
 * models. Unlike most parsers in this package, it receives the array itself rather than the
 * enclosing object. A null or empty array gives an empty list. Each element's "indicators" array
 * is handed to Indicator.indicatorFormJSONObject, and its result is stored as returned.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EvalModes implements Serializable {

    private int evalModelId;

    private String evalModelName;

    private List<Indicator> indicators;

    public int getEvalModelId() {
        return evalModelId;
    }

    public void setEvalModelId(int evalModelId) {
        this.evalModelId = evalModelId;
    }

    public String getEvalModelName() {
        return evalModelName;
    }

    public void setEvalModelName(String evalModelName) {
        this.evalModelName = evalModelName;
    }

    public List<Indicator> getIndicators() {
        return indicators;
    }

    public void setIndicators(List<Indicator> indicators) {
        this.indicators = indicators;
    }

    public static List<EvalModes> evalModesFormJSONObject(JSONArray list) {
        List<EvalModes> evalModesList = new ArrayList<EvalModes>();
        if (null == list || list.size() == 0) {
            return evalModesList;
        }

        Iterator iter = list.iterator();
        JSONObject jo;
        EvalModes em;
        while (iter.hasNext()) {
            jo = (JSONObject) iter.next();
            em = new EvalModes();
            // getIntValue yields 0 when eval_model_id is absent.
            em.setEvalModelId(jo.getIntValue("eval_model_id"));
            em.setEvalModelName(jo.getString("eval_model_name"));
            em.setIndicators(Indicator.indicatorFormJSONObject(jo
                    .getJSONArray("indicators")));
            evalModesList.add(em);
        }

        return evalModesList;
    }

}
