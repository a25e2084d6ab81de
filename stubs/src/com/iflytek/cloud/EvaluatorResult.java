/*
 * Stand-in for the iFlytek speech library: the result of a speech evaluation, an XML text (see
 * SpeechEvaluator for its form).
 */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
