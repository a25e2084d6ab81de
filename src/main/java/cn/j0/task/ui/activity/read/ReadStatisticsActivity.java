/*
 * Shows the machine score of a reading exercise and colours each read word of the passage by its
 * result. The score and passage text come from the intent, while the per-word results come from
 * the application-wide read text array. postOnCreate renders the score in a handwriting font and
 * then calls highlightOralResult, which matches the scored words to the passage in order.
 */
package cn.j0.task.ui.activity.read;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.ui.BaseActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 朗读统计
 *
 */
@ContentView(R.layout.activity_read_statistics)
public class ReadStatisticsActivity extends BaseActivity {
  private int machineScore;
  private String readContent;
  private JSONArray readTextArray;

  @Override
  protected void preOnCreate() {
    // -1 is shown when the intent carries no score.
    machineScore = getIntent().getIntExtra("machineScore", -1);
    readContent = getIntent().getStringExtra("readContent");

    readTextArray = BaseApplication.getInstance().getReadTextArray();
  }

  @Override
  protected void postOnCreate(Bundle savedInstanceState) {
    ((TextView) findViewById(R.id.txtTitleName)).setText(R.string.english_read);
    TextView txtScore = (TextView) findViewById(R.id.txtScore);
    txtScore.setText(String.valueOf(machineScore));
    Typeface handWriteStyleFont = Typeface.createFromAsset(getAssets(), "handwrite.ttf");
    txtScore.setTypeface(handWriteStyleFont);

    highlightOralResult(readTextArray);
  }

  /**
   * 高亮显示朗读结果
   *
   */
  private void highlightOralResult(JSONArray readtext) {
    ArrayList<JSONObject> words = new ArrayList<JSONObject>();
    // Flattens each line's detail array into one ordered word list, skipping entries whose text is
    // sil.
    int lineCount = readtext.size();
    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
      JSONObject line = readtext.getJSONObject(lineIndex);
      JSONArray lineWords = line.getJSONArray("detail");
      int wordCount = lineWords.size();
      for (int wordIndex = 0; wordIndex < wordCount; wordIndex++) {
        JSONObject word = lineWords.getJSONObject(wordIndex);

        if (word.getString("text").equals("sil"))
          continue;

        words.add(word);
      }
    }


    Spannable spanText = Spannable.Factory.getInstance().newSpannable(readContent);
    int searchOffset = 0;
    try {
      for (JSONObject word : words) {
        String oralWord = word.getString("text");
        int highlightStartOffset = readContent.indexOf(oralWord, searchOffset);
        int highlightEndOffset = highlightStartOffset + oralWord.length();

        //修正查询条件
        searchOffset = highlightEndOffset;

        int resultType = word.getInteger("type");
        float score = word.getFloat("score");
        ForegroundColorSpan color;

        // A score under 6 marks the word red whatever its type, and types 1 and 3 are red whatever
        // their score.
        if (resultType == 1 || resultType == 3 || score < (float) 6) {
          color = new ForegroundColorSpan(Color.parseColor("#ff0b0b"));
        } else {
          color = new ForegroundColorSpan(Color.parseColor("#77ad77"));
        }

        spanText.setSpan(color, highlightStartOffset, highlightEndOffset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    TextView txtOral = (TextView) findViewById(R.id.txtOral);
    txtOral.setText(spanText);
  }

  @OnClick(R.id.imgViewLeft)
  public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.imgViewLeft:
        backtoActivity();
        break;
    }
  }
}
