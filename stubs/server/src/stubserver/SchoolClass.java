/*
 * 服务器替身 (stand-in for the app's server): a class (班级) with its creator and members.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class SchoolClass {

    public int classId;
    /** 加入班级时输入的班级号 */
    public String classCode;
    public String className;
    public String gradeId;
    public String subjectId;
    public String creatorUuid;
    public List<String> memberUuids = new ArrayList<String>();
}
