package cn.j0.task.utils.iflytek.ise.result;

/**
 * 语音评测的结果（由 XmlResultParser 从评测器的 XML 结果解析）
 */
public class Result {

    /**
     * 总分（0 到 5 分），XML 中没有总分时为 0
     */
    public float total_score;
}
