/*
 * Turns fastjson data describing textbooks into Workbook objects. getWorkbooksFromJsonArray walks
 * an array of records and hands the nested "categories" array and the "file", "grade", "subject"
 * and "type" objects to the static factory of the matching nested class. File in turn passes
 * "fileType" on to FileType. Every factory here returns null for a null object, and every list
 * factory also returns null for an empty array, so callers must null-check each level instead of
 * expecting empty values. Missing integer keys read as 0 through getIntValue and missing string
 * keys as null. The classes expose getters only, so an object's state is fixed once its factory
 * has filled it.
 */
package cn.j0.task.dao.bean.resource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材
 */
public class Workbook {
    /**
     * Null when the record has no "categories" key or its array is empty, never an empty list;
     * entries keep the order of the JSON array.
     */
    private List<Category> categories;
    private String cover;
    private String description;
    private File file;
    private Grade grade;
    /**
     * The three mark statuses are plain ints read with getIntValue, so an absent or null key
     * leaves 0, which cannot be told apart from a real status of 0.
     */
    private int markExamStatus;
    private int markTextStatus;
    private int markWordStatus;
    private Subject subject;
    private String title;
    private Type type;
    private String wordbookId;

    public List<Category> getCategories() {
        return categories;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public File getFile() {
        return file;
    }

    public Grade getGrade() {
        return grade;
    }

    public int getMarkExamStatus() {
        return markExamStatus;
    }

    public int getMarkTextStatus() {
        return markTextStatus;
    }

    public int getMarkWordStatus() {
        return markWordStatus;
    }

    public Subject getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getWordbookId() {
        return wordbookId;
    }

    /**
     * Builds one Workbook per element, in array order, so an array of three records gives an
     * ArrayList of three. A null or empty array gives null, not an empty list. Elements are not
     * checked: a string or number element makes the cast below throw ClassCastException, and a
     * JSON null element passes the cast but makes the first field read throw NullPointerException.
     */
    public static List<Workbook> getWorkbooksFromJsonArray(JSONArray jsonArray) {
        List<Workbook> workbooks = null;
        if (jsonArray != null  && !jsonArray.isEmpty()) {
            workbooks = new ArrayList<>(jsonArray.size());
            Workbook workbook;
            for (Object workbookObject : jsonArray) {
                JSONObject workbookJsonObj = (JSONObject) workbookObject;
                // A fresh instance is made per element and the local variable is only a holder, so
                // no field values carry over from one record to the next.
                workbook = new Workbook();
                // Nested parts go to the nested factories, each of which may return null, so a
                // record without "file", "grade", "subject" or "type" yields a Workbook whose
                // matching getter returns null.
                workbook.categories = Category.getCategoriesFromJsonArray(workbookJsonObj.getJSONArray("categories"));
                workbook.cover = workbookJsonObj.getString("cover");
                workbook.description = workbookJsonObj.getString("description");
                workbook.file = File.getFileFromJsonObject(workbookJsonObj.getJSONObject("file"));
                workbook.grade = Grade.getGradeFromJsonObject(workbookJsonObj.getJSONObject("grade"));
                workbook.markExamStatus = workbookJsonObj.getIntValue("markExamStatus");
                workbook.markTextStatus = workbookJsonObj.getIntValue("markTextStatus");
                workbook.markWordStatus = workbookJsonObj.getIntValue("markWordStatus");
                workbook.subject = Subject.getSubjectFromJsonObject(workbookJsonObj.getJSONObject("subject"));
                workbook.title = workbookJsonObj.getString("title");
                workbook.type = Type.getTypeFromJsonObject(workbookJsonObj.getJSONObject("type"));
                workbook.wordbookId = workbookJsonObj.getString("workbookId");
                workbooks.add(workbook);
            }
        }
        return workbooks;
    }

    /**
     * One catalog entry of a workbook. Entries arrive as a flat list; the hierarchy is only
     * recorded in parentId and level and is not linked into a tree by this code.
     */
    public static class Category {
        private int level;
        private String name;
        private String parentId;
        private int sequence;
        private String workbookCatalogId;

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getParentId() {
            return parentId;
        }

        public int getSequence() {
            return sequence;
        }

        public String getWorkbookCatalogId() {
            return workbookCatalogId;
        }

        /**
         * Follows the same contract as the workbook factory: a null or empty array gives null,
         * each element must be a JSON object, and a missing level or sequence reads as 0.
         */
        public static List<Category> getCategoriesFromJsonArray(JSONArray jsonArray) {
            List<Category> categories = null;
            if (jsonArray != null  && !jsonArray.isEmpty()) {
                categories = new ArrayList<>(jsonArray.size());
                Category category;
                for (Object categoryObject : jsonArray) {
                    JSONObject categoryJsonObj = (JSONObject) categoryObject;
                    category = new Category();
                    category.level = categoryJsonObj.getIntValue("level");
                    category.name = categoryJsonObj.getString("name");
                    category.parentId = categoryJsonObj.getString("parentId");
                    category.sequence = categoryJsonObj.getIntValue("sequence");
                    category.workbookCatalogId = categoryJsonObj.getString("workbookCatalogId");
                    categories.add(category);
                }
            }
            return categories;
        }
    }

    /**
     * Describes the file attached to a workbook; fileWidth is kept as a string, while fileHeight,
     * fileSize and pageCount are ints read with getIntValue.
     */
    public static class File {
        private int fileHeight;
        private String fileId;
        private String fileName;
        private String filePath;
        private int fileSize;
        private FileType fileType;
        private String fileWidth;
        private int pageCount;
        private String pdfFileId;

        public int getFileHeight() {
            return fileHeight;
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getFileSize() {
            return fileSize;
        }

        public FileType getFileType() {
            return fileType;
        }

        public String getFileWidth() {
            return fileWidth;
        }

        public int getPageCount() {
            return pageCount;
        }

        public String getPdfFileId() {
            return pdfFileId;
        }

        /**
         * Returns null for a null object. Otherwise every key is optional: absent ints become 0
         * and absent strings null. The nested "fileType" object is parsed by FileType, which may
         * itself return null.
         */
        public static File getFileFromJsonObject(JSONObject jsonObject) {
            File file = null;
            if (jsonObject != null) {
                file = new File();
                file.fileHeight = jsonObject.getIntValue("fileHeight");
                file.fileId = jsonObject.getString("fileId");
                file.fileName = jsonObject.getString("fileName");
                file.filePath = jsonObject.getString("filePath");
                file.fileSize = jsonObject.getIntValue("fileSize");
                file.fileType = FileType.getFileTypeFromJsonObject(jsonObject.getJSONObject("fileType"));
                file.fileWidth = jsonObject.getString("fileWidth");
                file.pageCount = jsonObject.getIntValue("pageCount");
                file.pdfFileId = jsonObject.getString("pdfFileId");
            }
            return file;
        }

        /**
         * Its int fileType field shares its name with the enclosing File's fileType field, but it
         * holds the number read from the "fileType" key inside the nested object.
         */
        public static class FileType {
            private String extendName;
            private int fileType;
            private String openWith;

            public String getExtendName() {
                return extendName;
            }

            public int getFileType() {
                return fileType;
            }

            public String getOpenWith() {
                return openWith;
            }

            /**
             * A null object gives null; otherwise all three fields are filled, and a missing
             * "fileType" key gives 0.
             */
            public static FileType getFileTypeFromJsonObject(JSONObject jsonObject) {
                FileType fileType = null;
                if (jsonObject != null) {
                    fileType = new FileType();
                    fileType.extendName = jsonObject.getString("extendName");
                    fileType.fileType = jsonObject.getIntValue("fileType");
                    fileType.openWith = jsonObject.getString("openWith");
                }
                return fileType;
            }
        }
    }

    /**
     * Grade of a workbook, carrying the phase as both a code and a name.
     */
    public static class Grade {
        private int gradeId;
        private String gradeName;
        private String phaseCode;
        private String phaseName;

        public int getGradeId() {
            return gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getPhaseCode() {
            return phaseCode;
        }

        public String getPhaseName() {
            return phaseName;
        }

        /**
         * A null object gives null; gradeId falls back to 0 when its key is absent.
         */
        public static Grade getGradeFromJsonObject(JSONObject jsonObject) {
            Grade grade = null;
            if (jsonObject != null) {
                grade = new Grade();
                grade.gradeId = jsonObject.getIntValue("gradeId");
                grade.gradeName = jsonObject.getString("gradeName");
                grade.phaseCode = jsonObject.getString("phaseCode");
                grade.phaseName = jsonObject.getString("phaseName");
            }
            return grade;
        }
    }

    /**
     * It repeats phaseCode and phaseName, which are read from this object's own keys and are never
     * compared with the values in Grade.
     */
    public static class Subject {
        private String phaseCode;
        private String phaseName;
        private String subjectCode;
        private int subjectId;
        private String subjectName;

        public String getPhaseCode() {
            return phaseCode;
        }

        public String getPhaseName() {
            return phaseName;
        }

        public String getSubjectCode() {
            return subjectCode;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        /**
         * Follows the same null-in, null-out rule; subjectId falls back to 0.
         */
        public static Subject getSubjectFromJsonObject(JSONObject jsonObject) {
            Subject subject = null;
            if (jsonObject != null) {
                subject = new Subject();
                subject.phaseCode = jsonObject.getString("phaseCode");
                subject.phaseName = jsonObject.getString("phaseName");
                subject.subjectCode = jsonObject.getString("subjectCode");
                subject.subjectId = jsonObject.getIntValue("subjectId");
                subject.subjectName = jsonObject.getString("subjectName");
            }
            return subject;
        }
    }

    /**
     * A numeric code plus two names, read from "enname" and "name".
     */
    public static class Type {
        private int code;
        private String enname;
        private String name;

        public int getCode() {
            return code;
        }

        public String getEnname() {
            return enname;
        }

        public String getName() {
            return name;
        }

        /**
         * A null object gives null; a missing "code" reads as 0.
         */
        public static Type getTypeFromJsonObject(JSONObject jsonObject) {
            Type type = null;
            if (jsonObject != null) {
                type = new Type();
                type.code = jsonObject.getIntValue("code");
                type.enname = jsonObject.getString("enname");
                type.name = jsonObject.getString("name");
            }
            return type;
        }
    }
}
