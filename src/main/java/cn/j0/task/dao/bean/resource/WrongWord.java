/*
 * Records one word answered wrongly: its id, how many times it was wrong, and the practice modes
 * it was wrong in.
 */
package cn.j0.task.dao.bean.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 错词记录
 */

public class WrongWord {

    /**
     * The mode codes are distinct powers of two, but here they are stored as separate list entries
     * rather than combined into one mask.
     */
    public static final int WORD_LISTENER = 1; // 听写
    public static final int WORD_WRITE = 2; // 写字默写
    public static final int WORD_LOOK = 4; // 看写
    public static final int WORD_READ = 8; // 跟读

    private String wordId;
    private int wrongCount;
    private List<Integer> wrongTypes;

    /**
     * Starts with one recorded type, so the list is never empty after construction.
     */
    public WrongWord(String wordId, int wrongCount, int wrongType) {
        this.wrongTypes = new ArrayList<>(4);

        this.wordId = wordId;
        this.wrongCount = wrongCount;
        addWrongType(wrongType);
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public List<Integer> getWrongTypes() {
        return wrongTypes;
    }

    /**
     * Increments wrongCount without touching wrongTypes, so the count and the list size can
     * differ.
     */
    public void addSelf() {
        wrongCount++;
    }

    /**
     * Appends without a duplicate check, so recording WORD_LISTENER twice leaves two entries of 1.
     */
    public void addWrongType(int wrongType) {
        wrongTypes.add(wrongType);
    }

}
